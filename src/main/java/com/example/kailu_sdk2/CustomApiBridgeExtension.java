/*
 * Serves as a mini-program bridge extension: pages call backHome, customizeEvent and
 * nativePayment, and native code answers through BridgeCallback. Payment and balance requests
 * become ToZxlEvent objects passed to EventBus.f().q, stamped with the shared static deviceType.
 * nativePayment stores its callback in the static mCallback so that paySendJSONResponse, called
 * later with the payment outcome, can answer that same page request, so nativePayment must run
 * first. Logout, login loss and backHome exit every app on the MriverApp stack.
 */
package com.example.kailu_sdk2;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.SimpleBridgeExtension;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.mriver.api.app.MriverApp;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义通信管道拓展
 */
public class CustomApiBridgeExtension extends SimpleBridgeExtension {

    public static String TAG = "CustomApiBridgeExtension";

    private static final String FLAG_TO_BACKHOME = "backHome";

    /**
     * Copied into every ToZxlEvent built here; as a static int it reads 0 until something assigns
     * it.
     */
    public static int deviceType;

    // 全局的callback
    public static BridgeCallback mCallback;


    /**
     * 将支付结果返回给页面
     * @param payType 支付类型
     * @param data 支付结果码
     */
    public static void paySendJSONResponse(final String payType,final String data){
        // With no stored callback, as before any nativePayment call, the result is dropped
        // silently. Only "alipay" has a case, so any other payType also sends nothing.
        if (mCallback != null){
            JSONObject final_result = BridgeResponse.SUCCESS.get();// 最终结果
            switch (payType){
                case "alipay":
                    // data must be non-null because equals is called on it; "9000" gives payResult
                    // 2 and every other value gives 1.
                    if(data.equals("9000"))// 支付宝成功
                    {
                        final_result.put("payResult",2);// 完成
                        mCallback.sendJSONResponse(final_result);
                    }else{
                        final_result.put("payResult",1);// 取消/失败
                        mCallback.sendJSONResponse(final_result);
                    }
                    break;
            }
        }

    }

    @ActionFilter
    public void backHome(@BindingApiContext ApiContext apiContext, @BindingRequest JSONObject request,
                         @BindingCallback BridgeCallback callback) {
        Log.d(TAG, FLAG_TO_BACKHOME);
        // The success reply goes out before the apps are exited, whereas customizeEvent exits
        // first and replies afterwards.
        callback.sendJSONResponse(BridgeResponse.SUCCESS.get());
        exitAllApps();// 退出所有应用
    }


    /**
     * 处理页面传来的自定义事件
     *
     * @param eventType 事件类型
     */
    @ActionFilter
    public void customizeEvent(@BindingApiContext ApiContext apiContext, @BindingRequest JSONObject request,
                                @BindingParam("eventType") final String eventType, @BindingCallback BridgeCallback callback){
        Log.d(TAG,"customizeEvent-客户端接收到参数："+eventType);

        JSONObject result = BridgeResponse.SUCCESS.get();

        switch (eventType){
            case "BalanceLack":// 余额不足
                // Uses pay type "zxl" with an empty payData, so only the type and deviceType carry
                // information.
                ToZxlEvent toZxlEvent = new ToZxlEvent("zxl","",deviceType);
                EventBus.f().q(toZxlEvent);
                break;
            case "Logout":// 点击退出登录
            case "LoginFailure":// 登录态失效
                // 退出所有应用
                exitAllApps();
                break;
            default:
                // Unknown event types take no action and answer NOT_FOUND; a null eventType makes
                // the string switch throw.
                result = BridgeResponse.NOT_FOUND.get();
        }
        callback.sendJSONResponse(result);
    }

    /**
     * 退出所有应用
     */
    public final void exitAllApps(){
        Stack<App> stack = MriverApp.getAppStack();
        // Walks the stack from index 0 upward, calling exit on each non-null entry; size is
        // re-read on every pass.
        for(int i=0;i<stack.size();i++){
            App topApp = stack.get(i);
            if(topApp != null) {
                topApp.exit();
            }
        }
    }

    @ActionFilter
    public void nativePayment(@BindingApiContext ApiContext apiContext, @BindingRequest JSONObject request,
                              @BindingParam("payType") final String payType,@BindingParam("payData") final String payData, @BindingCallback BridgeCallback callback) {
        Log.d(TAG,"nativePayment-客户端接收到参数payType："+payType);
        Log.d(TAG,"nativePayment-客户端接收到参数payData："+payData);
        // 全局的callback
        mCallback = callback;

        // 按支付类型发送支付事件
        switch (payType){
            // For alipay and epaylinks no reply is sent here; the page waits until
            // paySendJSONResponse answers through mCallback, which is overwritten even for
            // unsupported types.
            case "alipay":// 支付宝
            {
                ToZxlEvent toZxlEvent = new ToZxlEvent("alipay",payData,deviceType);
                EventBus.f().q(toZxlEvent);
            }
            break;
            case "epaylinks":
            {
                ToZxlEvent toZxlEvent = new ToZxlEvent("epaylinks",payData,deviceType);
                EventBus.f().q(toZxlEvent);
            }
            break;
            default:
                // Unsupported pay types are answered at once with NOT_FOUND.
                callback.sendJSONResponse(BridgeResponse.NOT_FOUND.get());
        }
    }




}
