/*
 * Marks a field to be left out of its class's table columns.
 */
package com.lorvavik.data.dataprovider.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * FieldFilter annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldFilter {

    // True (the default) excludes the field; an explicit false keeps it as a column.
    boolean value() default true;

}
