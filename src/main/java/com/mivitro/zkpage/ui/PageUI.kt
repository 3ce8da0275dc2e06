/*
 * Runs a web page for one ZK device type and links it to a connected-device manager. Native state
 * reaches the page by calling its JavaScript functions (wallet, connect, showAds, openResult,
 * closeResult) through evaluateJavaScript. The activity keeps balance and withhold amounts, and
 * isPayEnough checks them before opening or scanning. reqWallet refreshes those amounts and
 * setWallet pushes them to the page. When the page finishes loading, the wallet, device and ads
 * state are sent again, so values set before the load still reach the page.
 */
package com.mivitro.zkpage.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.TextView

import com.mivitro.connected.ConnectedManager
import com.mivitro.connected.DependenciesDelegate
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Presentation.MessageUtils
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.connected.impl.BleManager
import com.mivitro.connected.impl.ScanHandler
import com.mivitro.connected.impl.zk.clearAll
import com.mivitro.connected.impl.zk.name
import com.mivitro.connected.impl.zk.typeId
import com.mivitro.connected.impl.zk.pickCommon
import com.mivitro.connected.impl.zk.scanCommon
import com.mivitro.connected.impl.zk.switchCommon
import com.mivitro.control.ui.BrowserUI
import com.mivitro.control.ui.UIStatusBarStyle
import com.mivitro.control.ui.utils.UIAlertAction
import com.mivitro.control.ui.utils.UIAlertController
import com.mivitro.control.ui.views.MyWebView
import com.mivitro.control.ui.views.URLRequest
import com.mivitro.logassitant.DebugLog
import com.mivitro.logassitant.R
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.listToJson
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.mapToJson
import com.mivitro.logassitant.parseJsonObject
import com.mivitro.logassitant.runCallback
import com.mivitro.logassitant.visibility
import com.mivitro.zkpage.Http
import com.mivitro.zkpage.PageAds
import com.mivitro.zkpage.HttpsWeb
import com.mivitro.zkpage.ZKPageDelegate
import com.mivitro.zkpage.ZKPageManager
import com.mivitro.zkpage.ZKPageType
import com.mivitro.zkpage.ZKPayType
import com.mivitro.zkpage.user

import org.json.JSONObject

import kotlin.jvm.JvmStatic

open class PageUI : BrowserUI(), DependenciesDelegate {

    companion object {
        @JvmStatic
        internal var pageDelegate: ZKPageDelegate? = null
    }

    private val user = com.mivitro.zkpage.user

    /**
     * Starts at 0, so isPayEnough stays false until a card balance or wallet response arrives.
     */
    internal var balance: Float = 0f

    private var pageAds: PageAds? = null

    /**
     * Falls back to ZKPageType.洗澡 when the extra is missing or is not a ZKPageType.
     */
    internal val pageType: ZKPageType by lazy {
        val extra = intent.getSerializableExtra("pageType") as? ZKPageType
        extra ?: ZKPageType.洗澡
    }

    internal val color: Int by lazy { intent.getIntExtra("color", 0) }

    /**
     * Only the last entry is used, through withhold; for [1, 2.5] the withhold is 2.5.
     */
    internal var withholds: List<Number> = listOf(0f)

    internal val device: Device by lazy { com.mivitro.connected.impl.zk.Device(pageType.deviceType) }

    internal val manager: ConnectedManager by lazy { ConnectedManager.createForDevice(this, device) }

    /**
     * Preference key that holds the saved device JSON for this page type; setDevice reads and
     * writes it.
     */
    internal val deviceKey: String by lazy { "ZKDeviceKey${pageType.rawValue}" }

    internal val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    internal val withhold: Float get() = withholds.last().toFloat()

    /**
     * Passes the current balance and withhold with the bill data, so BillUI sees the values as
     * they are at the moment the bill arrives.
     */
    private fun openBillUI(money: Float, time: String) {
        BillUI.pageDelegate = pageDelegate
        val intent = Intent(this, BillUI::class.java)
        intent.putExtra("pageType", pageType)
        intent.putExtra("money", money)
        intent.putExtra("time", time)
        intent.putExtra("balance", balance)
        intent.putExtra("withhold", withhold)
        push(intent)
    }

    /**
     * Does nothing when the balance is enough. A failure message is shown as a HUD; with no
     * message, an alert offers payAtOnce instead.
     */
    private fun payIfNeed(message: String?) {
        if (!isPayEnough) {
            if (message != null) {
                manager.diContainer.makeDelayHUD(message)
            } else {
                val alert = UIAlertController(
                    "余额不足",
                    "请充值${user.payType.name}保证余额足够预扣金额${withhold}元。",
                    UIAlertController.Style.alert
                )
                alert.addAction(UIAlertAction("知道了", UIAlertAction.Style.cancel) {})
                alert.addAction(UIAlertAction("去充值", UIAlertAction.Style.default) { payAtOnce() })
                present(alert)
            }
        }
    }

