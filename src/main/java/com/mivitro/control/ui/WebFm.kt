package com.mivitro.control.ui

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface

open class WebFm : BaseFm(), WebUI {

    // Both BaseFm and WebUI declare onCreate, so each one is called explicitly
    override fun onCreate(savedInstanceState: Bundle?) {
        super<WebUI>.onCreate(savedInstanceState)
        super<BaseFm>.onCreate(savedInstanceState)
    }

    // Both BaseFm and WebUI declare onViewCreated, so each one is called explicitly
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<WebUI>.onViewCreated(view, savedInstanceState)
        super<BaseFm>.onViewCreated(view, savedInstanceState)
    }

    @JavascriptInterface
    override fun onPaySuccess() {
        super.onPaySuccess()
    }
}
