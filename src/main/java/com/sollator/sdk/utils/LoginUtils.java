/*
 * Logs a user in by phone number. It checks that the server is reachable, shows a loading dialog,
 * and posts a signed form to the login endpoint. On a success code it stores the phone number and
 * user info in the "adminInfo" preferences, then opens the screen for the device type. The
 * response body is read on OkHttp's thread, and all UI work is posted to the activity's UI thread.
 */
package com.sollator.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import helper.AccountHelper;

import ui.dialog.SpinnerDialog;

import app.sdk.SdkGlobals;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.response.LoginResponse;
import com.sollator.sdk.ui.MainUseActivity;
import com.sollator.sdk.ui.bath.BathBindActivity;
import com.sollator.sdk.ui.blower.BlowerBindActivity;
import com.sollator.sdk.ui.drink.DrinkBindActivity;
import com.sollator.sdk.ui.wash.WashingBindActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**********************************************************************************************************
 *
 * File : LoginUtils class
 * Description : 登录类
 *
 *
 **********************************************************************************************************/

public class LoginUtils {

    /**
     * Device type codes passed as type to login; turnToUse compares against them to pick a bind
     * screen and hands the value to DeviceInfoManager.getBindDeviceInfo.
     */
    public static final int APARTMENT_BATH = 4; //公寓公用
    public static final int DRINK = 5; // 热水机
    public static final int WASHING = 6; //洗衣机
    public static final int BLOWER = 7; //吹风机

    /**
     * Holds the dialog from the latest login so the callbacks can dismiss it; a second login
     * before the first finishes replaces it.
     */
    private static SpinnerDialog loadingDialogProgress;

    public static void login(final Activity activity, final String phonenum, final String mchId, final int type) {

        loginNew(activity, phonenum, mchId, type);

    }

    private static void loginNew(final Activity activity, final String phonenum, final String mchId, final int type) {

        // Returns before any dialog or request is created, so no callback runs in this case.
        if (!AccountHelper.isServerReachable(activity)) {

            Toast.makeText(activity, "服务器连接不上,请检查你的网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown only when AppUtils.checkActivity accepts the activity; otherwise the
        // static field is left unchanged.
        if (AppUtils.checkActivity(activity)) {

            loadingDialogProgress = GlobalTools.getInstance().showDailog(activity, "登入中...");

        }

        final String timestamp = TimeUtil.getTimestamp(System.currentTimeMillis());

        // Sign input joins mchId, telPhone, timestamp and the fixed salt as key=value pairs with
        // &, e.g. mchId=M1&telPhone=P&timestamp=T&salt=S. Its upper-cased MD5 is sent as sign, so
        // this order and the timestamp must stay in step with the form fields.
        String singtime = "mchId=" + mchId + "&" + "telPhone=" + phonenum + "&" + "timestamp=" + timestamp + "&salt=" + "YOUR_SIGN_SALT";
        String sing2 = MD5Util.getMd5(singtime).toUpperCase();

        RequestBody formBody = new FormBody.Builder()
                .add("telPhone", phonenum)
                .add("timestamp", timestamp)
                .add("mchId", mchId)
                .add("sign", sing2)

                .add("phoneSystem", "android")
                .add("version", SdkGlobals.version)

                .build();

        final Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "user/login/phone")
                .post(formBody)
                .build();

        okhttp3.OkHttpClient okHttpClient;

        // A new client is built for each login with 12-second timeouts, the TLS settings from
        // SSLSocketFactoryUtils and SdkGlobals.proxySelector; the shared OkHttpClient wrapper and
        // its cache are not used here.
        okHttpClient = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketFactoryUtils.getInstance().getmSslSocketFactory(), SSLSocketFactoryUtils.getInstance().getmTrustManager())
                .hostnameVerifier(SSLSocketFactoryUtils.getInstance().getHostnameVerifier())
                .proxySelector(SdkGlobals.proxySelector)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // onFailure runs on an OkHttp thread, so the toast and dismiss are posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "登录失败,请稍后重试", Toast.LENGTH_SHORT).show();

                        if (AppUtils.checkActivity(activity)) {

                            if (loadingDialogProgress != null) {

                                loadingDialogProgress.dismiss();

                            }

                        }

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read here, off the UI thread and before the activity check; if the
                // activity no longer passes the check, the result is dropped.
                final String result = response.body().string();

                if (AppUtils.checkActivity(activity)) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (loadingDialogProgress != null) {

                                loadingDialogProgress.dismiss();

                            }

                            // Non-JSON bodies end here with a parse-failure toast, after the
                            // dialog has already been dismissed.
                            if (!GlobalTools.isJson(result)) {

                                AccountHelper.showToast(activity, "解析失败", Gravity.CENTER);

                                return;

                            }

                            LoginResponse loginResponse = new Gson().fromJson(result, LoginResponse.class);

                            if (loginResponse != null) {

                                // Error codes "0" and "2" are both treated as a successful login;
                                // any other code shows the server's message.
                                if (loginResponse.getErrorCode().equals("0") || loginResponse.getErrorCode().equals("2")) {

                                    UserInfo userInfo = loginResponse.getData();

                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("adminInfo",
                                            Context.MODE_PRIVATE);

                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putString("user_phone_num", phonenum);
                                    edit.putString("user_info", new Gson().toJson(userInfo));
                                    // apply writes to disk in the background, but the in-memory
                                    // preferences already hold the new values for reads through
                                    // the same SharedPreferences object.
                                    edit.apply();

                                    turnToUse(activity, type, sharedPreferences);

                                } else {
                                    AccountHelper.showToast(activity, loginResponse.getMessage(), Gravity.CENTER);
                                }
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Opens the bind screen for type when DeviceInfoManager finds a bound device, passing it as
     * the serializable extra KEY_DEVICE_INFO; with no bound device it opens MainUseActivity
     * instead.
     */
    private static void turnToUse(Activity activity, int type, SharedPreferences sharedPreferences) {

        DeviceInfo deviceInfo = DeviceInfoManager.getBindDeviceInfo(type, sharedPreferences);

        Intent intent = new Intent();

        if (deviceInfo != null) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
            intent.putExtras(bundle);

            if (type == APARTMENT_BATH) {

                intent.setClass(activity, BathBindActivity.class);

            } else if (type == WASHING) {

                intent.setClass(activity, WashingBindActivity.class);

            } else if (type == DRINK) {

                intent.setClass(activity, DrinkBindActivity.class);

            } else if (type == BLOWER) {

                intent.setClass(activity, BlowerBindActivity.class);
            }

        } else {

            intent.putExtra("DEVICE_TYPE", type);
            intent.setClass(activity, MainUseActivity.class);
        }

        // DEVICE_TYPE is set after both branches, so every target activity receives the type code.
        intent.putExtra("DEVICE_TYPE", type);
        activity.startActivity(intent);

    }


}
