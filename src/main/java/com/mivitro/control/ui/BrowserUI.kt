/*
 * Hosts a web view through the WebUI interface and lets its page call into the activity. Script
 * calls for scanning, logout, payment success and finishing are handed to the UI thread.
 * Image-picker results go back to whichever file-chooser callback the web view holds. Back presses
 * step through web history before the screen closes, while pop always closes it. onCreate runs
 * BaseUI setup before WebUI setup and only then reads the web view's URL.
 */
package com.mivitro.control.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.mivitro.logassitant.pathLast
import com.mivitro.logassitant.showAlertDialog
import update.StatusBarUtil

@SuppressLint("Registered")
open class BrowserUI : BaseUI(), WebUI {

    var addBarButtonUrl: String? = null
    var hasRightItems: Boolean = false
    open var isLoadingInWindow: Boolean = false
    private var refreshControl: View? = null
    var switchDivId: String = ""
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts. A canceled pick or missing data yields a null Uri, which still reaches the
     * pending callback so the page is not left waiting.
     */
    private val chooser: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        var resultUri: Uri? = null
        val data: Intent? = result.data
        val resultCode: Int = result.resultCode
        if (data != null && resultCode == Activity.RESULT_OK) {
            resultUri = data.data
        }
        // The single-Uri callback takes priority over the array form, and each is cleared after
        // use so a later pick cannot reuse it.
        if (webView?.filePathCallback != null) {
            webView?.filePathCallback!!.onReceiveValue(resultUri)
            webView?.filePathCallback = null
        } else if (webView?.filePathCallbacks != null) {
            var uris: Array<Uri>? = null
            // A null Uri is passed on as a null array, not as an empty one.
            if (resultUri != null) uris = arrayOf(resultUri)
            webView?.filePathCallbacks!!.onReceiveValue(uris)
            webView?.filePathCallbacks = null
        }
    }

    fun choose() {
        var intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        chooser.launch(Intent.createChooser(intent, "选取图片"))
    }

    @JavascriptInterface
    fun scanQRCode() {
        // JavascriptInterface methods are called off the main thread, so UI work is posted with
        // runOnUiThread.
        runOnUiThread { perform("scan") }
    }

    @JavascriptInterface
    fun appLogout() {
        runOnUiThread {
            showAlertDialog(this,"提示", "登录已失效，请重新登陆", listOf("知道了"))
                {finish()}
        }
    }

    @JavascriptInterface
    override fun onPaySuccess() {
        super<WebUI>.onPaySuccess()
    }

    @JavascriptInterface
    override fun finish() {
        // Script may call finish from a background thread, so the real finish is posted to the UI
        // thread.
        runOnUiThread { super.finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseUI>.onCreate(savedInstanceState)
        super<WebUI>.onCreate(savedInstanceState)
        val u = webView?.url
        // l holds the last path segment of the current URL, or null when there is no web view or
        // no URL yet.
        val l = if ((webView == null) || (u == null)) null else
            u.pathLast
        // The repair page keeps only a status-bar-high, invisible nav bar.
        when (l) {
            "lxt_pro_repair" -> navBar?.layoutParams.apply {
                this?.height = StatusBarUtil.statusBarHeight(this@BrowserUI)
                navBar?.layoutParams = this
                navBar?.visibility = View.INVISIBLE
            }
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<WebUI>.onViewCreated(view, savedInstanceState)
    }

    override fun viewDidAppear(animated: Boolean) {
        super<WebUI>.viewDidAppear(animated)
    }

    override fun pop() {
        // Calls the base back handler directly, skipping the web-history check in onBackPressed
        // below.
        super.onBackPressed()
    }

    override fun onBackPressed() {
        val w = webView
        // With history A → B showing B, back returns to A; on A, or with no web view, the screen
        // closes.
        if (w == null || !w.canGoBack) {
            super.onBackPressed()
        } else {
            webView?.goBack2()
        }
    }
}
