/*
 * Browser page shown when an operation ends: it builds the web result URL from Intent extras,
 * loads it, and fills an ad slot. The ad comes from the static pageDelegate, which must be set
 * before the page starts and is cleared in onDestroy. The ad may arrive before or after the page
 * loads, so setPageAds stores it and webViewDidFinishLoad calls it again to push the stored ad
 * into the page through showAds.
 */
package com.mivitro.zkpage.ui

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.mivitro.control.ui.BrowserUI
import com.mivitro.control.ui.views.MyWebView
import com.mivitro.control.ui.views.URLRequest
import com.mivitro.logassitant.R
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.visibility
import com.mivitro.zkpage.HttpsWeb
import com.mivitro.zkpage.PageAds
import com.mivitro.zkpage.ZKPageDelegate
import com.mivitro.zkpage.ZKPageType
import java.net.URLEncoder
import kotlin.jvm.JvmStatic

class BillUI : BrowserUI() {

    companion object {

        /**
         * Static, so one delegate is shared by every instance; onDestroy sets it to null.
         */
        @JvmStatic
        internal var pageDelegate: ZKPageDelegate? = null
    }

    private var pageAds: PageAds? = null
    private val time by lazy { intent.getStringExtra("time") }
    private val money by lazy { intent.getFloatExtra("money", 0.0f) }
    private val withhold by lazy { intent.getFloatExtra("withhold", 0.0f) }
    private val balance by lazy { intent.getFloatExtra("balance", 0.0f) }
    /**
     * Throws if the extra is missing, because the cast is to a non-null type.
     */
    private val pageType by lazy { intent.getSerializableExtra("pageType") as ZKPageType }

    /**
     * With no argument, sends the stored ad again; a new ad replaces the stored one.
     */
    private fun setPageAds(ads: PageAds? = null) {
        val current = ads ?: pageAds
        pageAds = current
        current?.let {
            // img is placed inside a single-quoted JavaScript string literal.
            this.evaluateJavaScript("showAds('${it.img}')")
        }
    }

    fun clickAds() {
        pageAds?.let {
            pageDelegate?.onZKPageClickAds(it)
        }
    }

    override fun finish() {
        this.dismiss(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // time is URL-encoded; the amounts are appended as Float text, so 2.5 gives money=2.5, and
        // a missing extra gives 0.0.
        var urlString = HttpsWeb + "/#/operationEnd?type=${pageType.path}&time=${URLEncoder.encode(time)}&money=$money&withhold=$withhold&balance=$balance"

        logDebug("urlString=$urlString")

        val uri = Uri.parse(urlString)
        uri?.let {
            // loadRequest is set before super.onCreate runs; if parsing yields null, the page
            // finishes.
            this.loadRequest = URLRequest(it)
        }?:run{
            finish()
        }

        super.onCreate(savedInstanceState)

        // Hides the right-side label, sets its text and makes it close the page.
        findViewById<TextView?>(R.id.tvRight)?.apply {
            visibility(false)
            text = "关闭"
            setOnClickListener {
                finish()
            }
        }

        // Requests the ad for the finished position; the callback stores it and tries to show it.
        pageDelegate?.onZKPageReadAds(pageType.pos(true)) {
            setPageAds(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pageDelegate = null
    }

    override fun webViewDidFinishLoad(webView: MyWebView) {
        super.webViewDidFinishLoad(webView)

        // Pushes any ad that arrived before the page finished loading.
        setPageAds()
    }
}
