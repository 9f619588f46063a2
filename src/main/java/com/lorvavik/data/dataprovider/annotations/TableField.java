/*
 * Overrides a field's column name and can make that column the primary key.
 */
package com.lorvavik.data.dataprovider.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TableField annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TableField {

    // An empty value is ignored, and the field's own name is used as the column.
    String value();

    boolean primaryKey() default false;

    // Read only when primaryKey is true; otherwise the column is never auto-increment.
    boolean autoIncrement() default false;

}
