/*
 * Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan:autosize, served only from JitPack): takes the settings
 * the app sets; nothing here rescales layouts.
 */
package me.jessyan.autosize;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean excludeFontScale;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setExcludeFontScale(boolean exclude) {
        excludeFontScale = exclude;
        return this;
    }
}
