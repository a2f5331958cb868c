package kr.co.melrilin.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Optional annotation that may be used to indicate a "getter" method
 * (takes no arguments) that returns a "Map" whose entries are
 * to be included as properties of the containing POJO.
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonAnyGetter {
    // False switches the annotation off, so a subclass or mix-in can disable an inherited
    // any-getter.
    boolean enabled() default true;
}
