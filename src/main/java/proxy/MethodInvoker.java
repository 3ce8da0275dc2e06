/*
 * Bundles a reflective call's receiver, method and arguments so it can run now or later, for
 * example from a Handler message. A failed call is logged and yields null.
 */
package proxy;

import java.lang.reflect.Method;

import log.LogHelper;

/**
 * 方法调用
 */
public class MethodInvoker {
    public Object receiver;
    public Method method;
    public Object[] args;

    public MethodInvoker(Object receiver, Method method, Object[] args) {
        this.receiver = receiver;
        this.method = method;
        this.args = args;
    }

    /**
     * Expects a MethodInvoker; any other object throws ClassCastException.
     */
    public static Object invokeTarget(Object object) {
        return ((MethodInvoker) object).invoke();
    }

    public Object invoke() {
        Object result = null;
        try {
            result = method.invoke(receiver, args);
        } catch (Throwable e) {
            LogHelper.logError(e);
        }
        return result;
    }
}
