/*
 * Holds unrelated helpers: JSON-object detection, screen metrics, an input filter for EditText, a
 * pattern check, ping-based reachability tests, and a connectivity check. Only the dialog methods
 * use the shared instance, which keeps a reference to the last spinner dialog created. The ping
 * methods run the system ping command and block until it finishes. isNetOk chains three of these
 * pings.
 */
package com.sollator.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

import helper.AccountHelper;

import ui.dialog.SpinnerDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalTools {

    /**
     * Replaced on each showDailog or showDialogNotDismiss call; only the newest dialog is kept.
     */
    private SpinnerDialog progress;

    public static GlobalTools getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        private static GlobalTools instance = new GlobalTools();

        private SingletonHolder() {
        }
    }

    /**
     * Only a JSON object counts: a JSON array such as "[1]" throws JSONException here and returns
     * false.
     */
    public static boolean isJson(String content) {
        try {
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    //设备状态栏的高度---像素单位
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimen by name; an id of 0 means it was not found, and the result
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //给EditText添加监听,过滤掉空格
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Blocks input only when the inserted text equals exactly " "; pasted text that
                // contains spaces among other characters passes. Returning null accepts the source
                // unchanged.
                if (source.equals(" ")) return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    public static int getWidth(Context context) {
        // 获取屏幕分辨率
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Width in pixels of the current display metrics, so it changes with orientation.
        int screenWidth = dm.widthPixels;

        return screenWidth;
    }

    public static boolean isValidTagAndAlias(String s) {
        // Allows CJK ideographs in the range U+4E00 to U+9FA5, digits, Latin letters, and
        // _!@#$&*+=.| only, at least one character, so "" gives false. The pattern is compiled on
        // every call.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static boolean isAliOk() throws IOException {
        String ip = "www.alibabagroup.com";
        // Blocks while reading the whole ping output. The result is true unless the output
        // contains "100% packet loss", so it is also true when ping prints nothing.
        Process p = Runtime.getRuntime().exec("ping -c 1 " + ip);

        InputStreamReader ir = new InputStreamReader(p.getInputStream());
        LineNumberReader input = new LineNumberReader(ir);
        String ret = "";
        String content = "";
        while ((ret = input.readLine()) != null) {
            System.out.println(ret);
            content += ret;
        }
        if (content.indexOf("100% packet loss") != -1) {
            // content中包含"100% packet loss"字段,说明没有ping通
            System.out.println("与 " + ip + " 连接不畅通.");
            return false;
        } else {
            System.out.println("与 " + ip + " 连接畅通.");
            return true;
        }
    }


    /**
     * Same ping check as isAliOk, against a second fixed host.
     */
    public static boolean isTencentOk() throws IOException {
        String ip = "www.tencent.com";
        Process p = Runtime.getRuntime().exec("ping -c 1 " + ip);

        InputStreamReader ir = new InputStreamReader(p.getInputStream());
        LineNumberReader input = new LineNumberReader(ir);
        String ret = "";
        String content = "";
        while ((ret = input.readLine()) != null) {
            System.out.println(ret);
            content += ret;
        }
        if (content.indexOf("100% packet loss") != -1) {
            // content中包含"100% packet loss"字段,说明没有ping通
            System.out.println("与 " + ip + " 连接不畅通.");
            return false;
        } else {
            System.out.println("与 " + ip + " 连接畅通.");
            return true;
        }
    }


    /**
     * Pings AccountHelper.host and reads all of its output first, then may run up to two more
     * pings, so the calling thread blocks for all of them.
     */
    public static boolean isNetOk() throws IOException {
        String ip = AccountHelper.host;
        Process p = Runtime.getRuntime().exec("ping -c 1 " + ip);

        InputStreamReader ir = new InputStreamReader(p.getInputStream());
        LineNumberReader input = new LineNumberReader(ir);
        String ret = "";
        String content = "";
        while ((ret = input.readLine()) != null) {
            System.out.println(ret);
            content += ret;
        }
        // If both external hosts fail, the result is false whatever the own-host ping printed.
        // Because && short-circuits, isTencentOk runs only when isAliOk returns false.
        if (isAliOk() == false && isTencentOk() == false) {
            return false;
        }
        if (content.indexOf("100% packet loss") != -1) {
            // content中包含"100% packet loss"字段,说明没有ping通
            Log.d("GlobalTools", "与 " + ip + " 连接不畅通.");
            return false;
        } else {
            Log.d("GlobalTools", "与 " + ip + " 连接畅通.");
            return true;
        }
    }


    /**
     * Passes true as the third argument, where showDialogNotDismiss passes false. Adding "" turns
     * a null title into the text "null".
     */
    public SpinnerDialog showDailog(Context context, String title) {
        progress = SpinnerDialog.create(context, title + "",
                true, null);
        return progress;
    }

    public SpinnerDialog showDialogNotDismiss(Context context, String title) {
        progress = SpinnerDialog.create(context, title + "",
                false, null);
        return progress;
    }


    /**
     * Returns true only when an active network exists, reports isConnected, and is in state
     * CONNECTED. A null manager or no active network gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }


}
