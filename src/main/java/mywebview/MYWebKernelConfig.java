package mywebview;

import config.ConfigReader;

/**
 * Kernel switches read from the web container's config: "myweb_disable_downgrade" ("true") keeps the single
 * kernel on whatever asks to turn it off.
 */
public class MYWebKernelConfig {

    private static final MYWebKernelConfig INSTANCE = new MYWebKernelConfig();

    public static MYWebKernelConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDowngradeDisabled() {
        return Boolean.parseBoolean(ConfigReader.getString("myweb_disable_downgrade", "false"));
    }
}
