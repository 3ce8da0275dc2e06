/*
 * Writes a set of app and device cookies for the host of the web view's current request, then
 * flushes them so the loaded page can read them.
 */
@file:JvmName("WebCookieUtils")

package com.mivitro.control.ui.views

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import android.webkit.CookieManager
import com.mivitro.logassitant.getVersionCode
import com.mivitro.logassitant.getVersionName
import com.mivitro.logassitant.isPackageInstalled

fun MyWebView.syncCookies(context: Context){
    val isWXAppInstalled = context.isPackageInstalled("com.tencent.mm").let { if(it) "1" else "0" }
    val isQQInstalled = context.isPackageInstalled("com.tencent.mobileqq").let { if(it) "1" else "0" }
    val isShareDone = ""
    // For manufacturer "M", model "X" and release "12" this yields "M X (12)".
    val model = Build.MANUFACTURER + " "+ Build.MODEL + " (" + Build.VERSION.RELEASE + ")"

    try {
        // Both version lookups run before any cookie is set, so a NameNotFoundException from
        // either leaves every cookie unwritten.
        val version = context.getVersionName()
        val versionCode = context.getVersionCode()
        CookieManager.getInstance().let { cookieMgr ->

            cookieMgr.setAcceptCookie(true)

            val url = currentRequest?.uri?.host
            val pref = PreferenceManager.getDefaultSharedPreferences(context)
            cookieMgr.setCookie(url, "isApp=1")
            // A missing preference gives just "and_" here and an empty uuid below.
            cookieMgr.setCookie(url, "regid=and_" + pref.getString("regid", ""))
            cookieMgr.setCookie(url, "isWXInstalled=$isWXAppInstalled")
            cookieMgr.setCookie(url, "isQQInstalled=$isQQInstalled")
            cookieMgr.setCookie(url, "isShareDone=$isShareDone")
            cookieMgr.setCookie(url, "version=$versionCode")
            cookieMgr.setCookie(url, "versionString=$version")
            cookieMgr.setCookie(url, "model=$model")
            cookieMgr.setCookie(url, "mobileType=android")
            cookieMgr.setCookie(url, "uuid=" + pref.getString("uuid", ""))
            // flush writes the cookies to persistent storage now instead of waiting for the next
            // automatic sync.
            cookieMgr.flush()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

}
