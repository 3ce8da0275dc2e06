/*
 * Stand-in for the Ariver (mini-program container) annotation com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode: the container hands the App or Page (value()) the call came from to this parameter.
 */
package com.alibaba.ariver.engine.api.bridge.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BindingNode {
    Class<?> value();
}
