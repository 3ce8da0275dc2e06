/*
 * Declares a single callback that receives an application context, a launch request, resource info
 * and its item list; implementations supply what is done with them.
 */
package com.alipay.android.phone.mobilecommon.valratec.processor;

import android.content.Context;

import app.valratec.LaunchRequest;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import java.util.List;

public interface IResOperator {
    /**
     * 操作模块
     */
    void processResInfo(Context applicationContext, LaunchRequest requestParam, DynamicResourceInfo resInfo,
                        List<DynamicResourceItem> detailList);
}
