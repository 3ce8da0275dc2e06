/*
 * Holds the SDK's fixed build constants: a debug flag, the application id and the build type.
 */
package sdk.init;

//sdk的配置参数
public final class SdkConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.kailu_sdk2";
    public static final String BUILD_TYPE = "release";
}
