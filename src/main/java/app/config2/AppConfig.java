/*
 * Holds fixed build and service constants: artifact and service package names, build type, two
 * version strings, an empty string, a connection limit of 200 and a disabled debug flag.
 */
package app.config2;

public final class AppConfig {
  public static final String ARTIFACT_NAME = "android-phone-mobilesdk-commonservice";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_VERSION = "1.9.0.250723155528";
  public static final int CONNECTION_LIMIT = 200;
  public static final boolean DEBUG_ENABLED = false;
  public static final String EMPTY = "";
  public static final String SERVICE_PACKAGE_NAME = "com.alipay.mobile.common.service";
  public static final String VERSION = "2.0.0";

  public AppConfig() {
    super();
  }
}
