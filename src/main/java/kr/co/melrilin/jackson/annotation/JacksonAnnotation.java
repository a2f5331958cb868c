/*
 * A marker meta-annotation, allowed only on annotation types and kept at runtime, that tags the
 * annotations belonging to this annotation set.
 */
package kr.co.melrilin.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JacksonAnnotation { }