    /**
     * Called with no argument, it re-sends the ads kept from earlier; webViewDidFinishLoad uses
     * this to replay them.
     */
    private fun setPageAds(ads: PageAds? = null) {
        val newAds = ads ?: pageAds
        pageAds = newAds
        newAds?.let { evaluateJavaScript("showAds(${JSONObject.quote(it.img)})") }
    }

    /**
     * A positive amount is deducted locally, and for 一卡通 also from the user's balance: balance 10
     * and wcm 2.5 give 7.5. Zero or a negative amount asks the server instead.
     */
    private fun updateBalance(wcm: Float) {
        logDebug("余额扣除 $wcm")
        if (wcm > 0f) {
            balance -= wcm
            if (user.payType == ZKPayType.一卡通) {
                user.balance = user.balance - wcm
            }
            setWallet()
        } else {
            reqWallet()
        }
    }

    fun clickAds() {
        pageAds?.let { pageDelegate?.onZKPageClickAds(it) }
    }

    /**
     * Needs a strictly positive balance that also covers the withhold: balance 5 with withhold 5
     * passes, balance 0 with withhold 0 fails.
     */
    internal val isPayEnough get() = balance > 0f && balance >= withhold

    override fun onCreate(savedInstanceState: Bundle?) {
        // The card balance is seeded before super.onCreate runs; a wallet query follows only when
        // that balance is already enough.
        if (user.payType == ZKPayType.一卡通) { // 一卡通
            logDebug("钱包模式 一卡通")
            balance = user.balance
            if (isPayEnough) { // 余额足够, 查询余额
                reqWallet()
            }
        }

        loadRequest = URLRequest("${HttpsWeb}/#/${pageType.path}?v=7")
        super.onCreate(savedInstanceState)

        navBar?.setBackgroundColor(color)
        navBar?.tintColor = Color.WHITE

        isLoadingInWindow = true

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack?.let { it.visibility(false) }
        ivBack?.setOnClickListener { finish() }

        pageDelegate?.onZKPageReadAds(pageType.pos()) { setPageAds(it) }

        // The weak delegate keeps the listeners stored in the manager from holding this activity
        // after it is destroyed.
        val self by WeakReferenceDelegate(this)
        manager.hudEnabled = false
        manager.diContainer.delegate = self

        manager.diContainer.setBillListener { money, time -> self?.openBillUI(money, time) }
        manager.progressListener = { wcm -> self?.updateBalance(wcm) }

        webView?.setColorSchemeColors(color)
        DebugLog.initBugly(this, "YOUR_APP_ID")
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Hides any HUD and clears the manager before the static delegate is dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        logDebug("deinit $this")
        manager.diContainer.makeHideHUD()
        manager.clearAll()
        pageDelegate = null
    }

    override fun onResume() {
        super.onResume()
        // Re-queries on every resume while the balance is still short.
        if (!isPayEnough) {
            reqWallet()
        }
    }

    open fun open() {
        // Refuses to switch when the balance is short: it shows a HUD, refreshes the wallet and
        // reports failure to the page right away.
        if (!isPayEnough) {
            manager.diContainer.makeDelayHUD("查询余额中，请稍候重试！")
            reqWallet()
            evaluateJavaScript("openResult(false)")
            return
        }
        logDebug("mac=${device.mac} type=${device.type} version=${device.version}")
        prefs?.edit()?.putFloat("userBalance", balance)?.apply()

        // Progress is capped at 300: a balance of 450 gives 300, and 120 gives 120.
        manager.progress = if (balance > 300) 300f else balance
        val self by WeakReferenceDelegate(this)
        manager.switchCommon(Action.opening) { self?.openResult(it) }
    }

    open fun openResult(ret: Boolean) {
        evaluateJavaScript("openResult($ret)")
    }

    /**
     * Unlike open, closing does not check the balance.
     */
    open fun close() {
        manager.progress = if (balance > 300) 300f else balance
        val self by WeakReferenceDelegate(this)
        manager.switchCommon(Action.closing) { self?.closeResult(it) }
    }

    open fun closeResult(ret: Boolean) {
        evaluateJavaScript("closeResult($ret)")
    }

    fun payAtOnce() {
        pageDelegate?.onZKPageCallPay(false, pageType, user.payType) { }
    }

    open fun pickDevice() {
        manager.pickCommon { setDevice(it) }
    }

