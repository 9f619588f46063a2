/*
 * Annotation kept at runtime on types, holding three int attributes (background, value, image)
 * that each default to -1.
 */
package com.lorvavik.okaytitlebar.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Title {
    int background() default -1;
    int value() default -1;
    int image() default -1;
}
