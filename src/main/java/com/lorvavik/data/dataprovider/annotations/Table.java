package com.lorvavik.data.dataprovider.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {

    /**
     * TableName
     */
    String value() default "";

    /**
     * Primary Key
     */
    String primaryKey() default "";

    /**
     * auto increment
     */
    boolean autoIncrement() default false;

}
