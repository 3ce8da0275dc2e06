/*
 * Caches DeviceInfo objects as Gson JSON so later screens can find the user's devices.
 * updateCacheDeviceInfo is the only writer: each call replaces the user's last-used entry and, for
 * device types 4 to 8, also a per-type entry. The readers rebuild a DeviceInfo from one of those
 * entries, or return null when it is missing or empty. isBindDevice depends only on the last-used
 * entry. Readers take a SharedPreferences that must be the same "adminInfo" file the writer opens
 * from a Context, or they will not find the entries.
 */
package com.sollator.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import helper.AccountHelper;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;

/**
 * Keeps DeviceInfo as Gson JSON in the user's "adminInfo" preferences. Every key is a prefix plus
 * AccountHelper.getUserKey, so each user has separate entries.
 */
public class DeviceInfoManager {

    /**
     * Set once by getInstance; every other method here is static and does not touch it.
     */
    private static DeviceInfoManager mDeviceManager = null;

    private DeviceInfoManager() {
    }

    public final static String LAST_USE_DEVICE = "last_use_device";
    public final static String USER_CHARGER = "user_charger";//记录用户充电记录
    public final static String USER_AIR = "user_air";//记录用户空调开关机记录
    public final static String USER_WASHING = "user_washing";//记录用户洗衣机开关记录
    public final static String USER_HAIR_DRIER = "user_direr";//记录用户吹风机开关机记录
    public final static String USER_BRATHE = "user_brathe";//记录用户浴室热水器
    public final static String USER_DRINK = "user_drink";//记录用户饮水机


    public final static String DEVICE_INFO = "device_info";

    /**
     * Checks for null, then checks again while holding the class lock, so two threads racing on
     * the first call still create a single instance.
     */
    public static DeviceInfoManager getInstance() {
        if (mDeviceManager == null) {
            synchronized (DeviceInfoManager.class) {
                if (mDeviceManager == null) {
                    mDeviceManager = new DeviceInfoManager();
                }
            }
        }
        return mDeviceManager;
    }


    //更新设备缓存信息
    public static void updateCacheDeviceInfo(Context context, DeviceInfo deviceInfo) {
        // A null device writes nothing, so the entries saved earlier stay as they were.
        if (deviceInfo == null) return;

        // The user's preferences ("adminInfo"), where the login and every reader keep it.
        SharedPreferences preferences = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        // All puts go through this one editor, and apply at the end writes them together.
        SharedPreferences.Editor edit = preferences.edit();
        //增加登录id关联
        edit.putString(LAST_USE_DEVICE + AccountHelper.getUserKey(preferences), new Gson().toJson(deviceInfo));

        // Types 8, 4, 7, 6 and 5 each add their own entry; any other type only updates the
        // last-used entry. For example, type 6 writes both the last_use_device and the
        // user_washing key for the current user.
        switch (deviceInfo.Dsbtypeid) {
            case 8://充电柜
                edit.putString(USER_CHARGER + AccountHelper.getUserKey(preferences), new Gson().toJson(deviceInfo));
                break;
            case 4://浴室热水器
                edit.putString(USER_BRATHE + AccountHelper.getUserKey(preferences), new Gson().toJson(deviceInfo));
                break;
            case 7://吹风机
                edit.putString(USER_HAIR_DRIER + AccountHelper.getUserKey(preferences), new Gson().toJson(deviceInfo));
                break;
            case 6://洗衣机
                edit.putString(USER_WASHING + AccountHelper.getUserKey(preferences), new Gson().toJson(deviceInfo));
                break;
            case 5://饮水机
                edit.putString(USER_DRINK + AccountHelper.getUserKey(preferences), new Gson().toJson(deviceInfo));
                break;
        }
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // it reports no result.
        edit.apply();
    }

    //获得用户最后使用的设备信息
    public static DeviceInfo getLastUseDevice(SharedPreferences preferences) {
        // A missing key falls back to "", which gives null rather than a Gson parse.
        String deviceJsonString = preferences.getString(LAST_USE_DEVICE + AccountHelper.getUserKey(preferences), "");
        if (!TextUtils.isEmpty(deviceJsonString)) {
            return new Gson().fromJson(deviceJsonString, DeviceInfo.class);
        }
        return null;
    }

    /**
     * 根据设备类型获得绑定的设备信息
     */
    public static DeviceInfo getBindDeviceInfo(int dsbTypeId, SharedPreferences preferences) {
        DeviceInfo deviceInfo = null;
        // Only types 4 to 7 are read here. Type 8 is stored by updateCacheDeviceInfo but has no
        // case, so it returns null like any unknown type.
        switch (dsbTypeId) {
            case 4://浴室热水器
                deviceInfo = getBindBatheDeviceInfo(preferences);
                break;
            case 5://饮水机
                deviceInfo = getBindDrinkDeviceInfo(preferences);
                break;
            case 6://洗衣机
                deviceInfo = getBindWashingDeviceInfo(preferences);
                break;
            case 7://吹风机
                deviceInfo = getBindBlowerDeviceInfo(preferences);
                break;
        }
        return deviceInfo;
    }

    /**
     * Each getBind*DeviceInfo reads only its own per-type key for the current user. An absent or
     * empty value gives null; anything else is parsed by Gson.
     */
    public static DeviceInfo getBindBatheDeviceInfo(SharedPreferences preferences) {
        String batheJson = preferences.getString(USER_BRATHE + AccountHelper.getUserKey(preferences), "");
        DeviceInfo deviceInfo;
        if (TextUtils.isEmpty(batheJson))
            deviceInfo = null;
        else
            deviceInfo = new Gson().fromJson(batheJson, DeviceInfo.class);
        return deviceInfo;
    }

    public static DeviceInfo getBindBlowerDeviceInfo(SharedPreferences preferences) {
        String lastDriberDeviceStr = preferences.getString(USER_HAIR_DRIER + AccountHelper.getUserKey(preferences), "");
        if (TextUtils.isEmpty(lastDriberDeviceStr)) {
            return null;
        }
        return new Gson().fromJson(lastDriberDeviceStr, DeviceInfo.class);
    }

    public static DeviceInfo getBindDrinkDeviceInfo(SharedPreferences preferences) {
        String lastDriberDeviceStr = preferences.getString(USER_DRINK + AccountHelper.getUserKey(preferences), "");
        if (TextUtils.isEmpty(lastDriberDeviceStr)) {
            return null;
        }
        return new Gson().fromJson(lastDriberDeviceStr, DeviceInfo.class);
    }

    public static DeviceInfo getBindWashingDeviceInfo(SharedPreferences preferences) {
        String lastDriberDeviceStr = preferences.getString(USER_WASHING + AccountHelper.getUserKey(preferences), "");
        if (TextUtils.isEmpty(lastDriberDeviceStr)) {
            return null;
        }
        return new Gson().fromJson(lastDriberDeviceStr, DeviceInfo.class);
    }

    //判断是否有绑定设备
    public static boolean isBindDevice(SharedPreferences preferences) {
        // True as soon as a last-used entry exists for this user; per-type entries are not
        // checked.
        DeviceInfo deviceInfo = getLastUseDevice(preferences);
        if (deviceInfo == null) {
            return false;
        }
        return true;
    }

    //判断是否是海尔品牌设备，做数据分析用
    public static boolean isHaierDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // Only a devTypeStatus of exactly 7 counts; any other value, or a null device, gives
        // false.
        if (deviceInfo.getDevTypeStatus() == 7) {
            return true;
        }
        return false;
    }
}
