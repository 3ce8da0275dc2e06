package loader;

/** Loads a native library by its short name. */
public class NativeLibraryLoader {
    public static void load(String libName, boolean required) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            if (required) throw e;
        }
    }
}
