/*
 * A bound service that, on bind, builds or reuses a class loader for a bundle location, loads a
 * subclass-named inner service class through it, and drives that class by reflection. onBind reads
 * the locations from a bundle extra and can remap missing paths into the native library directory.
 * It can also fetch two dex file descriptors from a binder passed in the extra. The resulting
 * SplitDexClassLoader picks in-memory or file-backed dex by class-name prefix. Loaders are cached
 * per bundle location in a static map, and onDestroy forwards to the inner object's onDestroy once
 * onBind has completed.
 */
package webview.loader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import dalvik.system.DexFile;
import dalvik.system.InMemoryDexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebViewService extends Service {

    /**
     * The Intent extra key that onBind reads; without this extra, onBind returns null.
     */
    public static final String SDK_BUNDLE_EXTRA = "org.chromium.base.process_launcher.extra.sdkBundle";

    public static final String TAG = "BaseMYWebViewService";

    /**
     * Transaction codes sent on the binder from the extra. onBind uses codes 1 and 2, and reads
     * each reply as one ParcelFileDescriptor.
     */
    public static final int TRANSACT_DEX = 1;
    public static final int TRANSACT_CORE_DEX = 2;
    public static final int TRANSACT_THIRD = 3;

    /**
     * Static, so it is shared by every service instance in the process. Writes happen while
     * holding the map's own lock, and entries are never removed here.
     */
    public static final Map<String, ClassLoader> loaderCache = new HashMap<>(); // bundleLocation -> class loader

    /**
     * Both are set by onBind and used by onDestroy.
     */
    public Object innerObject = null;
    public Method destroyMethod = null;

    /**
     * Built with an empty dex path, so its own path search finds nothing. Classes come from the
     * two DexFiles and two in-memory loaders, chosen by name prefix.
     */
    public static final class SplitDexClassLoader extends PathClassLoader {

        public InMemoryDexClassLoader memoryLoader;
        public InMemoryDexClassLoader coreMemoryLoader;
        public DexFile dexFile;
        public DexFile coreDexFile;

        /**
         * Load errors are only logged. If the first loadDex throws, neither file is assigned, and
         * findClass then skips the null DexFiles. The output paths are null in an isolated
         * process.
         */
        public SplitDexClassLoader(String dexPath, String oatPath, String coreDexPath, String coreOatPath, ClassLoader parent) {
            super("", parent);
            try {
                dexFile = DexFile.loadDex(dexPath, oatPath, 0);
                coreDexFile = DexFile.loadDex(coreDexPath, coreOatPath, 0);
                LoggerFactory.getTraceLogger().debug(TAG, "loadDex with dexPath: " + dexPath
                        + " optPath: " + oatPath + ", coreDexPath: " + coreDexPath + " coreOptPath: " + coreOatPath);
            } catch (Throwable t) {
                Log.w(TAG, "DexFile.loadDex error", t);
            }
        }

        /**
         * Reads the whole descriptor into memory in 1024-byte chunks and wraps the bytes in a
         * buffer. It returns null on a read error, and closes both streams either way.
         */
        public static ByteBuffer readBuffer(ParcelFileDescriptor parcelFileDescriptor) {
            FileInputStream fis = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                fis = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                return ByteBuffer.wrap(bos.toByteArray());
            } catch (IOException e) {
                LoggerFactory.getTraceLogger().error(TAG, "Failed to read from ParcelFileDescriptor", e);
                return null;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    bos.close();
                } catch (IOException e) {
                    LoggerFactory.getTraceLogger().error(TAG, "Failed to close resources", e);
                }
            }
        }

        /**
         * The in-memory loaders are only built on API 26 and up, where InMemoryDexClassLoader
         * exists. Their parent is the host loader, not this loader. A null descriptor or a failed
         * read leaves the matching loader null, so findClass falls back to the DexFile.
         */
        public void setInMemoryLoaders(ParcelFileDescriptor dexPfd, ParcelFileDescriptor coreDexPfd) {
            ClassLoader hostClassLoader = BaseWebViewService.class.getClassLoader();
            if (dexPfd != null) {
                ByteBuffer buffer = readBuffer(dexPfd);
                if (buffer != null) {
                    LoggerFactory.getTraceLogger().info(TAG, "setInMemoryDexClassLoader: buffer is not null." + buffer);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        memoryLoader = InMemoryDexLoaders.createInMemoryLoader(buffer, hostClassLoader);
                    }
                }
            }
            if (coreDexPfd != null) {
                ByteBuffer buffer = readBuffer(coreDexPfd);
                if (buffer != null) {
                    LoggerFactory.getTraceLogger().info(TAG, "setInMemoryCoreDexClassLoader: buffer is not null." + buffer);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        coreMemoryLoader = InMemoryDexLoaders.createInMemoryLoader(buffer, hostClassLoader);
                    }
                }
            }
        }

        /**
         * Reached only after parent delegation fails. A name such as "com.alipay.mywebview.sdk.X"
         * matches both prefix groups. It is tried in memoryLoader, dexFile, coreMemoryLoader and
         * coreDexFile, in that order, before super.findClass.
         */
        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            if (name.startsWith("com.alipay.mywebview.sdk_shell")
                    || name.startsWith("myweb_jar") || name.startsWith("com.alipay.mywebview.sdk")
            ) {
                if (memoryLoader != null) {
                    try {
                        Class<?> clazz = memoryLoader.loadClass(name);
                        LoggerFactory.getTraceLogger().info(TAG, "mInMemoryDexClassLoader is not null and succeed to load classes: " + clazz);
                        return clazz;
                    } catch (ClassNotFoundException e) {
                        LoggerFactory.getTraceLogger().warn(TAG, "Class not found in InMemoryDexClassLoader: " + name);
                    }
                }
                if (dexFile != null) {
                    // The class is defined with this loader, so any class it references is
                    // resolved back through this findClass. The call returns null when the class
                    // is absent, and the search then moves on.
                    Class<?> clazzTmp = dexFile.loadClass(name, this);
                    if (clazzTmp != null) {
                        LoggerFactory.getTraceLogger().warn(TAG, "DexFile findClass: " + name);
                        return clazzTmp;
                    }
                }
            }

            //加载core_dex中的类，如com.alipay.mywebview 和 myweb_core_jar 开头的类
            if (name.startsWith("com.alipay.mywebview") || name.startsWith("myweb_core_jar")) {
                if (coreMemoryLoader != null) {
                    try {
                        Class<?> clazz = coreMemoryLoader.loadClass(name);
                        LoggerFactory.getTraceLogger().info(TAG, "mInMemoryCoreDexClassLoader is not null and succeed to load classes: " + clazz);
                        return clazz;
                    } catch (ClassNotFoundException e) {
                        LoggerFactory.getTraceLogger().warn(TAG, "Class not found in InMemoryCoreDexClassLoader: " + name);
                    }
                }
                if (coreDexFile != null) {
                    Class<?> clazzTmp = coreDexFile.loadClass(name, this);
                    if (clazzTmp != null) {
                        LoggerFactory.getTraceLogger().warn(TAG, "CoreDexFile findClass: " + name);
                        return clazzTmp;
                    }
                }
            }
            LoggerFactory.getTraceLogger().debug(TAG, "SimpleClassLoader not findClass: " + name);
            // With an empty path, this fallback can only succeed through the base
            // PathClassLoader's own lookup.
            return super.findClass(name);
        }
    }

    /**
     * The fully qualified name of the inner service class, loaded through the bundle's class
     * loader in onBind.
     */
    public abstract String getInnerServiceClassName();

    public static boolean isIsolatedProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Process.isIsolated has been public since API 28.
            return Process.isIsolated();
        }
        // Older versions: try the hidden method via reflection.
        try {
            Method isIsolated = Process.class.getDeclaredMethod("isIsolated");
            isIsolated.setAccessible(true);
            Object returnValue = isIsolated.invoke(null);
            if (returnValue instanceof Boolean) {
                return (Boolean) returnValue;
            }
        } catch (Exception ignored) {
        }
        // Fallback: isolated processes use uids 99000 to 99999.
        int uid = Process.myUid() % 100000;
        return uid >= 99000 && uid <= 99999;
    }

    /**
     * Returns an empty, null or existing path unchanged. A missing path is also kept if it lies
     * under the app data directory. Otherwise it is replaced by a file with the same name in
     * nativeLibraryDir, but only if that file exists. For example, a missing "/x/libcore.so"
     * becomes nativeLibraryDir + "/libcore.so".
     */
    public String resolveLibPath(String originPath) {
        File targetFile = !TextUtils.isEmpty(originPath) ? new File(originPath) : null;
        if (targetFile != null && !targetFile.exists()) {
            // getDir creates the "plugins" directory if it is missing, and its parent is the app's
            // data directory.
            File baseDir = getDir("plugins", 0);
            if (originPath.startsWith(baseDir.getParentFile().getAbsolutePath())) {
                //兜底
                return originPath;
            }
            File myfile = new File(getApplicationInfo().nativeLibraryDir, targetFile.getName());
            if (myfile.exists()) {
                originPath = myfile.getAbsolutePath();
            }
        }
        return originPath;
    }

    @Override
    public IBinder onBind(Intent intent) {
        ClassLoader classLoader;
        Bundle extra = intent.getBundleExtra(SDK_BUNDLE_EXTRA);
        if (extra == null) {
            return null;
        }
        // Set before any value is read, so that values stored in the bundle unparcel with the host
        // class loader.
        extra.setClassLoader(BaseWebViewService.class.getClassLoader());
        boolean updateLocation = extra.getBoolean("update_location", false);
        String delegatePkgName = extra.getString("delegate_package_name");
        delegatePkgName = (delegatePkgName == null) ? "" : delegatePkgName;
        String bundleLocation = extra.getString("bundle_location");
        // Remapping happens only when update_location is true. The same rule applies to the core
        // and lib file locations below.
        bundleLocation = updateLocation ? resolveLibPath(bundleLocation) : bundleLocation;
        if (TextUtils.isEmpty(bundleLocation)) {
            throw new RuntimeException("Illegal State! bundle_location null!!!");
        }
        // Read without the lock as a fast path. It is checked again under the lock before a loader
        // is built.
        classLoader = loaderCache.get(bundleLocation);

        String coreLocation = extra.getString("core_bundle_location");
        coreLocation = updateLocation ? resolveLibPath(coreLocation) : coreLocation;
        if (TextUtils.isEmpty(coreLocation)) {
            throw new RuntimeException("Illegal State! core_bundle_location null!!!");
        }

        String libFileLocation = extra.getString("lib_file_location");
        if (TextUtils.isEmpty(libFileLocation = updateLocation ? resolveLibPath(libFileLocation) : libFileLocation)) {
            throw new RuntimeException("Illegal State! libFileLocation null!!!");
        }

        IBinder iBinder = null;
        // A value that is not an IBinder is logged and ignored, which leaves only the file-backed
        // dex.
        if (extra.containsKey("isolated_binder")) {
            try {
                iBinder = (IBinder) extra.get("isolated_binder");
            } catch (Throwable th) {
                iBinder = null;
                LoggerFactory.getTraceLogger().error(TAG, "isolated_binder cannot be casted to IBinder: " + th);
            }
        }

        ParcelFileDescriptor dexParcelFileDescriptor = null;
        ParcelFileDescriptor coreDexParcelFileDescriptor = null;
        if (iBinder != null) {
            // Each transaction uses fresh parcels. The first pair is recycled right after the dex
            // reply, and finally recycles whichever pair is current. Only RemoteException is
            // caught; a failure leaves the remaining descriptors null.
            Parcel data1 = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                iBinder.transact(TRANSACT_DEX, data1, reply, 0);
                dexParcelFileDescriptor = reply.readParcelable(null);
                LoggerFactory.getTraceLogger().info(TAG, "dexParcelFileDescriptor: " + dexParcelFileDescriptor);
                data1.recycle();
                reply.recycle();

                data1 = Parcel.obtain();
                reply = Parcel.obtain();
                iBinder.transact(TRANSACT_CORE_DEX, data1, reply, 0);
                coreDexParcelFileDescriptor = reply.readParcelable(null);
                LoggerFactory.getTraceLogger().info(TAG, "coreDexParcelFileDescriptor: " + coreDexParcelFileDescriptor);
            } catch (RemoteException re) {
                LoggerFactory.getTraceLogger().error(TAG, "bind: " + re);
            } finally {
                data1.recycle();
                reply.recycle();
            }
        }

        // The descriptors are fetched even when a cached loader exists. In that case they are only
        // closed and never read.
        if (classLoader == null) {
            synchronized (loaderCache) {
                // Build a split dex class loader for this bundle location
                if ((classLoader = loaderCache.get(bundleLocation)) == null) {
                    // An isolated process gets no dex output directory, so buildDexPath returns
                    // null output paths for loadDex.
                    String dexDir = isIsolatedProcess() ? null : getDir("dex", 0).getAbsolutePath();
                    SplitDexClassLoader splitLoader = new SplitDexClassLoader(bundleLocation, buildDexPath(bundleLocation, dexDir),
                            coreLocation, buildDexPath(coreLocation, dexDir), BaseWebViewService.class.getClassLoader());
                    // Reads the descriptors into buffers now, so closing them just after this does
                    // not affect the in-memory loaders.
                    splitLoader.setInMemoryLoaders(dexParcelFileDescriptor, coreDexParcelFileDescriptor);
                    classLoader = splitLoader;
                    loaderCache.put(bundleLocation, classLoader);
                }
            }
        }
        closeDescriptor(dexParcelFileDescriptor);
        closeDescriptor(coreDexParcelFileDescriptor);
        LoggerFactory.getTraceLogger().debug(TAG, "onBind with bundle: " + extra + ", SimpleClassLoader: " + classLoader + ", delegatePackageName: " + delegatePkgName);

        try {
            String innerServiceClassName = getInnerServiceClassName();
            // Loading the shell base class first makes the bind fail here if that class can't be
            // reached through this loader.
            classLoader.loadClass("com.alipay.mywebview.sdk_shell.service.BaseMYWebViewService");
            Class<?> innerServiceClass = classLoader.loadClass(innerServiceClassName);
            // Needs an accessible no-argument constructor; a new inner object replaces any earlier
            // one on each bind.
            innerObject = innerServiceClass.newInstance();
            // getDeclaredMethod requires setBundleDelegate, setLibFile and bindService to be
            // declared on the inner class itself. The lifecycle methods below use getMethod, which
            // also finds public inherited ones.
            Method setDelegate = innerServiceClass.getDeclaredMethod("setBundleDelegate", String.class, ClassLoader.class);
            setDelegate.invoke(innerObject, delegatePkgName, classLoader);

            Method setLibFile = innerServiceClass.getDeclaredMethod("setLibFile", String.class);
            setLibFile.invoke(innerObject, libFileLocation);
            LoggerFactory.getTraceLogger().debug(TAG, "onBind create innerObject: " + innerObject + ", libFile: " + libFileLocation);

            Method bindMethod = innerServiceClass.getDeclaredMethod("bindService", Service.class, Context.class);
            bindMethod.invoke(innerObject, this, getApplicationContext());
            LoggerFactory.getTraceLogger().info(TAG, "BaseMyWebViewService onBind: " + "bindService service: " + this);

            // The inner onCreate runs only after the delegate, lib file and service binding are
            // set, and always before its onBind.
            Method onCreateMethod = innerServiceClass.getMethod("onCreate", new Class[]{});
            onCreateMethod.setAccessible(true);
            onCreateMethod.invoke(innerObject, new Object[]{});
            Method onBindMethod = innerServiceClass.getMethod("onBind", Intent.class);
            onBindMethod.setAccessible(true);
            Object public_oj = onBindMethod.invoke(innerObject, intent);
            // Assigned only after the inner onBind returns, so onDestroy forwards only for binds
            // that got this far.
            destroyMethod = innerServiceClass.getMethod("onDestroy", new Class[]{});

            destroyMethod.setAccessible(true);
            LoggerFactory.getTraceLogger().debug(TAG, "onBind result binder: " + public_oj);
            // A result that is not an IBinder throws ClassCastException, which is wrapped below; a
            // null result is returned as null.
            return (IBinder) public_oj;

        } catch (Throwable e) {
            // Any failure, including one thrown inside the inner methods, ends the bind with a
            // RuntimeException instead of a null binder.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        // A failure in the inner onDestroy is logged without its throwable, and super.onDestroy
        // still runs.
        if (innerObject != null && destroyMethod != null) {
            try {
                destroyMethod.invoke(innerObject, new Object[]{});
            } catch (Throwable throwable) {
                LoggerFactory.getTraceLogger().error(TAG, "onDestroy: " + innerObject);
            }
        }
        super.onDestroy();
    }

    private static void closeDescriptor(ParcelFileDescriptor pfd) {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException e) {
                LoggerFactory.getTraceLogger().error(TAG, "Failed to close descriptor", e);
            }
        }
    }

    /**
     * Maps a location to a ".dex" file in dexDir, or null if either argument is null. lastIndexOf
     * with 47 and 46 searches for '/' and '.'. For example, "/a/b/base.apk" with dexDir "/d/dex"
     * gives "/d/dex/base.dex", and "name" gives "/d/dex/name.dex".
     */
    public static String buildDexPath(String originLibPath, String dexDir) {
        if (originLibPath == null || dexDir == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(120);
        builder.append(dexDir);
        if (!dexDir.endsWith("/")) {
            builder.append("/");
        }
        // The name is cut at the last slash first, so only a dot in the file name itself ends the
        // base name.
        int lastSlash = originLibPath.lastIndexOf(47);
        if (lastSlash >= 0) {
            originLibPath = originLibPath.substring(lastSlash + 1);
        }
        int dotIndex = originLibPath.lastIndexOf(46);
        if (dotIndex < 0) {
            builder.append(originLibPath);
        } else {
            builder.append(originLibPath, 0, dotIndex);
        }
        builder.append(".dex");
        return builder.toString();
    }

}
