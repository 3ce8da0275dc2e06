// Stand-in for the quinox ReflectUtil: invoke a method by name on an object or a class (by name).
package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object invokeMethod(String className, String methodName) throws Exception {
        return invokeMethod(Class.forName(className), methodName, new Class[0], new Object[0]);
    }

    public static Object invokeMethod(String className, String methodName, Class<?>[] types, Object[] args) throws Exception {
        return invokeMethod(Class.forName(className), methodName, types, args);
    }

    public static Object invokeMethod(Class<?> clazz, String methodName, Class<?>[] types, Object[] args) throws Exception {
        Method m = clazz.getDeclaredMethod(methodName, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    public static Object invokeMethod(Object target, String methodName) throws Exception {
        return invokeMethod(target, methodName, new Class[0], new Object[0]);
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] args) throws Exception {
        Method m = findMethod(target.getClass(), methodName, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    private static Method findMethod(Class<?> c, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return c.getMethod(name, types);
    }
}
