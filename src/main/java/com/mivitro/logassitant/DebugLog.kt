/*
 * Gives Java callers static entry points that forward to the shared top-level state and functions
 * in DebugLogKt. It also sets up Bugly with the device identity and user id, collects files, and
 * builds a floating button that opens the log view on the Activity that resumed most recently.
 */
package com.mivitro.logassitant

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import cj.b_2
import com.petterp.floatingx.assist.FxGravity
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 对外调试日志入口，
 * 通过 [logError]、[logInfo]、[logDebug]、[logWarn] 采集日志。
 */
object DebugLog {

    @JvmStatic
    fun logError(item: Any) {
        log(item, BuglyLogLevel.error)
    }

    @JvmStatic
    fun logInfo(item: Any) {
        log(item, BuglyLogLevel.info)
    }

    @JvmStatic
    fun logDebug(item: Any) {
        log(item, BuglyLogLevel.debug)
    }

    @JvmStatic
    fun logWarn(item: Any) {
        log(item, BuglyLogLevel.warn)
    }

    @JvmStatic
    fun reset() {
        com.mivitro.logassitant.reset()
    }

    @JvmStatic
    fun initBugly(context: Context, appId: String) {
        val strategy = CrashReport.UserStrategy(context)
        strategy.deviceID = getDeviceId(context)
        strategy.deviceModel = getDeviceInfo()
        // enabled is read here, so setDebugEnabled must run first for debug mode to reach Bugly.
        CrashReport.initCrashReport(context, appId, enabled, strategy)
        // This sets Bugly's log cache to 30 * 1024 = 30720 bytes.
        BuglyLog.setCache(30 * 1024)
    }

    @JvmStatic
    fun setKeywords(kw: List<String>) {
        com.mivitro.logassitant.addKeywords(kw)
    }

    @JvmStatic
    fun setUser(user: UserLogInfo) {
        UserLogInfoHolder.logInfo = user
        // The phone number serves as the Bugly user id, and reportCachedException sets it again
        // before posting.
        CrashReport.setUserId(user.phone)
    }

    @JvmStatic
    fun addFile(file: File?) {
        if (file == null) return
        // The list is created on first use, and reset sets it back to null.
        if (files == null) files = mutableListOf()
        files?.add(file)
    }

    @JvmStatic
    fun reportException(title: String, desc: String) {
        com.mivitro.logassitant.reportException(title, desc)
    }

    @JvmStatic
    fun attachWebView(webView: WebView) {
    }

    @JvmStatic
    fun logButton(context: Context?) {
        // Nothing is built when debug mode is off or no context is given.
        if (!enabled || context == null) return
        val fxCore = aj.a_2

        // 构建配置
        val defaultConfig = cj.a_2.G.a()

        // 初始化环境
        defaultConfig.O(context)
        defaultConfig.t(R.layout.float_button)

        // 设置位置：右下
        defaultConfig.s(FxGravity.RIGHT_OR_BOTTOM)

        b_2.a_2.k(defaultConfig, 0f, 300f, 0f, 10f, 5, null)

        defaultConfig.l(false)

        // 记录最近恢复的 Activity
        val currentActivity = Ref.ObjectRef<Activity?>()
        // Keeps the last resumed Activity so that a click opens the log over the screen currently
        // shown.
        defaultConfig.R(object : ej.b_2 {
            override fun onResumes(activity: Activity) {
                currentActivity.element = activity
            }
        })

        // 点击后在当前 Activity 上展示日志
        b_2.a_2.z(defaultConfig, 0L, { _ ->
            logView = LogViewMaker.show2(currentActivity.element) {
                // Clearing logView on close stops log() from feeding a dismissed view.
                logView = null
            }
        }, 1, null)
        defaultConfig.d()

        fxCore.t(defaultConfig.b())
    }
}