    /**
     * On success the message is null, so payIfNeed alerts only if the balance is still short. On
     * failure the title and description become both the HUD text and the top tip.
     */
    fun reqWallet() {
        val map = mapOf(
            "UserId" to user.userId,
            "TypeId" to device.typeId
        )
        Http.request("wallet", map) {
            val result = it.component1()?.toMutableMap()
            // For 一卡通 the locally held card balance replaces the server's balance value.
            if (user.payType == ZKPayType.一卡通 && result != null) {
                result["balance"] = user.balance
            }
            setWallet(result)
            val message = if (it is Failure<*>) "${it.title}，${it.desc}" else null
            payIfNeed(message)
            setTopTips(message)
        }
    }

    /**
     * Uses the same balance guard as open, and passes the page colour as the scan mode.
     */
    fun scanDevice() {
        if (!isPayEnough) {
            manager.diContainer.makeDelayHUD("查询余额中，请稍候重试！")
            reqWallet()
            return
        }

        MessageUtils.setScanTips(getScanTips())
        manager.scanCommon(mode = color) { setDevice(it) }
    }

    /**
     * With a map, the device is applied and, for 洗澡 pages, saved without data. With no map, the
     * saved JSON is restored. A connect call is made only when a non-empty mac is present.
     */
    internal open fun setDevice(map: Map<String, Any>? = null) {
        var dic = map?.toMutableMap()

        // 洗澡设备: 去掉 data 后保存, 下次进入时从存储恢复
        if (pageType == ZKPageType.洗澡 && dic != null) {
            dic.remove("data")
            prefs.edit().putString(deviceKey, dic.mapToJson()).apply()
        }

        if (dic == null) {
            dic = parseJsonObject(prefs.getString(deviceKey, ""))?.toMutableMap() as MutableMap<String, Any>?
        }

        val mac = dic?.get("mac") as? String

        // Without a mac the device and page are left unchanged, but the name caching below still
        // runs.
        if (dic != null && !mac.isNullOrEmpty()) {
            device.setValuesForKeys(dic)
            evaluateJavaScript("connect(${JSONObject.quote(device.name)},${JSONObject.quote(mac)})")
        }

        if (ZKPageManager.isDebugEnabled()) {
            val tvRight = findViewById<TextView>(R.id.tvRight)
            val name = device.name
            // In debug mode, names containing NB or 4G get the test assistant; all other names get
            // the HUD view.
            if (name.contains("NB") || name.contains("4G")) {
                manager.testAssitant(true, tvRight)
            } else {
                manager.showHud(true, tvRight)
            }
        }

        BleManager.cacheDeviceName(device.mac, device.rawName, object : ScanHandler {
            override fun begin() {
                manager.diContainer.makeShowHUD("初始化...")
            }

            override fun finish(bl: Boolean) {
                manager.diContainer.makeHideHUD()
            }
        })
    }

    /**
     * Keys missing from the map keep their current values, and progress changes only when a map is
     * given. For example, {balance: 12.5} sets the balance and progress to 12.5 and keeps
     * withholds as they are.
     */
    internal fun setWallet(map: Map<String, Any>? = null) {
        balance = (map?.get("balance") as? Number)?.toFloat() ?: balance
        withholds = map?.get("withhold") as? List<Number> ?: withholds
        evaluateJavaScript("wallet($balance,${withholds.listToJson()},${user.payType.rawValue})")
        map?.let { manager.progress = if (balance > 300) 300f else balance }
    }

    /**
     * Sends the stored wallet, device and ads state once the page can run scripts.
     */
    override fun webViewDidFinishLoad(webView: MyWebView) {
        super.webViewDidFinishLoad(webView)
        setWallet()
        setDevice()
        setPageAds()
    }

    /**
     * Waits up to 15 seconds for a trade number. Whichever comes first, the timeout or the pay
     * callback, invokes the completion and sets it to null, so the completion runs at most once.
     */
    override fun getTradeNo(completion: (Result<Any>) -> Unit) {
        manager.diContainer.setProgress("取单中...")
        var wCompletion: ((Result<Any>) -> Unit)? = completion
        val runnable = delay(15.0) {
            wCompletion?.invoke(Failure("取单超时"))
            wCompletion = null
        }
        pageDelegate?.onZKPageCallPay(isPayEnough, pageType, user.payType) { tradeNo ->
            runCallback(runnable)
            wCompletion?.invoke(SuccessResult(tradeNo))
            wCompletion = null
        }
    }

    override val preferredStatusBarStyle get() = UIStatusBarStyle.lightContent

    /**
     * Subclasses can override this to change the hint shown before scanning.
     */
    internal open fun getScanTips() = "请扫描设备二维码"
}
