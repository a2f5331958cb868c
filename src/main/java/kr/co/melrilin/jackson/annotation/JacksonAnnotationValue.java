/*
 * Lets an annotation value object report which annotation type it represents.
 */
package kr.co.melrilin.jackson.annotation;

import java.lang.annotation.Annotation;

public interface JacksonAnnotationValue<A extends Annotation> {

    Class<A> valueFor();
}
