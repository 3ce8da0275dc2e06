package com.jaltetia.zhixiaole

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.widget.AdapterView
import app.alvetix.AlvetixUtil
import com.mivitro.connected.MeterStandIn
import com.mivitro.connected.ZkBackendStandIn
import com.mivitro.control.ui.WebUI
import com.mivitro.zbar.CaptureActivity
import com.mivitro.zkpage.ZKPageType
import com.mivitro.zkpage.ui.PageUI
import com.mivitro.zkpage.user
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.WeakHashMap

/**
 * The ZK area's steps:
 * <pre>
 * serve zk PORT {seed}     the ZK backend on 127.0.0.1:PORT, seeded (users, devices by QR code, sessions)
 * meter MAC SN mp|nb|rb    a controller in Bluetooth reach, advertising to scans while the run goes on
 * page TYPE                the device page (洗澡, 饮水, 吹风, 洗衣, 干衣机) opened behind the user check
 * web URL                  a link the page's script follows, handed to the page's web view client
 * qr TEXT                  the open scanner sees a QR code holding TEXT
 * item ID N                a click on row N of the shown list with the id name ID
 * </pre>
 * After each step it prints the pages loaded, what the app sent to the pages' scripts and what a dialog (a HUD's timed
 * message) showed meanwhile.
 */
class ZkSteps : StepRunner.Steps {
    private var backend: ZkBackendStandIn? = null
    private val meters = mutableListOf<MeterStandIn>()
    private val pages = WeakHashMap<WebView, String?>()
    private val loaded = WeakHashMap<WebView, String?>()
    private val notes = mutableListOf<String>()
    private val dialogTexts = WeakHashMap<Dialog, List<String>>()
    private val shownMeanwhile = mutableListOf<Pair<Dialog, List<String>>>()
    private var watching = false

    override fun step(run: StepRunner, verb: String, rest: String): Boolean {
        val args = rest.split(Regex("\\s+"), 3)
        when (verb) {
            "serve" -> {
                if (args[0] != "zk") return false
                backend?.stop()
                backend = ZkBackendStandIn(port = args[1].toInt()).seed(JSONObject(args.getOrElse(2) { "{}" })).start()
                run.out.println("  zk backend on ${backend!!.url}")
            }
            "meter" -> {
                val zk = backend ?: throw IllegalStateException("serve zk first")
                meters.add(MeterStandIn(args[0], args[1], zk, iot = args[2] == "nb", rb = args[2] == "rb").install())
                if (meters.size == 1) advertise()
            }
            "page" -> page(run, ZKPageType.valueOf(args[0]))
            "web" -> {
                val web = (run.top() as WebUI).webView!!.webView
                if (!shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, rest)) web.loadUrl(rest)
            }
            "qr" -> (run.top() as CaptureActivity).onScanResult(rest)
            "item" -> {
                val list = run.view(args[0]) as AdapterView<*>
                val row = args[1].toInt()
                require(row < list.adapter.count) { "the list has ${list.adapter.count} rows" }
                list.performItemClick(null, row, list.adapter.getItemId(row))
            }
            else -> return false
        }
        watch()
        return true
    }

    /**
     * Opens the device page as ZKPageManager.showPage does once the user check passes: that check stays in force
     * and fails (its key and algorithm are hidden in the code), so the run begins behind it.
     */
    private fun page(run: StepRunner, type: ZKPageType) {
        val signedIn = backend?.signedIn ?: throw IllegalStateException("the backend signs in no user")
        val main = AlvetixUtil.mainActivity
        user.setData(signedIn)
        PageUI.pageDelegate = main
        main.startActivity(type.page(main))
        run.out.println("  begins behind the user check: ${type.name} for user ${signedIn["userId"]}")
    }

    /** The meters answer every running scan, every half second of the app's clock. */
    private fun advertise() {
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                meters.forEach { it.advertise() }
                handler.postDelayed(this, 500)
            }
        })
    }

    /** Notes each page loaded and each script the pages are sent, as the main thread falls idle. */
    private fun watch() {
        if (watching) return
        watching = true
        // The scanner's beep: Robolectric's media player plays any sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        (RuntimeEnvironment.getApplication() as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                (activity as? WebUI)?.webView?.webView?.let { if (it !in pages) pages[it] = null }
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        Looper.getMainLooper().queue.addIdleHandler {
            takeNotes()
            true
        }
    }

    /**
     * A page's load is noted when its URL changes, a script when its last one is another string than the one noted,
     * a dialog's texts (a HUD's message shown for its time) when they change.
     */
    private fun takeNotes() {
        for (dialog in ShadowDialog.getShownDialogs()) {
            val texts = texts(dialog)
            if (dialog.isShowing && texts.isNotEmpty() && texts != dialogTexts[dialog]) {
                dialogTexts[dialog] = texts
                shownMeanwhile.add(dialog to texts)
            }
        }
        for (web in pages.keys.toList()) {
            val url = shadowOf(web).lastLoadedUrl
            if (url != null && url != loaded[web]) {
                loaded[web] = url
                notes.add("page loads $url")
            }
            val script = shadowOf(web).lastEvaluatedJavascript
            if (script != null && script !== pages[web]) {
                pages[web] = script
                notes.add("to the page's script: $script")
            }
        }
    }

    private fun texts(dialog: Dialog) = ArrayList<String>().also { dialog.window?.decorView?.let { decor -> StepRunner.collectTexts(decor, it) } }

    override fun report(run: StepRunner) {
        takeNotes()
        // What a dialog showed since the last step and no longer shows (the dialogs shown now are in the report).
        shownMeanwhile.filter { !it.first.isShowing || texts(it.first) != it.second }
            .forEach { run.out.println("  shown meanwhile: ${it.second}") }
        shownMeanwhile.clear()
        notes.forEach { run.out.println("  $it") }
        notes.clear()
    }
}
