package kr.co.melrilin.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that can be used for Enum types, to indicate that
 * specific enumeration value should be considered <b>default value</b>
 * to use if a String value used for Enum deserialization is not recognized
 * as belonging to the set of known enumeration values.
 * This annotation is only recognized for Enum types.
 * Note that it does <b>NOT</b> affect resolution of input String, only "invalid"
 * values: typically it is used with "unknown" enumeration value that system
 * uses when deserializing unrecognized values.
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonEnumDefaultValue {}
