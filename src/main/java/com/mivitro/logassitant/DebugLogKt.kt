/*
 * Holds the shared logging state and its operations. Every entry goes to Bugly, but the in-memory
 * list and the live view get it only in debug mode. reportException caches one keyword-filtered
 * error, and reset posts that error to Bugly before clearing everything.
 */
@file:JvmName("DebugLogKt")

package com.mivitro.logassitant

import android.app.Activity
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import me.jessyan.autosize.AutoSizeConfig

// --- 数据缓存与内部状态 ---
internal var logEntries: MutableList<Map<BuglyLogLevel, String>>? = null
/**
 * This is set while the log view is showing and is null otherwise.
 */
internal var logView: LogViewMaker? = null
var enabled: Boolean = false
var files: MutableList<File>? = null
var logViewEnabled: Boolean = false

var exceptionInfo: ErrorLog? = null
var keywords: MutableList<String>? = null

/**
 * The text is built once on first read, so device or user data set later is not shown, and null
 * parts print as "null".
 */
val info: String by lazy {
    "（${UserDeviceHolder.device?.appn}${UserDeviceHolder.device?.appv}）${UserLogInfoHolder.logInfo?.phone} ${UserDeviceHolder.device?.model} ${UserDeviceHolder.device?.osv}"
}

// --- 核心操作方法 ---

fun reset() {
    // The post must come before exceptionInfo is cleared, or the cached error is lost.
    reportCachedException()
    logEntries?.clear()
    exceptionInfo = null
    files?.clear()
    files = null
}

// --- 关键词拦截管理 ---

fun addKeywords(words: List<String>) {
    if (keywords == null) {
        keywords = mutableListOf()
    }
    keywords?.addAll(words)
}

// --- 日志记录方法 ---

fun log(item: Any, level: BuglyLogLevel = BuglyLogLevel.debug) {
    // logEntries stays null until setDebugEnabled(true), so nothing is buffered before that.
    if (enabled) {
        val map = mapOf(level to item.toString())
        logEntries?.add(map)
        logView?.addLog(map)
    }
    when (level) {
        BuglyLogLevel.error -> BuglyLog.e("BLYLog", item.toString())
        BuglyLogLevel.warn -> BuglyLog.w("BLYLog", item.toString())
        BuglyLogLevel.info -> BuglyLog.i("BLYLog", item.toString())
        BuglyLogLevel.debug -> BuglyLog.d("BLYLog", item.toString())
    }
}

fun logError(item: Any) {
    log(item, BuglyLogLevel.error)
}

fun logDebug(item: Any) {
    log(item, BuglyLogLevel.debug)
}

fun logWarn(item: Any) {
    log(item, BuglyLogLevel.warn)
}

fun reportException(title: String, desc: Any) {
    val description = desc.toString()
    logDebug("异常日志 $title $description")
    
    // 如果描述或标题包含配置的关键词，则忽略本次缓存
    keywords?.forEach { keyword ->
        if (title.contains(keyword) || description.contains(keyword)) {
            return
        }
    }
    
    // Only the latest unfiltered exception is kept, since each call replaces the one before.
    exceptionInfo = ErrorLog(title, description)
}

// --- 内部辅助调度 ---

internal fun reportCachedException() {
    exceptionInfo?.let { error ->
        val user = UserLogInfoHolder.logInfo?.phone
        if (user != null) {
            CrashReport.setUserId(user)
        }
        // For example, title "Timeout" and desc "GET /a" give a message of info, "Timeout" and
        // "GET /a" joined by spaces.
        val message = "$info ${error.title} ${error.desc}"
        CrashReport.postCatchedException(Throwable(message))
    }
}

// --- 环境配置 ---

fun setDebugEnabled(debug: Boolean) {
    enabled = debug
    if (debug && logEntries == null) {
        logEntries = mutableListOf()
    }
    // 排除系统字体缩放
    AutoSizeConfig.getInstance().setExcludeFontScale(true)
}

// --- 日志设置 ---

fun showLog(activity: Activity?) {
    if (logEntries != null && logViewEnabled) {
        logView = LogViewMaker.show2(activity) { logView = null }
    }
}
