/*
 * A meta-annotation for annotation types, kept at runtime and itself tagged as JacksonAnnotation,
 * that marks an annotation bundling other annotations.
 */
package kr.co.melrilin.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JacksonAnnotationsInside
{
}
