/*
 * Stand-in for EventBus (org.greenrobot.eventbus): the app calls it under names the published jar lacks
 * (f(), o/v/A/q/t), so this small replacement does the work itself. Marks a subscriber method.
 */
package org.greenrobot.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    ThreadMode threadMode() default ThreadMode.POSTING;

    boolean sticky() default false;

    int priority() default 0;
}
