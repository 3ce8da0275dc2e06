/*
 * Stand-in for the mPaaS multimedia service outside the Alipay framework: initEnv keeps the app context and
 * getMediaService gives the image service (ImageServiceImpl). Only the image service is here.
 */
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.service;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaImageServiceProtocol;

public class NoAlipayFrameworkUtils {
    private static Context context;
    private static ImageServiceImpl imageService;

    public static synchronized void initEnv(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized <T> T getMediaService(Class<T> type) {
        if (context == null || type != APMultimediaImageServiceProtocol.class) {
            return null;
        }
        if (imageService == null) {
            imageService = new ImageServiceImpl();
        }
        return type.cast(imageService);
    }
}
