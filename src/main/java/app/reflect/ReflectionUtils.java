/*
 * Creates objects through their no-argument constructor, from a Class or from a name resolved by a
 * given loader; reflection exceptions reach the caller.
 */
package app.reflect;

public class ReflectionUtils {
    public ReflectionUtils() {
    }

    public static final Object instantiate(Class<?> clazz) throws IllegalAccessException, InstantiationException {
        return clazz.newInstance();
    }

    public static final Object instantiateFromLoader(ClassLoader loader, String classStr) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return instantiate(loader.loadClass(classStr));
    }
}
