/*
 * Builds java.lang.reflect.Proxy instances whose calls go through a ProxyHandler wrapping the
 * target. Every method ends in newProxy and differs only in which interfaces are proxied and which
 * weak and sync flags are passed on. The proxy uses the target's class loader. The sync flag
 * becomes the handler's async flag, so "sync" proxies post each call to the main thread and return
 * null at once.
 */
package proxy;

import com.inuker.bluetooth.library.utils.proxy.ProxyInterceptor;

import java.lang.reflect.Proxy;

/**
 * 代理工厂
 */
public class ProxyFactory {

    /**
     * Create a proxy
     */
    public static <T> T createProxy(Object target, ProxyInterceptor interceptor) {
        // Only interfaces declared directly by the target's own class are proxied, because
        // getInterfaces does not list those inherited from superclasses.
        return createSyncProxy(target, target.getClass().getInterfaces(), interceptor);
    }

    /**
     * Create a proxy for the receiver type
     */
    public static <T> T createProxyFor(Object receiver, Class<?> type, ProxyInterceptor interceptor) {
        // Both flags are false, so the target is held strongly and calls run on the caller's
        // thread.
        return createProxyWith(receiver, type, interceptor, false, false);
    }

    /**
     * Create a proxy for the receiver type
     */
    public static <T> T createProxyWith(Object target, Class<?> clz, ProxyInterceptor interceptor, boolean weak, boolean sync) {
        return newProxy(target, new Class[]{clz}, interceptor, weak, sync);
    }

    /**
     * Create a proxy for the receiver type
     */
    public static <T> T newProxy(Object target, Class<?>[] interfaces, ProxyInterceptor interceptor, boolean weak, boolean sync) {
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces, new ProxyHandler(target, interceptor, weak, sync));
    }

    /**
     * 构建代理，代理所有接口
     */
    public static <T> T createProxyAll(Object receiver) {
        return createSyncProxy(receiver, receiver.getClass().getInterfaces(), null);
    }

    /**
     * 构建代理，代理某个接口
     */
    public static <T> T createProxyForInterface(Object receiver, Class<?> interfaceClz) {
        return createSyncProxy(receiver, new Class[]{interfaceClz}, null);
    }

    /**
     * 构建代理，代理某个接口，并返回代理对象
     */
    public static <T> T createInterceptedProxy(Object receiver, Class<?> interfaceClz, ProxyInterceptor interceptor) {
        return createSyncProxy(receiver, new Class[]{interfaceClz}, interceptor);
    }

    public static <T> T createSyncProxy(Object receiver, Class<?>[] interfaces, ProxyInterceptor interceptor) {
        return newProxy(receiver, interfaces, interceptor, false, true);
    }

    public static <T> T createSyncProxyFor(Object receiver, Class<?> interfaceClz) {
        // Holds the target through a WeakReference, so the proxy does not keep it alive.
        return createProxyWith(receiver, interfaceClz, null, true, true);
    }
}
