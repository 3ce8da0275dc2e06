/*
 * Shared Activity helpers: a tip popup pinned to the top of the screen and held in one file-level
 * slot, blocking alert dialogs, a camera-permission flow, a server-aligned clock, hex conversion
 * and device identification. The camera flow chains them. It asks through showAlertDialog, shows
 * the tip popup, then uses findField to hook a result callback onto the Activity by reflection.
 * Next it requests the permission, and the callback either dismisses the popup through
 * getPopupWindow or hands off to scanDeniedAlert. The clock keeps two bases that initTimeBase sets
 * together and getCurrentServerTime reads.
 */
package com.mivitro.logassitant

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.reflect.Field
import java.util.UUID

/**
 * Only the most recently shown popup is kept; showing another replaces this reference without
 * dismissing the earlier one, so later dismiss calls reach only the newest.
 */
private var popupWindow: PopupWindow? = null

fun showTipPopup(activity: Activity, title: String, desc: String) {
    showPopupWindow(activity, title, desc)
}

private var serverTimeBase: Long = 0
private var elapsedRealtimeBase: Long = 0
/**
 * Initialises the bases on first use, then advances the server base by monotonic elapsed time,
 * e.g. base 1000, elapsed 500 at init and 800 now gives 1300; wall-clock changes after init do not
 * affect the result.
 */
fun getCurrentServerTime(): Long {
    if (elapsedRealtimeBase == 0L || serverTimeBase == 0L) {
        initTimeBase()
    }
    return serverTimeBase + (SystemClock.elapsedRealtime() - elapsedRealtimeBase)
}

fun getPopupWindow(): PopupWindow? {
    return popupWindow
}

fun setPopupWindow(c: PopupWindow?) {
    popupWindow = c
}

/**
 * Uses the stored server time when it is present and nonzero, otherwise the device clock; calling
 * it again rebases both values together.
 */
fun initTimeBase() {
    val t = UserLogInfoHolder.getLogInfo()?.serverTime ?: 0L
    serverTimeBase = if (t == 0L) System.currentTimeMillis() else t
    elapsedRealtimeBase = SystemClock.elapsedRealtime()
}

fun showAlertDialog(
    activity: Activity,
    title: String,
    s: String?,
    acTitle: List<String>,
    function: ((Int) -> Unit)? = null
) {
    val dialog = AlertDialog.Builder(activity).create()
    dialog.setTitle(title)
    dialog.setMessage(s)
    // acTitle must be non-empty because first() throws otherwise; the positive button is added
    // even when function is null.
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, acTitle.first()) { _, _ ->
        function?.invoke(AlertDialog.BUTTON_POSITIVE)
    }
    // A negative button appears only with a callback, exactly two titles and a non-empty second
    // title.
    if (function != null && acTitle.size == 2 && acTitle.last() != "") {
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, acTitle.last()) { _, _ ->
            function(AlertDialog.BUTTON_NEGATIVE)
        }
    }
    // Not cancelable, so the user must press a button to close it.
    dialog.setCancelable(false)
    dialog.show()
}

fun showPopupWindow(activity: Activity, title: String, desc: String) {
    val sys = LayoutInflater.from(activity).inflate(R.layout.popup_alert, null)
    val titleViews = sys.findViewById<TextView>(R.id.title)
    val descViews = sys.findViewById<TextView>(R.id.desc)

    titleViews!!.text = title
    descViews!!.text = desc

    popupWindow = PopupWindow(sys, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    popupWindow?.animationStyle = R.style.PopupTopAnim
    popupWindow?.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, 0, 0)
}

/**
 * Walks up the superclass chain because getDeclaredField sees only fields declared on that exact
 * class; returns null once the chain ends without a match.
 */
fun findField(cls: Class<in Activity>, key: String): Field? {
    try {
        val field = cls.getDeclaredField(key)
        return field
    } catch (e: Exception) {
        val superClass = cls.superclass ?: return null
        return findField(superClass, key)
    }
}

