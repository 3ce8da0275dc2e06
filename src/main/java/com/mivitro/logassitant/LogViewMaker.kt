/*
 * Shows a bottom-anchored dialog listing log entries, each stored as a single-entry map from level
 * to text and colored by that level. show2 creates the dialog only for a live Activity, then calls
 * buildConsole to inflate, show and wire it, and then setLogs to fill the list. setLogs either
 * reloads everything from logEntries or appends the entries it is given, and it records the filter
 * level that addLog later checks. Toolbar taps clear, scroll, hide or re-filter the list, and
 * tapping a row copies its text.
 */
package com.mivitro.logassitant

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

class LogViewMaker(context: Context) : AlertDialog(context) {

    private val logsAdapter by lazy { LogAdapter(context) }
    /**
     * findViewById only resolves once setView and show() have run in buildConsole, so nothing may
     * touch logsView before that.
     */
    private val logsView by lazy { findViewById<ListView>(R.id.listLogs)!! }
    /**
     * Null means no filter; set on every setLogs call so addLog appends only matching entries.
     */
    private var filterLevel: BuglyLogLevel? = null

    companion object {
        /**
         * Returns null, creating nothing, when the context is not an Activity or the Activity is
         * finishing or destroyed; callers keep the result to feed addLog.
         */
        fun show2(context: Context?, onDismiss: (() -> Unit)? = null): LogViewMaker? {
            val activity = context as? Activity
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return null
            }
            val console = LogViewMaker(activity)
            console.setOnDismissListener { onDismiss?.invoke() }
            // Must run before setLogs, which reads logsView.
            console.buildConsole()
            console.setLogs()
            return console
        }
    }

    fun setLogs(sender: List<Map<BuglyLogLevel, String>>? = null, type: BuglyLogLevel? = null) {
        // Passing entries appends them; passing none clears the adapter and reloads from
        // logEntries, e.g. setLogs(type = warn) leaves only the warn entries.
        val appendMode = sender != null
        filterLevel = type
        val logList = sender ?: logEntries ?: emptyList()
        val logsFiltered = if (type != null) {
            // An entry's level is its first key, so an empty map never matches a non-null type.
            logList.filter { it.keys.firstOrNull() == type }
        } else {
            logList
        }
        if (!appendMode) {
            logsAdapter.clear()
        }
        logsAdapter.addAll(logsFiltered)
        logsAdapter.notifyDataSetChanged()
        // Appends scroll smoothly to the new end, while a full reload jumps straight there.
        if (appendMode) {
            logsView.smoothScrollToPosition(logsAdapter.count)
        } else {
            logsView.setSelection(logsAdapter.count)
        }
    }

    fun addLog(log: Map<BuglyLogLevel, String>) {
        // With filter warn, an error entry is dropped; with no filter, every entry is appended.
        if (filterLevel == null || filterLevel == log.keys.firstOrNull()) {
            setLogs(listOf(log), filterLevel)
        }
    }

    private fun onToolbarClick(tag: String, sender: View) {
        // Any tag other than the four actions falls to else, which turns the loop's tag string
        // into a level and reloads the list with it.
        when (sender.tag) {
            "Clear" -> {
                reset()
                logsAdapter.clear()
                logsAdapter.notifyDataSetChanged()
            }
            "Top" -> logsView.smoothScrollToPosition(0)
            "Bottom" -> logsView.smoothScrollToPosition(logsAdapter.count)
            "Hide" -> dismiss()
            else -> setLogs(type = BuglyLogLevel.fromRawValue(tag))
        }
    }

    private fun onLogItemClick(logView: AdapterView<*>, vText: View, index: Int, id: Long) {
        // Rows come from the adapter's getView, which always yields a TextView.
        val log = vText as TextView
        context.copyToClipboard(log.text.toString())
    }

    private fun buildConsole() {
        // Screen size in pixels; the window takes the full width and 90% of the height, e.g. 2000
        // px gives 1800.
        val screen = Pair(this@LogViewMaker.context.resources.displayMetrics.widthPixels, this@LogViewMaker.context.resources.displayMetrics.heightPixels)
        val root = LayoutInflater.from(this@LogViewMaker.context).inflate(R.layout.console_list, null) as LinearLayout
        root.setPadding(0, 0, 0, navigationBarHeight(this@LogViewMaker.context))
        val height = (screen.second * 0.9).toInt()
        root.minimumHeight = height
        setView(root)
        // The dialog is shown before the list is wired because the lazy logsView lookup needs the
        // content attached.
        show()
        logsView.adapter = logsAdapter
        logsView.setOnItemClickListener { logView, vText, index, id ->
            onLogItemClick(logView, vText, index, id)
        }
        val window = window
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Position and size of the window
            window.navigationBarColor = Color.WHITE
            window.setBackgroundDrawable(null)
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.WindowAnimBottom)
            // Re-apply the current layout params
            val params = window.attributes
            window.attributes = params
            window.decorView?.setPadding(0, 0, 0, 0)
            window.setLayout(screen.first, height)
        }
        // Add click listeners for toolbar items
        val tags = listOf("All", "Log", "Info", "Warn", "Error", "Clear", "Top", "Bottom", "Hide")
        // Each of these tags must exist in the console_list layout, since the lookup result is
        // used without a null check.
        for (tag in tags) {
            val button = root.findViewWithTag<TextView>(tag)
            button.setOnClickListener { sender -> onToolbarClick(tag, sender) }
        }
    }

    /**
     * Holds the raw maps, but getItem returns only the text, so the base getView displays just the
     * message.
     */
    internal class LogAdapter(context: Context) : ArrayAdapter<Any>(context, R.layout.console_item) {
        // Items are stored as single-entry maps of level to text
        fun getLogEntry(position: Int): Map<BuglyLogLevel, String> = super.getItem(position) as? Map<BuglyLogLevel, String> ?: mapOf()
        fun getLevel(position: Int): BuglyLogLevel = getLogEntry(position).keys.firstOrNull() ?: BuglyLogLevel.debug
        fun getLogText(position: Int): String = getLogEntry(position).values.firstOrNull() ?: ""

        // Colors the text and the background layers by level
        fun applyLevelStyle(log: TextView, level: BuglyLogLevel) {
            // The row background must be a LayerDrawable whose bg and bt layers are
            // GradientDrawables, or these casts throw; every branch sets all three colors so a
            // recycled row keeps no earlier level's style.
            val bg = (log.background as LayerDrawable).findDrawableByLayerId(R.id.bg) as GradientDrawable
            val bt = (log.background as LayerDrawable).findDrawableByLayerId(R.id.bt) as GradientDrawable
            when (level) {
                BuglyLogLevel.info -> {
                    log.setTextColor(Color.BLUE)
                    bg.setColor(Color.TRANSPARENT)
                    bt.setColor(Color.parseColor("#ffe2e2e2"))
                }
                BuglyLogLevel.warn -> {
                    log.setTextColor(Color.parseColor("#ffff8000"))
                    bg.setColor(Color.parseColor("#20ffff00"))
                    bt.setColor(Color.parseColor("#ffff8000"))
                }
                BuglyLogLevel.error -> {
                    log.setTextColor(Color.parseColor("#ffc3282b"))
                    bg.setColor(Color.parseColor("#20c3282b"))
                    bt.setColor(Color.parseColor("#ffc3282b"))
                }
                else -> {
                    log.setTextColor(Color.BLACK)
                    bg.setColor(Color.TRANSPARENT)
                    bt.setColor(Color.parseColor("#ffe2e2e2"))
                }
            }
        }

        override fun getItem(position: Int): Any {
            return getLogText(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = super.getView(position, convertView, parent) as TextView
            applyLevelStyle(row, getLevel(position))
            return row
        }
    }
}
