/*
 * Stand-in for the MYWeb SDK's build flags. Its fields are read by reflection; this stand-in is not a component
 * build, so it holds no MYWEB_COMPONENT_BUILD field.
 */
package com.alipay.mywebview.sdk;

public final class BuildFlags {
    private BuildFlags() {
    }
}
