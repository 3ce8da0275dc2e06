/*
 * Keeps one SDKUtils, created when getInstance() first touches the nested holder class. It also
 * offers a context init and chainable setters that write straight into static AccountHelper
 * fields, so the values are shared process-wide and the last call wins.
 */
package com.sollator.sdk.utils;

import android.content.Context;

import helper.AccountHelper;

import app.sdk.SdkGlobals;

public class SDKUtils {

    private SDKUtils() {}

    public static SDKUtils getInstance(){
        return SingletonFactory.instance;
    }

    public static class SingletonFactory{
        private static SDKUtils instance = new SDKUtils();

        private SingletonFactory() {}
    }

    /**
     * The context is stored globally first, then passed to AppPreference for its own setup.
     */
    public void init(Context context) {
        SdkGlobals.setContext(context);
        AppPreference.getInstance().init(context);
    }

    public SDKUtils setAppId(String appId) {
        AccountHelper.appId = appId;
        return this;
    }

    public SDKUtils setAppSecret(String appSecret) {
        AccountHelper.appSecret = appSecret;
        return this;
    }

    public SDKUtils setUrl(String url) {
        AccountHelper.url = url;
        // One URL fills both url and baseUrl, so the two match after this call.
        AccountHelper.baseUrl=url;
        return this;
    }

    public SDKUtils setMqttUrl(String mqttUrl) {
        AccountHelper.mqttUrl = mqttUrl;
        return this;
    }

    public SDKUtils setHomeTitle(String title) {
        AccountHelper.homeTitle = title;
        return this;
    }
}
