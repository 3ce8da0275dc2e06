/*
 * Compile-time build constants: a debug flag, build and flavor identifiers, a status code and SDK
 * version strings. Since every field is a static final primitive or String, callers get the values
 * copied in when they are compiled.
 */
package app.buildinfo;

public final class BuildInfo {
    /** Build configuration */
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alipay.android.phone.mobilesdk.commonbizservice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int SUCCESS_CODE = 200;

    /** SDK version information */
    public static final String SDK_VERSION = "2.0.0";
    public static final String FULL_VERSION = "1.7.0.250827134630";
    public static final String ARTIFACT_NAME = "android-phone-mobilesdk-commonbizservice";
}
