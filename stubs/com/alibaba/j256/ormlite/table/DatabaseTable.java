/*
 * Stand-in for ORMLite's DatabaseTable (repackaged by mPaaS): the table a class is stored in.
 */
package com.alibaba.j256.ormlite.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTable {
    String tableName() default "";
}
