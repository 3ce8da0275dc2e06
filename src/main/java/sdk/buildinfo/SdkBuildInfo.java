/*
 * Build constants for the SDK artifact. As static final primitives and strings they are
 * compile-time constants, inlined into the classes that reference them, so changing one means
 * rebuilding those classes.
 */
package sdk.buildinfo;

public final class SdkBuildInfo {

    public static final boolean IS_DEBUG = false;
    public static final String BUILD_CHANNEL = "";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_FLAVOR = "";
    public static final int VERSION_CODE = 200;
    public static final String VERSION_NAME = "2.0.0";
    public static final String SDK_VERSION = "1.8.2.230523134451";
    public static final String ARTIFACT_NAME = "android-phone-mobilesdk-common";
}
