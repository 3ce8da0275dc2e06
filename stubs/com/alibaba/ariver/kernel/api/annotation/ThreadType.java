/*
 * Stand-in for the Ariver (mini-program container) annotation com.alibaba.ariver.kernel.api.annotation.ThreadType: the executor the container runs the action on.
 */
package com.alibaba.ariver.kernel.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ThreadType {
    com.alibaba.ariver.kernel.common.service.executor.ExecutorType value();
}
