// Stand-in for BluetoothKit's ProxyInterceptor (not served here): decides whether a proxied call is intercepted.
package com.inuker.bluetooth.library.utils.proxy;

import java.lang.reflect.Method;

public interface ProxyInterceptor {
    boolean onIntercept(Object receiver, Method method, Object[] args);
}
