/*
 * Stand-in for the Nebula container's web settings abstraction (APWebSettings, which a kernel adapter implements):
 * its enums.
 */
package com.alipay.mobile.nebula.webview;

public interface APWebSettings {
    enum TextSize {
        SMALLEST, SMALLER, NORMAL, LARGER, LARGEST
    }

    enum PluginState {
        ON, ON_DEMAND, OFF
    }

    enum LayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING
    }

    enum ZoomDensity {
        FAR, MEDIUM, CLOSE
    }
}
