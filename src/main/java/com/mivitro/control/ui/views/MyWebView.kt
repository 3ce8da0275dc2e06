/*
 * Wraps a WebView inside a pull-to-refresh layout and reports page events to an optional delegate.
 * The constructor runs setupView, which creates and configures the WebView, its page client and
 * its chrome client, then adds it to fill the layout. Loads go through loadRequest, which records
 * the request. Navigation decisions, page start and finish, and main-frame errors are passed to
 * the delegate. File chooser callbacks are kept in the two public callback fields while the
 * BrowserUI context is asked to choose.
 */
package com.mivitro.control.ui.views

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivitro.control.ui.BrowserUI
import com.mivitro.logassitant.DebugLog
import com.mivitro.logassitant.R

class MyWebView : SwipeRefreshLayout {

    /**
     * Single-Uri callback from the openFileChooser overloads; filePathCallbacks holds the array
     * callback from onShowFileChooser. Each new chooser request overwrites the stored one.
     */
    var filePathCallback: ValueCallback<Uri>? = null
    var filePathCallbacks: ValueCallback<Array<Uri>>? = null
    internal var delegate: MyWebViewDelegate? = null
    internal lateinit var webView : WebView
    /**
     * loadRequest sets both of these to the request it loads.
     */
    internal var originRequest: URLRequest? = null
    internal var currentRequest: URLRequest? = null

    constructor(context: Context) : this(context, null)

    /**
     * Both constructors end here, so setupView runs once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupView(context)
    }

    fun setupView(context: Context) {
        setColorSchemeResources(R.color.MAIN_COLOR)
        // configureWebView must run before addView, because it is what assigns the lateinit
        // webView.
        configureWebView(context)
        addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun configureWebView(context: Context) {
        webView = WebView(context)
        // Enables JavaScript, DOM storage, databases, geolocation and script-opened windows. Text
        // zoom is fixed at 100% so system font scaling does not resize page text.
        webView.settings.apply {
            @Suppress("SpellCheckingInspection")
            val userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 12_5_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148"
            userAgentString = userAgent
            cacheMode = WebSettings.LOAD_DEFAULT

            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = true

            domStorageEnabled = true
            databaseEnabled = true
            setGeolocationEnabled(true)
            setJavaScriptCanOpenWindowsAutomatically(true)
            setTextZoom(100)
        }

        webView.webViewClient = object: WebViewClient() {

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Only main-frame failures go to the delegate, so a failed image or script does
                // not fail the whole page. The refresh spinner stops on any error.
                if (request.isForMainFrame) {
                    delegate?.webViewDidFailLoad(this@MyWebView, NSError(error.description.toString(), error.errorCode))
                }
                isRefreshing = false
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                delegate?.webViewDidStartLoad(this@MyWebView)
            }

            override fun onPageFinished(view: WebView, url: String) {
                delegate?.webViewDidFinishLoad(this@MyWebView)
            }

            override fun shouldOverrideUrlLoading(view: WebView, urlPath: String): Boolean {
                // The delegate decides whether to load, and its answer is inverted because
                // returning true here cancels the load. With no delegate, null becomes true and
                // then false, so the WebView loads the URL itself. A delegate returning false
                // yields true and blocks the navigation.
                return !(delegate?.webViewShouldStartLoad(this@MyWebView, URLRequest(urlPath)) ?: true);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {

            private fun chooseFile() {
                // The chooser opens only when the view's context is a BrowserUI. Otherwise the
                // stored callback stays in place and nothing is shown.
                val context = context as? BrowserUI
                context?.choose();
            }

            private fun setFilePathAndChoose(filePathCallback: ValueCallback<Uri>) {
                this@MyWebView.filePathCallback = filePathCallback
                chooseFile()
            }

            @Suppress("unused")
            fun openFileChooser(filePathCallback: ValueCallback<Uri>) {
                setFilePathAndChoose(filePathCallback)
            }

            @Suppress("unused")
            fun openFileChooser(filePathCallback: ValueCallback<Uri>, acceptType: String?) {
                setFilePathAndChoose(filePathCallback)
            }

            @Suppress("unused")
            override fun openFileChooser(filePathCallback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                setFilePathAndChoose(filePathCallback)
            }

            override fun onReceivedTitle(view: WebView, title: String) {

            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Runs on every progress update, so attachWebView is called many times during one
                // page load.
                DebugLog.attachWebView(webView)
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Shows the origin as the message. OK grants access, while Cancel or dismissing
                // the dialog denies it. Retain is false, so the choice is not remembered.
                AlertDialog.Builder(context)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
                    .setOnCancelListener { callback.invoke(origin, false, false) }
                    .show()
            }

            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                // Returning true tells the WebView that this code will deliver the chosen files
                // through the stored callback.
                this@MyWebView.filePathCallbacks = filePathCallback
                chooseFile()
                return true
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                consoleMessage.run {
                    // Forwards to the three-argument overload; returning false leaves the
                    // WebView's own console handling in place.
                    onConsoleMessage(message(), lineNumber(), sourceId())
                }
                return false
            }
        }
        // Pull-to-refresh is only allowed while the page is scrolled to the top
        webView.setOnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            isEnabled = webView.scrollY == 0
        }
        // Exposes the context object to page scripts under the name Home.
        webView.addJavascriptInterface(context, "Home")
    }

    fun loadRequest(request: URLRequest) {
        originRequest = request
        currentRequest = request

        // Cookies are synced using the view's context before the URL is loaded.
        syncCookies(context)

        webView.loadUrl(request.uri.toString())
    }

    internal val canGoBack : Boolean get() { return webView.canGoBack() }

    fun goBack2() { webView.goBack() }

    fun reload2() {
        webView.reload()
    }

    internal val settings: WebSettings get() = webView.settings

    fun evaluateJavascript2(javaScriptString: String) {
        // Posting queues the script on the UI thread, so this may be called from any thread. The
        // result callback is null, so any return value is dropped.
        post {
            evaluateJavascript(this, javaScriptString)
        }
    }

    private fun evaluateJavascript(myWebView: MyWebView, javaScriptString: String) {
        myWebView.webView.evaluateJavascript(javaScriptString, null)
    }

    internal val title: String? get() = webView.title

    /**
     * Null when the WebView reports no URL.
     */
    internal val url: Uri? get() = webView.url?.let { Uri.parse(it) }

    fun disableRefresh() {
        // Turns off the pull-to-refresh gesture by disabling the layout.
        isEnabled = false
    }
}
