/*
 * Stand-in for the Ariver (mini-program container) annotation com.alibaba.ariver.kernel.api.annotation.ActionFilter: marks a bridge extension method as the JS action of the same name.
 */
package com.alibaba.ariver.kernel.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionFilter {
}