fun requestAccessForCamera(activity: Activity, handler: () -> Unit) {
    val checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
    logDebug("相机权限 checkResult=${checkResult}")

    if (checkResult == PackageManager.PERMISSION_GRANTED) {
        // 权限已申请，直接运行逻辑
        handler()
        return
    }

    showAlertDialog(
        activity,
        "需要申请相机权限",
        "用于扫描二维码来使用设备、绑定学校或绑定卡片等",
        listOf("去申请", "取消")
    ) {
        when (it) {
            DialogInterface.BUTTON_POSITIVE -> {
                // 点击使用按钮去申请权限
                showTipPopup(activity, "相机权限使用说明", "用于扫描二维码来使用设备、绑定学校或绑定卡片等")

                // The callback checks this code, so results for other requests are ignored apart
                // from dismissing the popup.
                val reqCode = 11
                fun callback(
                    requestCode: Int,
                    permissions: Array<out String>,
                    grantResults: IntArray
                ) {
                    // Empty result arrays give null here, which fails the camera check below and
                    // only dismisses the popup.
                    val permission = permissions.firstOrNull()
                    val grantResult = grantResults.firstOrNull()

                    logDebug("相机权限 grantResult=${grantResult}")

                    if (requestCode != reqCode || permission != Manifest.permission.CAMERA) {
                        // 只处理相机权限申请结果
                        getPopupWindow()?.dismiss()
                        return
                    }

                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        // False after a denial leads to the settings prompt; true only dismisses
                        // and shows a toast. scanDeniedAlert dismisses the popup itself once a
                        // button is pressed.
                        val isDenied = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                        if (!isDenied) {
                            scanDeniedAlert(activity)
                        } else {
                            getPopupWindow()?.dismiss()
                            Toast.makeText(activity, "相机权限申请失败", Toast.LENGTH_LONG).show()
                        }
                        return
                    }

                    getPopupWindow()?.dismiss()
                    handler()
                }

                // If no class declares the field, or reflection throws, no callback is installed
                // and the request below still goes out.
                try {
                    // 注册申请权限回调函数
                    @Suppress("UNCHECKED_CAST")
                    val field = findField(activity.javaClass as Class<in Activity>, "requestPermissionsResultCallback")
                    field?.isAccessible = true
                    field?.set(activity, ActivityCompat.OnRequestPermissionsResultCallback(::callback))
                } catch (e: Exception) {
                    logDebug("e=${e}")
                }

                // 申请相机权限
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), reqCode)
            }
        }
    }
}

fun scanDeniedAlert(activity: Activity) {
    showAlertDialog(
        activity,
        "相机权限未允许",
        "请在设置打开相机权限，以保证扫码正常使用",
        listOf("设置", "取消")
    ) {
        // Runs for either button, so the tip popup closes whatever the user chooses.
        getPopupWindow()?.dismiss()

        when (it) {
            DialogInterface.BUTTON_POSITIVE -> {
                val intent = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // Targets this app's own details page, where the permission can be switched
                    // on.
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
            }
        }
    }
}

fun hexToLong(hex: String): Long {
    // Throws NumberFormatException on non-hex text or on values above Long.MAX_VALUE.
    return java.lang.Long.parseLong(hex, 16)
}

fun longToHex(l: Long): String {
    // Negative inputs come out in two's-complement form, e.g. -1 gives sixteen f digits, which
    // hexToLong rejects; round trips hold only for non-negative values.
    return java.lang.Long.toHexString(l)
}

fun getDeviceInfo(): String {
    return "${Build.MANUFACTURER} ${Build.MODEL} (${Build.VERSION.RELEASE})"
}

fun getDeviceId(context: Context): String {
    val key = "${context.packageName}.device.id"
    val preference = PreferenceManager.getDefaultSharedPreferences(context)
    val oldId = preference.getString(key, "")
    // Returns the stored id once one exists, so later calls skip generation.
    if (!TextUtils.isEmpty(oldId)) return oldId!!

    // Each field adds the last digit of its length, e.g. a BOARD of length 12 adds 2, giving a
    // 15-character string.
    val s1 = "35" +
            Build.BOARD.length % 10 + Build.BRAND.length % 10 +
            Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
            Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
            Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
            Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
            Build.TAGS.length % 10 + Build.TYPE.length % 10 +
            Build.USER.length % 10

    val s3 = context.packageName.hashCode().toLong()
    // The id is derived only from build fields and the package name, so the same build yields the
    // same id even if the stored value is lost.
    return UUID(s1.hashCode().toLong(), s3).toString().also {
        preference.edit().putString(key, it).apply()
    }
}

fun navigationBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the resource is absent, which yields a height of 0.
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
