/*
 * Lets a screen host a web page: it finds a MyWebView by id, offers loading helpers, drives the
 * loading indicators and answers the callbacks the web view reports to as its delegate. The
 * current request and a pending-reload flag are kept in the screen's arguments bundle. load stores
 * the request there, and onViewCreated replays it once the view exists. reload either runs at once
 * or, while the UI is hidden, sets the flag that viewDidAppear consumes. A failed load first
 * retries from cache only, then shows an alert offering retry or cancel.
 */
package com.mivitro.control.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.TextView
import com.mivitro.control.ui.utils.UIAlertAction
import com.mivitro.control.ui.utils.UIAlertController
import com.mivitro.control.ui.views.LoadingView
import com.mivitro.control.ui.views.MyWebView
import com.mivitro.control.ui.views.MyWebViewDelegate
import com.mivitro.control.ui.views.NSError
import com.mivitro.control.ui.views.URLRequest
import com.mivitro.logassitant.R
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.hasPrefix
import com.mivitro.logassitant.isGone
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.visibility

interface WebUI : MyWebViewDelegate, UIViewController {
    val webView: MyWebView?
        get() = findViewById(R.id.webView)

    fun load(url: Uri) {
        load(URLRequest(url))
    }

    /**
     * Storing the request before loading lets onViewCreated and reload reuse it later, and
     * resetting to LOAD_DEFAULT clears any cache-only mode left by an earlier failure.
     */
    fun load(request: URLRequest) {
        logDebug("load request = ${request.uri}")
        loadRequest = request
        webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        webView?.loadRequest(request)
    }

    /**
     * Unlike load, this first asks shouldStartLoad; a missing web view makes webView!! throw, and
     * that or a failing URLRequest is only logged, so nothing loads.
     */
    fun loadUrl(url: String) {
        try {
            val request = URLRequest(url)
            if (shouldStartLoad(webView!!, request)) {
                load(request)
            }
        } catch (e: Exception) {
            logDebug("e=$e")
        }
    }

    fun load(urlString: String) {
        val uri = Uri.parse(urlString)
        if (uri != null) {
            load(uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, and every view getter below looks its id up in
        // this layout on each access.
        setContentView(R.layout.control_ui_web)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView?.setOnRefreshListener {
            reload()
        }
        webView?.delegate = this
        // Replays the stored request on a new view, so a recreated screen shows the same page
        // again.
        if (loadRequest != null) {
            webView?.loadRequest(loadRequest!!)
        }
    }

    fun reload() {
        // When the UI is hidden, the reload is deferred by setting reloadIfNeed, which
        // viewDidAppear checks and clears.
        if (isUiVisible) {
            logDebug("reload ${javaClass.simpleName} ${loadRequest?.uri}")
            webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
            webView?.reload2()
        } else {
            logDebug("reloadIfNeed ${javaClass.simpleName} ${loadRequest?.uri}")
            reloadIfNeed = true
        }
    }

    fun setTopTips(s: String?) {
        topTips?.visibility = if (s != null) View.VISIBLE else View.GONE
        topTips?.text = s
    }

    private val topTips: TextView? get() = findViewById<TextView>(R.id.topTips)

    val refreshTipLabel: TextView? get() = findViewById<TextView>(R.id.refreshTipLabel)

    val loadingView: LoadingView? get() = findViewById<LoadingView>(R.id.loadingView)

    fun showLoading() {
        refreshTipLabel?.visibility(true)
        // visibility(false) is applied only while loadingView is gone, and hideLoading applies
        // visibility(true), so the two calls set opposite states.
        if (loadingView?.isGone == true) {
            loadingView?.visibility(false)
        }
    }

    fun hideLoading() {
        webView?.setRefreshing(false)
        loadingView?.visibility(true)
    }

    override fun viewDidAppear(animated: Boolean) {
        super.viewDidAppear(animated)
        if (reloadIfNeed) {
            reload()
            reloadIfNeed = false
        }
    }

    /**
     * If arguments is null, the setter does nothing and the getter returns null, so no request is
     * remembered.
     */
    var loadRequest: URLRequest?
        get() = arguments?.getParcelable<URLRequest>("loadRequest")
        set(value) {
            arguments?.putParcelable("loadRequest", value)
        }

    var reloadIfNeed: Boolean
        get() = arguments?.getBoolean("reloadIfNeed") ?: false
        set(value) {
            arguments?.putBoolean("reloadIfNeed", value)
        }

    /**
     * Returns true once an app accepts the ACTION_VIEW intent, even with no web view. It returns
     * false if no app can open it or an exception is thrown.
     */
    fun webOpen(uri: Uri): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (canOpen(intent)) {
                open(intent)
                val webView = webView ?: return true
                // Step back in the web history shortly after handing the link off
                if (webView.canGoBack) {
                    delay(1.0) {
                        webView.goBack2()
                    }
                }
                return true
            }
        } catch (e: Exception) {
            logDebug("e=$e")
        }
        return false
    }

    override fun webViewDidStartLoad(webView: MyWebView) {
        showLoading()
    }

    override fun webViewDidFinishLoad(webView: MyWebView) {
        // A null title compares as null, not false, so the nav bar title is set only for a
        // non-null title not starting with "http".
        if (webView.title?.hasPrefix("http") == false) {
            navBar?.setTitle(webView.title)
        }
        hideLoading()
    }

    override fun webViewDidFailLoad(webView: MyWebView, error: NSError) {
        hideLoading()
        // For code -1 the local error page is loaded and the alert below is still shown.
        if (error.code == -1) {
            webView.loadRequest(URLRequest("file:///android_asset/Error.html"))
        } else {
            // First failure: retry from the cache only before asking the user
            if (webView.settings.cacheMode != WebSettings.LOAD_CACHE_ONLY) {
                webView.settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
                webView.reload2()
                return
            }
        }
        present(
            UIAlertController(error.localizedMessage, null, UIAlertController.Style.alert).apply {
                addAction(UIAlertAction("重试", UIAlertAction.Style.default) {
                    reload()
                })
                addAction(UIAlertAction("取消", UIAlertAction.Style.cancel) {
                    webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
                    hideLoading()
                })
            }
        )
    }

    /**
     * Uses the same shouldStartLoad check that loadUrl applies before loading.
     */
    override fun webViewShouldStartLoad(webView: MyWebView, request: URLRequest): Boolean {
        return shouldStartLoad(webView, request)
    }

    // js调用
    @JavascriptInterface
    fun onPaySuccess() {

    }

    fun evaluateJavaScript(javaScriptString: String) {
        webView?.evaluateJavascript2(javaScriptString)
    }
}
