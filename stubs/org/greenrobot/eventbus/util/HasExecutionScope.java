/* Stand-in for EventBus (org.greenrobot.eventbus.util): an event that carries its execution scope. */
package org.greenrobot.eventbus.util;

public interface HasExecutionScope {
    Object getExecutionScope();

    void setExecutionScope(Object executionScope);
}
