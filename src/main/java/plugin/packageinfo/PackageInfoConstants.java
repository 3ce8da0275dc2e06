/*
 * Compile-time constants that name the plugin and fix a non-debug, release build setting.
 */
package plugin.packageinfo;

public final class PackageInfoConstants {
  public static final String PLUGIN_NAME = "dev.fluttercommunity.plus.packageinfo";

  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";
}
