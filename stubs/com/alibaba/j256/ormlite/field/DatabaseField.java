/*
 * Stand-in for ORMLite's DatabaseField (as repackaged by mPaaS under com.alibaba.j256): marks a persisted field.
 */
package com.alibaba.j256.ormlite.field;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
    String columnName() default "";

    boolean generatedId() default false;
}
