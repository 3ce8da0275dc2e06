/*
 * Extension functions that let WebUI page loads call native code. shouldStartLoad inspects each
 * request. URLs starting with objc are parsed by fucNameAndParams into a name and path segments,
 * then dispatched through webCallNative to perform. An http request for a new route is first
 * offered to a method named after that route, then to shouldPushWebUI, whose answer decides
 * between pushing a new browser screen, cancelling, or loading in place. Other helpers show alerts
 * described by JSON, set a bar button, reload tab or stack pages, and keep switchDivId in the
 * arguments bundle.
 */
@file:JvmName("WebUIJsi")

package com.mivitro.control.ui

import android.net.Uri
import com.mivitro.control.ui.utils.UIAlertAction
import com.mivitro.control.ui.utils.UIAlertController
import com.mivitro.control.ui.views.MyWebView
import com.mivitro.control.ui.views.UIBarButtonItem
import com.mivitro.control.ui.views.URLRequest
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.urlDecode
import org.json.JSONObject
import update.ApkUpdateDialog

/**
 * The JvmName above names this file's class WebUI's name plus Jsi, so this resolves to the file
 * itself.
 */
val webJsi: Class<*> = Class.forName(WebUI::class.java.name + "Jsi")

fun WebUI.fashionUp(forceUpdate: String?, text1: String?, text2: String?, text3: String?) {
    activity?.runOnUiThread {
        try {
            val context by WeakReferenceDelegate(activity)
            // Only the exact string "true" forces the update; null or any other value does not.
            ApkUpdateDialog(context).showUpdateDialog(
                forceUpdate == "true",
                text1,
                text2,
                text3
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * 函数名取法 : scheme://functionName/param1/param2
 */
fun WebUI.fucNameAndParams(request: URLRequest?): FucParams? {
    val uri = request?.uri?.toString() ?: ""
    // Only the prefix is checked, so any scheme beginning with objc passes.
    if (uri.startsWith("objc").not()) return null
    val urlArray = uri.split("://")
    // A URI without "://" yields null.
    if (urlArray.size <= 1) return null
    val arrayN1 = urlArray[1].split("/")
    val funName = arrayN1[0]
    val params: MutableList<String> = ArrayList()
    for (name in arrayN1.drop(1)) {
        params.add(name)
    }
    val name = funName.substringBefore(":")
    return FucParams(name, params)
}

fun WebUI.SwitchDiv(param: String) {
    setSwitchDivId(param)
}

/**
 * 设置
 */
fun WebUI.setSwitchDivId(value: String?) {

    arguments?.putString("switchDivId", value)
}

/**
 * Reads the value saved by setSwitchDivId; null when there are no arguments or nothing was stored.
 */
val WebUI.switchDivId get() = arguments?.getString("switchDivId")

/**
 * 如果当前TabBarController 且 指定index 存在且 viewController为 WebUI则reload
 */
fun WebUI.reloadIndex(param: String) {
    // A non-numeric param does nothing.
    val index = param.toIntOrNull() ?: return
    WebUIState.currentController?.apply {
        if (this is UITabBarController) {
            val controller = this.viewController(index)
            if (controller is WebUI) {
                controller.reload()
            }
        } else {
            // On a plain navigation stack the index is bounds-checked and only a WebUI at that
            // position reloads.
            val controllers = this.navController?.viewControllers ?: return
            if (index >= 0 && index < controllers.size && controllers[index] is WebUI) {
                (controllers[index] as WebUI).reload()
            }
        }
    }
}

fun WebUI.loadLastPage(request: URLRequest): Boolean {
    uis?.apply {
        // If the page just below the top is a WebUI already on the requested route, it is returned
        // to instead of loading again. For example, with [A, B] and A on that route, B is popped
        // and A reloads.
        if (size > 1 && this[size - 2] is WebUI) {
            val lastWebUI = this[size - 2] as WebUI
            val lastRequest = lastWebUI.webView?.currentRequest
            if (lastRequest?.route == request.route) {
                pop()
                lastWebUI.reload()
                return true
            }
        }
    }
    return false
}

fun WebUI.loadTabPage(tabs: List<String>, request: URLRequest): Boolean {
    // The route's position in tabs is the tab index; the stack is popped to root before switching,
    // and a route not in tabs returns false.
    val count = tabs.indexOf(request.route)
    if (count >= 0) {
        popToRoot()
        selectTab(count)
        reloadTabs()
        return true
    }
    return false
}

fun WebUI.perform(sel: String?, request: URLRequest, param: String? = null): Boolean {
    // True only when sel is non-null and performAnswer yields a non-null result.
    return if (sel != null) performAnswer(sel, request, param) != null else false
}

fun WebUI.performAnswer(sel: String, request: URLRequest, param: String? = null): Any? {
    // param is forwarded only when present, so the call otherwise carries the request alone.
    return if (param != null) perform(sel, request, param)
    else perform(sel, request)
}

/**
 * 拦截WebView加载请求
 */
fun WebUI.shouldStartLoad(webView: MyWebView, request: URLRequest): Boolean {
    // A true result lets the web view load the request; false cancels it.
    val uri = request.uri ?: Uri.EMPTY
    val scheme = uri.scheme ?: ""
    val webRequest = webView.currentRequest
    logDebug("request = $uri")
    val reqName = request.route
    val nowName = webRequest?.route
    logDebug("reqName = " + reqName)
    logDebug("nowName = " + (nowName ?: ""))
    activity?.apply {
        // No loading is allowed once the activity is finishing.
        if (isFinishing) return false
        val commandParams = fucNameAndParams(request)
        // A parsed command runs natively and then falls to the final false, so the URL itself is
        // never loaded.
        if (commandParams != null) {
            webCallNative(commandParams.name, commandParams.params)
        } else {
            // Only http(s) requests that change route are intercepted; reloading the current route
            // loads normally.
            if (scheme.startsWith("http") && reqName != nowName) {
                // A method named after the route that returns non-null takes over the navigation.
                if (performAnswer(reqName, request) != null) {
                    logDebug("perform $uri")
                    return false
                }
                // Any answer other than doIt or stop, or a null one, falls through to a normal
                // load.
                val answer = performAnswer("shouldPushWebUI", request) as? String
                if (answer != null) {
                    if (answer == PushAnswers.doIt()) {
                        logDebug("shouldPushWebUI DoIt $uri")
                        pushBrowserUI {
                            it.putExtra("loadRequest", request)
                        }
                        return false
                    } else if (answer == PushAnswers.stop()) {
                        logDebug("shouldPushWebUI Stop $uri")
                        return false
                    }
                }
            } else if (!scheme.startsWith("http") && webOpen(uri)) {
                return false
            }
            return true
        }
    }
    // Reached when there is no activity or after a native command.
    return false
}

fun WebUI.addBarButton(title: String, url: String) {
    val navBar = navBar ?: return
    // Replaces any existing right button; without a navBar nothing happens.
    navBar.rightBarButtonItem = UIBarButtonItem(title) {
        loadUrl(url)
    }
}

fun WebUI.showAlert(param: String) {
    logDebug("showAlert param=$param")
    try {
        // title and msg are read with get, so a missing key throws and no alert is shown; the
        // optional keys below use opt and become null when absent or not strings.
        val jsonObject = JSONObject(param)
        val title = jsonObject.get("title") as? String
        val msg = jsonObject.get("msg") as? String

        val alertController = UIAlertController(title, msg, UIAlertController.Style.alert)

        val button2 = jsonObject.opt("button2") as? String
        val url2 = jsonObject.opt("url2") as? String
        // button2 is added before button1, and only button1 has the cancel style.
        if (button2 != null) alertController.addAction(UIAlertAction(button2, UIAlertAction.Style.default) {
            if (url2 != null) {
                loadUrl(url2)
            }
        })

        val button1 = jsonObject.opt("button1") as? String
        val url1 = jsonObject.opt("url1") as? String
        if (button1 != null) alertController.addAction(UIAlertAction(button1, UIAlertAction.Style.cancel) {
            if (url1 != null) {
                loadUrl(url1)
            }
        })

        present(alertController)
    } catch (e: Exception) {
        logDebug("showAlert e=$e")
    }
}

fun WebUI.webCallNative(name: String, params: List<String>) {
    // Up to four segments are URL-decoded and passed separately, so ["a%20b"] becomes
    // perform(name, "a b"); five or more go through as the raw list without decoding.
    when {
        params.isEmpty() -> perform(name)
        params.size == 1 -> perform(name, params[0].urlDecode())
        params.size == 2 -> perform(name, params[0].urlDecode(), params[1].urlDecode())
        params.size == 3 -> perform(
            name,
            params[0].urlDecode(),
            params[1].urlDecode(),
            params[2].urlDecode()
        )
        params.size == 4 -> perform(
            name,
            params[0].urlDecode(),
            params[1].urlDecode(),
            params[2].urlDecode(),
            params[3].urlDecode()
        )
        else -> perform(name, params)
    }
}
