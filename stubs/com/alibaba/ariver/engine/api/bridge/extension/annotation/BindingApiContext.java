/*
 * Stand-in for the Ariver (mini-program container) annotation com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext: the container hands the call's ApiContext to this parameter.
 */
package com.alibaba.ariver.engine.api.bridge.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BindingApiContext {
}
