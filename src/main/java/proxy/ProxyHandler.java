/*
 * Handles each proxied call in order. It resolves the target, dereferencing the WeakReference when
 * weak, and lets the optional interceptor veto the call. It then runs the call on the calling
 * thread, or posts it to a Handler on the main looper. Vetoed and posted calls return null, and
 * direct calls return the method's result, or null on failure.
 */
package proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.inuker.bluetooth.library.utils.proxy.ProxyInterceptor;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import log.LogHelper;

/**
 * 代理处理器
 */
public class ProxyHandler implements InvocationHandler, ProxyInterceptor, Handler.Callback {

    public boolean weak;
    public ProxyInterceptor interceptor;
    public boolean async;
    public Object target;
    public Handler handler;

    public ProxyHandler(Object target) {
        this(target, null);
    }

    public ProxyHandler(Object target, ProxyInterceptor interceptor) {
        this(target, interceptor, false);
    }

    public ProxyHandler(Object target, ProxyInterceptor interceptor, boolean weak) {
        this(target, interceptor, weak, false);
    }

    public ProxyHandler(Object target, ProxyInterceptor interceptor, boolean weak, boolean async) {
        this.weak = weak;
        this.interceptor = interceptor;
        this.async = async;
        // weak must be assigned before wrap runs, because wrap reads it to decide whether to store
        // a WeakReference.
        this.target = wrap(target);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public final Object getTarget() {
        if (weak) {
            return ((WeakReference<?>) target).get();
        }
        return target;
    }

    public final Object wrap(Object target) {
        return weak ? new WeakReference<>(target) : target;
    }

    public final Object postInvoke(MethodInvoker invoker) {
        // The message has what 0 and carries the invoker as obj. handleMessage later runs it on
        // the main thread and drops its result.
        handler.obtainMessage(0, invoker).sendToTarget();
        return null;
    }

    public final Object directInvoke(MethodInvoker invoker) {
        try {
            return invoker.invoke();
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        MethodInvoker.invokeTarget(msg.obj);
        return true;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // This is null if the weak target was collected. The reflective call on a null receiver
        // then fails inside MethodInvoker and returns null.
        Object target = getTarget();

        if (onIntercept(target, method, args)) {
            return null;
        }

        MethodInvoker invoker = new MethodInvoker(target, method, args);

        if (async) {
            return postInvoke(invoker);
        }

        return directInvoke(invoker);
    }

    @Override
    public boolean onIntercept(Object receiver, Method method, Object[] args) {
        // An exception from the interceptor is logged and treated as "do not intercept", so the
        // call still proceeds.
        if (interceptor != null) {
            try {
                return interceptor.onIntercept(receiver, method, args);
            } catch (Exception e) {
                LogHelper.logError(e);
            }
        }
        return false;
    }
}
