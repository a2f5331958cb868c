package kr.co.melrilin.jackson.annotation;

/**
 * Enumeration used with {@link JsonSetter#nulls} and {@link JsonSetter#contentNulls} annotations
 * to define how to handle content property input value ("null") when encountered.
 */
public enum Nulls
{
    /**
     * Action of trying to set nulls as-is, at the property, using whatever
     * means property has (setter method, field).
     */
    SET,

    /**
     * Action of skipping nulls so that no value is set through deserialization
     */

    SKIP,

    /**
     * Action of not allowing "null" input, but defined as to produce failure using
     * {@link DeserializationContext#reportMappingException}
     */

    FAIL,

    /**
     * Action of replacing "null" input with "empty" value; not allowed for "scalar" types (primitives)
     * but allowed for structured (POJOs, Maps, Arrays, Collections)
     */

    AS_EMPTY,

    /**
     * Pseudo-action intended to indicate that default setting should be used;
     * usually same as {@link #SET}, but there may be per-Type defaults as well
     * (like "treat all primitives as SKIP")
     */
    DEFAULT
}
