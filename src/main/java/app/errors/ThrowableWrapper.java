/*
 * Pairs a throwable with a handled flag that is fixed at construction, and with an execution scope
 * required by HasExecutionScope. The one-argument constructor marks the throwable as not handled.
 */
package app.errors;

import org.greenrobot.eventbus.util.HasExecutionScope;

public class ThrowableWrapper implements HasExecutionScope {
    public final Throwable throwable;
    public final boolean handled;
    /**
     * The only mutable field; it stays null until setExecutionScope is called.
     */
    public Object executionScope;

    public ThrowableWrapper(Throwable throwable) {
        this.throwable = throwable;
        this.handled = false;
    }

    public ThrowableWrapper(Throwable throwable, boolean handled) {
        this.throwable = throwable;
        this.handled = handled;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public boolean isHandled() {
        return handled;
    }

    @Override
    public Object getExecutionScope() {
        return executionScope;
    }

    @Override
    public void setExecutionScope(Object executionScope) {
        this.executionScope = executionScope;
    }
}
