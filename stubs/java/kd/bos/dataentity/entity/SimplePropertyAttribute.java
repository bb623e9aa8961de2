package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform's SimplePropertyAttribute: marks a bean getter as a stored simple property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {

    /** the property is the primary key */
    boolean isPrimaryKey() default false;

    /** column name; empty = "F" + upper-case property name */
    String alias() default "";
}
