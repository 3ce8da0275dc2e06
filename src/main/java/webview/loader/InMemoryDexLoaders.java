/*
 * Builds an in-memory dex class loader from a byte buffer and parent loader; needs API 26 or
 * later.
 */
package webview.loader;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public final class InMemoryDexLoaders {
    public static InMemoryDexClassLoader createInMemoryLoader(ByteBuffer byteBuffer, ClassLoader classLoader) {
        return new InMemoryDexClassLoader(byteBuffer, classLoader);
    }
}
