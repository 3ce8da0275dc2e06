package app.cyneno;

public final class ValraTecConfig {
    /**
     * A static final constant like this is inlined into the classes that read it, so changing it
     * takes effect only after they are recompiled.
     */
    public static final boolean ENABLED = false;
    // Constants, used for the bundle ID information.
    public static final String BUNDLE_ID= "com.alipay.android.phone.mobilecommon.dynamicrelease";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int CODE_OK= 200;
    // Constants, used for identifying version name.
    public static final String VERSION_NAME = "2.1.3";
    // Constants used to identify ArtifactId in the POM file.
    public static final String ARTIFACT_ID = "android-phone-mobilecommon-valratec";
    public static final String BUILD_VERSION = "3.0.0.250722172559";
}
