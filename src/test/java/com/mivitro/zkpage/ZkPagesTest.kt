/*
 * Exercises the ZK pages and their helpers under Robolectric against the backend on loopback. It
 * covers page loading with the wallet and ads handed to the web view, dialogs, the bill page, objc
 * links and load failures, trade numbers, signed HTTP and token fetching, the log viewer, QR
 * decoding, the APK update dialog and navigation stacks. Before each test setUp starts a fresh
 * backend, grants Bluetooth and location and points ZKPageManager at the backend URL; tearDown
 * clears the token, HUDs and page delegate the process keeps. Dialog contents are read by walking
 * the visible text views of the latest dialog, and asynchronous work is waited for by idling the
 * main looper.
 */
package com.mivitro.zkpage

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Utils.HudManager
import com.mivitro.connected.ZkBackendStandIn
import com.mivitro.connected.Entities.Result
import com.mivitro.control.ui.BaseUI
import com.mivitro.control.ui.navigationStacks
import com.mivitro.control.ui.views.URLRequest
import com.mivitro.http.CancelableCallback
import com.mivitro.http.SecureHttpClient
import com.mivitro.http.fetchAccessToken
import com.mivitro.http.md5
import com.mivitro.http.post
import com.mivitro.logassitant.LogHelper
import com.mivitro.logassitant.R
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.logError
import com.mivitro.logassitant.setDebugEnabled
import com.mivitro.zbar.CaptureActivity
import com.mivitro.zkpage.ui.BathUI
import com.mivitro.zkpage.ui.PageUI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The ZK pages' jobs as the alvetix channel starts them (ZKPageManager.init/showPage) and as a
 * page runs them, against the ZK backend's page routes on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ZkPagesTest {
    private lateinit var backend: ZkBackendStandIn

    @Before
    fun setUp() {
        backend = ZkBackendStandIn().start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Debug stays off here; the log-viewer test turns debug logging on itself with
        // setDebugEnabled.
        ZKPageManager.enableDebug(false)
        ZKPageManager.init(app, backend.url)
    }

    @After
    fun tearDown() {
        backend.stop()
        // Kept for the whole process: the token the SDK fetched, the HUD of each screen, the pages' delegate.
        Class.forName("com.mivitro.http.HttpManagerKt").getDeclaredField("accessToken").apply { isAccessible = true }.set(null, "")
        HudManager.huds.clear()
        PageUI.pageDelegate = null
    }

    /**
     * Fails as soon as the deadline passes. idle() runs only tasks already due, so looper-clock
     * timeouts never fire in this loop, and the 20 ms sleep gives background threads time to
     * answer.
     */
    private fun awaitTrue(seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The texts shown in the view. */
    private fun texts(view: View?): List<String> = when {
        // A null view, or one that is not VISIBLE, contributes nothing, and neither does its
        // subtree. Buttons count too, since they are TextViews.
        view?.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Empty when there is no dialog or the latest one is no longer showing, so a dismissed
     * dialog's texts stay out of the assertions.
     */
    private fun dialogTexts(dialog: Dialog? = ShadowDialog.getLatestDialog()) =
        if (dialog?.isShowing == true) texts(dialog.window?.decorView) else emptyList()

    private fun host() = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    /**
     * balance is in hundredths: 500 with the 2.0 withhold reaches the page as wallet(5.0,[2],1).
     */
    private fun bathPage(host: HostActivity, balance: Int): BathUI {
        backend.balances["u1"] = balance
        backend.withholds["u1"] = listOf(2.0)
        user.setData(mapOf("userId" to "u1", "payType" to 1))
        // Set before the page is built so the page's ads and pay requests reach this host.
        PageUI.pageDelegate = host
        return Robolectric.buildActivity(BathUI::class.java, ZKPageType.洗澡.page(host)).setup().get()
    }

    @Test
    fun showPageRefusesAPhoneNumberThatIsNotElevenDigits() {
        // A seven-digit number is rejected before any request: the dialog shows the error and the
        // backend records no call.
        ZKPageManager.showPage(host(), "1380000", "2023", 12f, ZKPageType.饮水)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue("非11位手机号" in dialogTexts())
        assertTrue(backend.calls.isEmpty())
    }

    @Test
    fun bathPageLoadsItsWebPageAndHandsItTheWalletAndTheAds() {
        val host = host()
        val page = bathPage(host, 500)
        val web = shadowOf(page.webView!!.webView)
        // The page loads the bath route with v=7 from the backend and marks its requests to the
        // loopback host as coming from the app through the isApp cookie.
        assertEquals("${backend.url}/#/bath?v=7", web.lastLoadedUrl)
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("127.0.0.1").contains("isApp=1"))

        awaitTrue { web.lastEvaluatedJavascript?.startsWith("wallet(") == true }
        assertEquals("wallet(5.0,[2],1)", web.lastEvaluatedJavascript)
        // Only the wallet request goes to the backend; the ads come from the host.
        assertEquals(listOf("wallet"), backend.calls.map { it.first })
        assertEquals("u1", backend.calls.single().second["UserId"])

        // The page asks the host for its ads once. The test answers through the recorded callback,
        // and the image URL reaches the page JSON-quoted.
        val (pos, answer) = host.adsAsked.single()
        assertEquals(ZKAdsPos.洗澡中底部, pos)
        answer(PageAds.create("http://img.example/a.png", mapOf<String, Any>(), pos))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("showAds(${org.json.JSONObject.quote("http://img.example/a.png")})", web.lastEvaluatedJavascript)
    }

    @Test
    fun shortBalanceOffersTheRecharge() {
        val host = host()
        bathPage(host, 100)
        // With 100 hundredths the page raises the dialog the await looks for; its confirm button
        // asks the host to pay with enough false and the wallet pay type.
        awaitTrue { "余额不足" in dialogTexts() }

        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<TextView>(R.id.tvConfirm)!!.performClick()
        val (enough, payType, _) = host.payCalls.single()
        assertFalse(enough)
        assertEquals(ZKPayType.钱包, payType)
    }

    @Test
    fun chargeOpensTheBillPageWhoseCloseEndsTheWholeStack() {
        val host = host()
        val page = bathPage(host, 500)
        // Waits for the wallet load so balance holds 5.0 before the charge, since the bill URL
        // carries it.
        awaitTrue { page.balance == 5.0f }

        // Calls the page's charge callback with 1.5 and a time; the page then starts BillUI, whose
        // intent is taken below.
        page.manager.diContainer.onCharged!!(1.5f, "2023-05-01 10:00")
        val billIntent = shadowOf(page).nextStartedActivity
        val bill = Robolectric.buildActivity(com.mivitro.zkpage.ui.BillUI::class.java, billIntent).setup().get()

        // The time is form-encoded, with the space as + and the colon as %3A. The withhold 2.0 and
        // balance 5.0 come from bathPage.
        assertEquals("${backend.url}/#/operationEnd?type=bath&time=2023-05-01+10%3A00&money=1.5&withhold=2.0&balance=5.0",
            shadowOf(bill.webView!!.webView).lastLoadedUrl)
        assertEquals(ZKAdsPos.洗澡完成底部, host.adsAsked.last().first)
        bill.findViewById<TextView>(R.id.tvRight)!!.apply { assertEquals("关闭", text) }.performClick()
        // The close button finishes both the bill and the bath page beneath it.
        assertTrue(bill.isFinishing && page.isFinishing)
    }

    @Test
    fun objcLinkIsPerformedByName() {
        val page = bathPage(host(), 500)
        val json = """{"title":"提示","msg":"你好","button1":"取消","url1":"","button2":"好","url2":""}"""

        val load = page.webViewShouldStartLoad(page.webView!!, URLRequest("objc://showAlert/" + Uri.encode(json)))

        assertFalse(load)
        assertTrue(dialogTexts().containsAll(listOf("提示", "你好", "好", "取消")))
    }

    @Test
    fun objcAlertWithOneButtonAndNoLinksIsShown() {
        val page = bathPage(host(), 500)
        val json = """{"title":"提示","msg":"请先关闭设备","button1":"知道了"}"""

        page.webViewShouldStartLoad(page.webView!!, URLRequest("objc://showAlert/" + Uri.encode(json)))

        // With no button2 and no urls, only the title, the message and one button show, in that
        // order.
        assertEquals(listOf("提示", "请先关闭设备", "知道了"), dialogTexts())
    }

    @Test
    fun failedLoadRetriesFromCacheThenShowsTheErrorPageAndAsks() {
        val page = bathPage(host(), 500)
        val web = page.webView!!

        // The first failure switches the WebView to cache-only and shows no dialog. The second
        // loads the bundled error page and shows the message with two buttons.
        page.webViewDidFailLoad(web, com.mivitro.control.ui.views.NSError("网络超时", -8))
        assertEquals(android.webkit.WebSettings.LOAD_CACHE_ONLY, web.settings.cacheMode)
        assertFalse("网络超时" in dialogTexts())

        page.webViewDidFailLoad(web, com.mivitro.control.ui.views.NSError("网络错误", -1))
        assertEquals("file:///android_asset/Error.html", shadowOf(web.webView).lastLoadedUrl)
        assertTrue(dialogTexts().containsAll(listOf("网络错误", "重试", "取消")))
    }

    @Test
    fun tradeNumberComesFromTheHostOrTimesOut() {
        val host = host()
        val page = bathPage(host, 500)
        val results = mutableListOf<Result<Any>>()

        // The host answers the first request through its recorded callback, which gives a Result
        // whose value is the trade number.
        page.getTradeNo { results.add(it) }
        host.payCalls.single().third("T20230001")
        assertEquals("T20230001", results.single().value)

        page.getTradeNo { results.add(it) }
        // The second request is never answered. After 16 seconds of looper time it ends in a
        // Failure, and the size check shows exactly one result per request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals("取单超时", (results.last() as Failure).title)
        assertEquals(2, results.size)
    }

    @Test
    fun signedPostCarriesTheMd5OfKeyAndBody() {
        val answers = mutableListOf<String?>()
        // The X-Sign header's value is used as the key: the backend receives the md5 of the key
        // followed by the JSON body.
        SecureHttpClient(backend.url + "/api/echo").post(mapOf("a" to 1), mapOf("X-Sign" to "key"),
            object : CancelableCallback() {
                override fun onResult(success: Boolean, message: String?) {
                    answers.add(message)
                }
            })

        awaitTrue { answers.isNotEmpty() }
        // The backend records the body under "body" in the headers map. The header is looked up
        // ignoring case, as HTTP header names are case-insensitive.
        val (_, _, headers) = backend.calls.single()
        assertEquals("""{"a":1}""", headers["body"])
        assertEquals("key{\"a\":1}".md5(), headers.entries.first { it.key.equals("X-Sign", true) }.value)
        assertTrue(answers.single()!!.contains("echo"))
    }

    @Test
    fun accessTokenIsSignedFetchedOnceAndKept() {
        // Registers the client's key and secret with the backend so the signed token request is
        // accepted.
        backend.appSecrets[SecureHttpClient.appKey] = SecureHttpClient.shareSecret
        val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        val client = SecureHttpClient(backend.url + "/api/oauth/getaccesstoken")
        val tokens = mutableListOf<String>()

        client.fetchAccessToken(prefs) { tokens.add(it) }
        awaitTrue { tokens.isNotEmpty() }
        // Not awaited: the second fetch must answer at once from the kept token, and the backend
        // issues only one.
        client.fetchAccessToken(prefs) { tokens.add(it) }

        assertEquals(listOf("T1", "T1"), tokens)
        assertEquals(listOf("T1"), backend.tokens)
        assertEquals("T1", prefs.getString("accessToken", null))
    }

    @Test
    fun logButtonOpensTheLogViewerWhichFiltersByLevel() {
        setDebugEnabled(true)
        logDebug("hello-log")
        logError("bad-log")
        val host = host()
        val button = TextView(host)
        // true wires the button to open the log viewer dialog on click.
        LogHelper.setupLogButton(true, button)

        button.performClick()
        val viewer = ShadowDialog.getLatestDialog()
        val list = viewer.findViewById<ListView>(R.id.listLogs)!!
        // Re-reads the adapter on each call, so it reflects the filter after the click.
        val shown = { (0 until list.adapter.count).map { list.adapter.getItem(it).toString() } }
        assertTrue(shown().containsAll(listOf("hello-log", "bad-log")))

        // The level tabs are found by tag; "Error" keeps only the error entries.
        viewer.window!!.decorView.findViewWithTag<TextView>("Error").performClick()
        assertTrue("bad-log" in shown())
        assertFalse("hello-log" in shown())
    }

    /**
     * Records results instead of acting on them, so the test can count decodes.
     */
    class Scanner : CaptureActivity() {
        val results = mutableListOf<String?>()
        override fun onScanResult(result: String?) {
            results.add(result)
        }
    }

    @Test
    fun cameraFrameOfAQrCodeIsDecodedOnce() {
        val matrix = QRCodeWriter().encode("https://qr.example/d?55123", BarcodeFormat.QR_CODE, 200, 200)
        val frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // Copies the QR matrix into pixels, black for set modules and white otherwise.
        for (x in 0 until 200) for (y in 0 until 200) frame.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val scanner = Robolectric.buildActivity(Scanner::class.java).setup().get()

        scanner.remoteView.onFrame(frame)
        // A second identical frame must not produce a second result.
        scanner.remoteView.onFrame(frame)

        assertEquals(listOf<String?>("https://qr.example/d?55123"), scanner.results)
    }

    @Test
    fun updateDialogDownloadsTheApkAndAsksToInstallIt() {
        // 3000 bytes are served at /files/app-2.apk; the dialog's confirm button starts the
        // download.
        backend.files["app-2.apk"] = ByteArray(3000) { it.toByte() }
        val host = host()
        update.ApkUpdateDialog(host).showUpdateDialog(false, backend.url + "/files/app-2.apk", "修复问题", "新版本")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialogTexts(dialog).containsAll(listOf("新版本", "修复问题", "更新", "下次再说")))

        dialog.window!!.decorView.findViewById<TextView>(R.id.tvConfirm)!!.performClick()
        var install: Intent? = null
        // Polls the started activities; the install intent only appears once the download
        // completes.
        awaitTrue { shadowOf(host).nextStartedActivity?.also { install = it } != null }

        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The downloaded file lands in the host's external cache directory at its full size.
        assertEquals(3000L, File(host.externalCacheDir, "app-2.apk").length())
    }

    @Test
    fun updateDialogOffersNoInstallWhenTheApkIsMissing() {
        val host = host()
        // app-3.apk is not among the backend's files, so the download fails.
        update.ApkUpdateDialog(host).showUpdateDialog(false, backend.url + "/files/app-3.apk", "修复问题", "新版本")
        val dialog = ShadowDialog.getLatestDialog()

        dialog.window!!.decorView.findViewById<TextView>(R.id.tvConfirm)!!.performClick()
        // A fixed 1.5 seconds of wall time with the looper idling gives the failed download time
        // to report.
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // The dialog resets its status text and shows its button row again, and a toast reports
        // the failure.
        assertEquals("后台下载", dialog.window!!.decorView.findViewById<TextView>(R.id.tvHT)!!.text.toString())
        assertEquals(View.VISIBLE, dialog.window!!.decorView.findViewById<View>(R.id.ll_btn)!!.visibility)
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageWithoutArgumentsKeepsTheOneStackItJoined() {
        // navigationStacks is process-wide, so clearing it lets the count below start from zero.
        navigationStacks.clear()
        val page = Robolectric.buildActivity(BaseUI::class.java).setup().get()

        // Reading navController twice returns the same object, and building the page added exactly
        // one stack.
        assertTrue(page.navController === page.navController)
        assertEquals(1, navigationStacks.size())
    }
}
