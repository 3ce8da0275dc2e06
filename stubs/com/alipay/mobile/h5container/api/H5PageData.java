/*
 * Stand-in for the Nebula container's page data: the app the page belongs to.
 */
package com.alipay.mobile.h5container.api;

public class H5PageData {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
