/*
 * Drives the bath, wash and drinking-water pages and the SDK's valve-controller calls end to end
 * under Robolectric. It checks the scripts each page hands its web view, the frames the meter
 * receives, and the calls, sessions and balances the backend records. Before each test setUp
 * starts a fresh backend, gives the student 1000 in hundredths, installs a new meter and sets a
 * HostActivity as PageUI.pageDelegate, and tearDown clears what the SDK keeps between tests. Pay
 * requests collect in host.payCalls and are answered with answerTradeNo. awaitTrue and awaitScript
 * pump the main looper and make the meter in the meter field advertise, so a test that installs
 * another meter must store it there.
 */
package com.mivitro.connected

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.widget.ListView
import ble.BleClient
import bluetooth.ConnectOptions
import bluetooth2.BluetoothCallback
import bluetooth2.BluetoothListener
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.runnable.ble.pro.ZKConnectRunnable
import client.android.yixiaotong.sdk.runnable.listener.ConnectListener
import client.android.yixiaotong.sdk.utils.ClientException
import com.mivitro.connected.Presentation.DeviceListActivity
import com.mivitro.connected.Utils.HudManager
import com.mivitro.http.SecureHttpClient
import com.mivitro.connected.impl.QRCodeScanActivity
import com.mivitro.logassitant.R
import com.mivitro.zkpage.HostActivity
import com.mivitro.zkpage.ZKPageManager
import com.mivitro.zkpage.ZKPageType
import com.mivitro.zkpage.ui.BathUI
import com.mivitro.zkpage.ui.BillUI
import com.mivitro.zkpage.ui.DrinkUI
import com.mivitro.zkpage.ui.PageUI
import com.mivitro.zkpage.ui.WashUI
import com.mivitro.zkpage.user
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice as YxtDevice
import kotlin.math.roundToInt

/**
 * The ZK SDK's jobs as the page activities run them, against a BLE controller beneath
 * android.bluetooth and the ZK backend on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ZkJobsTest {
    companion object {
        /**
         * Bumped once per setUp and formatted as two hex digits into the meter's MAC and serial,
         * so each test's controller has addresses no earlier test used. The NB and valve meters
         * reuse the current value under other MAC and serial prefixes.
         */
        private var count = 0
    }

    /**
     * Serves as both userId and studentId in the user data and as the backend's key for balances
     * and sessions.
     */
    private val student = "100001"
    private lateinit var backend: ZkBackendStandIn
    /**
     * The meter the await loops make advertise; tests that install another controller reassign it
     * so their own device is the one announced.
     */
    private lateinit var meter: MeterStandIn
    private lateinit var host: HostActivity

    @Before
    fun setUp() {
        backend = ZkBackendStandIn().start()
        // Balance in hundredths: 1000 is what page() waits to see as wallet(10.0,...), and each
        // bill is checked as 1000 minus money times 100.
        backend.balances[student] = 1000
        // Registers the client's own app key and secret with the backend so the SDK's signed
        // access-token request is accepted.
        backend.appSecrets[SecureHttpClient.appKey] = SecureHttpClient.shareSecret
        // The SDK's BLE link is a process-wide singleton, so each test meets a controller of its own.
        meter = MeterStandIn("C0:11:22:33:44:%02X".format(++count), "1A2B3C%02X".format(count), backend).install()
        val app = RuntimeEnvironment.getApplication()
        // Grants the Bluetooth and location permissions, then turns on the adapter, BLE support
        // and location, so the SDK's checks before scanning and connecting pass.
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // Robolectric's MediaPlayer refuses a data source it has no media info for; returning an
        // empty info for every source lets any player the code prepares go on.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ZKPageManager.init(app, backend.url)
        // The pages send this userId to the backend, which is why balances and sessions are keyed
        // by the same id.
        user.setData(mapOf("userId" to student, "studentId" to student, "payType" to 1))
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Pages route their pay requests to this host, which queues them in payCalls for
        // answerTradeNo to answer.
        PageUI.pageDelegate = host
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
     * Opens a page of the given type from the host and waits for its wallet script. The 1000
     * hundredths appear as 10.0, so each test starts with the balance already fetched.
     */
    private fun <T : PageUI> page(type: ZKPageType, cls: Class<T>): T {
        val page = Robolectric.buildActivity(cls, type.page(host)).setup().get()
        awaitTrue { lastScript(page) == "wallet(10.0,[0],1)" }
        return page
    }

    /**
     * Reads the last script evaluated in the page's inner WebView; the !! throws if the page has
     * no web view.
     */
    private fun lastScript(page: PageUI) = shadowOf(page.webView!!.webView).lastEvaluatedJavascript

    /**
     * Waits for a pay request, removes the oldest and answers it with tradeNo, so requests are
     * answered in the order made. advance lets looper time pass while waiting.
     */
    private fun answerTradeNo(tradeNo: String, advance: Boolean = false) {
        awaitTrue(advance) { host.payCalls.isNotEmpty() }
        host.payCalls.removeAt(0).third(tradeNo)
    }

    @Test
    fun bathPageOpensAndClosesTheShowerWithServerAuthorisationAndBill() {
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        page.setDevice(mapOf("mac" to meter.mac, "version" to "01"))
        awaitTrue { lastScript(page) == "connect(\"洗澡\",\"${meter.mac}\")" }

        // The open pauses until the host answers the pay request; the trade number then reaches
        // the backend's last call, as checked below.
        page.open()
        answerTradeNo("T001")
        awaitTrue { lastScript(page) == "openResult(true)" }
        assertTrue(meter.isOpen)
        assertEquals("T001", backend.calls.last().second["TradeNo"])
        assertEquals(student, backend.sessions[meter.sn])

        page.close()
        awaitTrue { lastScript(page) == "closeResult(true)" }
        assertFalse(meter.isOpen)
        assertTrue(backend.sessions.isEmpty())
        awaitTrue { shadowOf(page).peekNextStartedActivity()?.component?.className == BillUI::class.java.name }
        val money = shadowOf(page).nextStartedActivity.getFloatExtra("money", -1f)
        // money is the charge the bill page was given. For example, 1.5 becomes 150 and leaves
        // 850, so the bill and the backend's deduction must agree; the -1 default would give 1100
        // and fail.
        assertEquals(1000 - (money * 100).roundToInt(), backend.balances[student])
    }

    @Test
    fun showerInUseByAnotherStudentIsRefusedWithARetryChoice() {
        // The session on this serial belongs to a different student id, so the open fails after
        // the trade number. The meter stays shut, and the alert's message and positive button text
        // are checked.
        backend.sessions[meter.sn] = "200002"
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        page.setDevice(mapOf("mac" to meter.mac, "version" to "01"))

        page.open()
        answerTradeNo("T003")
        awaitTrue { lastScript(page) == "openResult(false)" }
        assertFalse(meter.isOpen)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(alert).message.contains("设备正在使用"))
        assertEquals("重试", alert.getButton(AlertDialog.BUTTON_POSITIVE).text)
    }

    @Test
    fun busyShowerOffersAForcedCloseThatEndsTheRunningSession() {
        // The meter is already running for this same student. The open raises a titled alert, and
        // its positive button shuts the meter and ends the session; the last backend call carries
        // CallType "1".
        meter.isOpen = true
        backend.sessions[meter.sn] = student
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        page.setDevice(mapOf("mac" to meter.mac, "version" to "01"))

        page.open()
        awaitTrue { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("水表正在使用中", shadowOf(alert).title)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        awaitTrue { !meter.isOpen && backend.sessions.isEmpty() }
        assertEquals("1", backend.calls.last().second["CallType"])
    }

    @Test
    fun showerOfAnExtraKindWithoutItsPackageReportsTheOpenFailed() {
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        // With version "EX" the test answers no pay request, yet the open must still end in
        // openResult(false) within awaitTrue's ten seconds.
        page.setDevice(mapOf("mac" to meter.mac, "version" to "EX"))

        page.open()
        awaitTrue { lastScript(page) == "openResult(false)" }
        assertFalse(meter.isOpen)
    }

    @Test
    fun nbShowerOutOfBluetoothReachOpensOverTheNetwork() {
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        // No meter is installed at this MAC. The sn and nbid let the open go over the network,
        // where the backend records the valve of NB000001 as open.
        page.setDevice(mapOf("mac" to "C0:00:00:00:00:99", "version" to "02", "sn" to "NB000001", "nbid" to "860000000000001"))

        page.open()
        answerTradeNo("T005", advance = true)
        awaitTrue(advance = true) { lastScript(page) == "openResult(true)" }
        assertEquals(true, backend.nbValves["NB000001"])
        // first throws if no nb/openingValve call was made, so this also proves the network route
        // was taken.
        assertEquals("T005", backend.calls.first { it.first == "nb/openingValve" }.second["TradeNo"])
    }

    @Test
    fun nbShowerInBluetoothReachOpensAndClosesOverA5FramesAndBillsTheCollectedRecord() {
        // An iot meter replaces the one setUp installed, reusing count under another MAC and
        // serial prefix. Assigning it to meter makes the await loops advertise it.
        meter = MeterStandIn("C0:00:00:00:01:%02X".format(count), "4E42%04X".format(count), backend, iot = true).install()
        val nb = meter
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        page.setDevice(mapOf("mac" to nb.mac, "version" to "02", "sn" to nb.sn, "nbid" to "860000000000001"))

        page.open()
        answerTradeNo("T006")
        awaitTrue { lastScript(page) == "openResult(true)" }
        assertTrue(nb.isOpen)
        assertEquals(student, backend.sessions[nb.sn])

        // Three minutes at the meter's 50 cents a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        page.close()
        awaitTrue { shadowOf(page).peekNextStartedActivity()?.component?.className == BillUI::class.java.name }
        assertFalse(nb.isOpen)
        assertEquals(1.5f, shadowOf(page).nextStartedActivity.getFloatExtra("money", -1f))
        // 0x96 is 150, the 1.5 bill in hundredths, which leaves 850.
        assertEquals(1000 - 0x96, backend.balances[student])
        assertTrue(backend.sessions.isEmpty())
    }

    @Test
    fun washPagePicksTheWasherFromTheScanListAndProbesIt() {
        val page = page(ZKPageType.洗衣, WashUI::class.java)
        page.pickDevice()

        // pickDevice starts the scan list. Building that activity from the started intent runs it
        // as the page would, and clicking row 0 picks the meter setUp installed.
        val list = Robolectric.buildActivity(DeviceListActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        // Waits until the list's scan has found at least one device before clicking.
        awaitTrue { list.bleService!!.getDevices().isNotEmpty() }
        list.findViewById<ListView>(R.id.list_view)!!.performItemClick(null, 0, 0)

        awaitTrue { lastScript(page) == "connect(\"洗衣\",\"${meter.mac}\")" }
        // Picking a row finishes the list and hands the meter's serial and version "01" back to
        // the page.
        assertTrue(list.isFinishing)
        assertEquals(meter.sn, page.device.sn)
        assertEquals("01", page.device.version)
    }

    @Test
    fun washerUnderWashProgramOneOpensAndClosesWithItsBill() {
        val page = page(ZKPageType.洗衣, WashUI::class.java)
        page.setDevice(mapOf("mac" to meter.mac, "version" to "01"))
        awaitTrue { lastScript(page) == "connect(\"洗衣\",\"${meter.mac}\")" }
        // Called before open to choose the program; both the open call and the close call then
        // carry it as CallType "1".
        page.washMode("1")

        page.open()
        answerTradeNo("T008")
        awaitTrue { lastScript(page) == "openResult(true)" }
        assertEquals("1", backend.calls.last().second["CallType"])
        assertEquals(student, backend.sessions[meter.sn])

        page.close()
        awaitTrue { shadowOf(page).peekNextStartedActivity()?.component?.className == BillUI::class.java.name }
        assertEquals("1", backend.calls.last().second["CallType"])
        val money = shadowOf(page).nextStartedActivity.getFloatExtra("money", -1f)
        assertEquals(1000 - (money * 100).roundToInt(), backend.balances[student])
        assertTrue(backend.sessions.isEmpty())
    }

    @Test
    fun nbWasherUnderAWashProgramOpensWithItAndIsBilledByTheCollect() {
        // Assigned to meter so the await loops advertise this iot controller rather than the one
        // setUp installed.
        val nb = MeterStandIn("C0:00:00:00:03:%02X".format(count), "4E43%04X".format(count), backend, iot = true).install()
        meter = nb
        val page = page(ZKPageType.洗衣, WashUI::class.java)
        page.setDevice(mapOf("mac" to nb.mac, "version" to "02", "sn" to nb.sn, "nbid" to "860000000000002"))
        page.washMode("2")

        page.open()
        answerTradeNo("T009")
        awaitTrue { lastScript(page) == "openResult(true)" }
        // last picks the latest GatherParseUseData call: the open's call carries program 2, and
        // the later collect, checked below, carries 0.
        assertEquals("2", backend.calls.last { it.first == "nb/GatherParseUseData" }.second["CallType"])

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        page.close()
        awaitTrue { shadowOf(page).peekNextStartedActivity()?.component?.className == BillUI::class.java.name }
        // The collect goes as 0 under a program.
        assertEquals("0", backend.calls.last { it.first == "nb/GatherParseUseData" }.second["CallType"])
        assertEquals(1.5f, shadowOf(page).nextStartedActivity.getFloatExtra("money", -1f))
        assertEquals(1000 - 0x96, backend.balances[student])
    }

    @Test
    fun waterPageScansTheDeviceQrCodeAndOpensIt() {
        val page = page(ZKPageType.饮水, DrinkUI::class.java)
        page.pickDevice()

        val scanner = Robolectric.buildActivity(QRCodeScanActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        // The scanned text holds the serial, thirty zeros and the colon-free MAC after a fixed
        // prefix. From it the page takes the serial and the MAC it connects to.
        scanner.onScanResult("https://qr.example/d?55" + meter.sn + "0".repeat(30) + meter.mac.replace(":", ""))
        // Scanning alone starts the open: no page.open() is called, yet a pay request follows and
        // the meter ends open.
        answerTradeNo("T002")

        // The drink page quotes its connect arguments with single quotes, unlike the bath and wash
        // pages.
        awaitTrue { lastScript(page) == "connect('饮水','${meter.mac}')" }
        assertTrue(scanner.isFinishing)
        assertEquals(meter.sn, page.device.sn)
        assertTrue(meter.isOpen)
    }

    /**
     * Installs an rb controller under its own MAC and serial prefixes and makes it the meter the
     * await loops advertise.
     */
    private fun valveController() =
        MeterStandIn("C0:00:00:00:02:%02X".format(count), "5A4B%04X".format(count), backend, rb = true).install().also { meter = it }

    @Test
    fun bathPageOpeningAValveControllerStopsAtTheOpeningIdsSignature() {
        val rb = valveController()
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        page.setDevice(mapOf("mac" to rb.mac, "version" to "00"))

        page.open()
        answerTradeNo("T007")
        awaitTrue { lastScript(page) == "openResult(false)" }
        // The signature check names no algorithm in the code, so no opening id passes it.
        assertEquals("T007", backend.calls.last { it.first == "GetOpeningId" }.second["TradeNo"])
        assertTrue(rb.written.isEmpty())
    }

    @Test
    fun bathPageClosesAValveControllerEndingTheSessionAndCollectingItsOrder() {
        val rb = valveController()
        // 0x100001 written in hex reads 100001, the student's id. That is why the frame carries
        // 00100001 and the order's StudentId comes back as "100001".
        rb.sessionCard = 0x100001
        val page = page(ZKPageType.洗澡, BathUI::class.java)
        page.setDevice(mapOf("mac" to rb.mac, "version" to "00"))
        // The opening time and the access token an earlier open on this phone left behind.
        page.getSharedPreferences("ZKConnected", 0).edit().putString("openRBTime", "261216080000")
            .putString("accessToken", "T1").putLong("expireTime", Long.MAX_VALUE).commit()

        page.close()
        // The wallet the charge asks for follows the result at once, so the page is looked at after each task.
        awaitScript(page, "closeResult(true)")
        assertFalse(rb.isOpen)
        // substring(8, 10) is the fifth byte of each hex frame. Exactly these three commands must
        // be written, in this order.
        assertEquals(listOf("F5", "F2", "F0"), rb.written.map { it.substring(8, 10) })
        // dropLast(2) leaves the final byte out of the comparison; the frame ends with the card
        // number and the opening time from the prefs.
        assertEquals("5500010CF0" + "00100001" + "261216080000", rb.written.last().dropLast(2))
        val order = backend.calls.last { it.first == "usewater/Add" }.second
        assertEquals("100001" to "1.5", order["StudentId"] to order["UsePrice"])
        // Its reply's signature can't be checked either, so the order stays on the device uncleared.
        assertEquals(0x96, rb.order!![1])
    }

    @Test
    fun valveControllerOpensAfterUploadingTheOrderItHoldsAndRefusesWhileAnotherCardUsesIt() {
        val rb = valveController()
        // Collects each ConnectOptions the SDK hands to authenticate; a list's add returns true,
        // so every authenticate call answers true.
        val uploaded = mutableListOf<ConnectOptions>()
        var outcome: String? = null
        val callback = object : BluetoothCallback() {
            override fun authenticate(device: YxtDevice, cfg: ConnectOptions) = uploaded.add(cfg)
            // Answers true only for 0x100001, the number passed to open and held as the order's
            // first field.
            override fun checkTimeout(duration: Long) = duration == 0x100001L
            // Matches the 500 passed to open; 500 is 0x01F4, the four hex digits after the card
            // number in the final frame.
            override fun getStatusCode(): Short = 500
            override fun onStateChanged(device: YxtDevice, enable: Boolean) { outcome = "opened $enable" }
            // A refusal arrives as onTimeout with the SDK's message in code. Either callback sets
            // outcome, which the test waits on.
            override fun onTimeout(device: YxtDevice, timeout: TimeOut?, code: String?) { outcome = code }
        }
        val device = YxtDevice("ZK", rb.mac)

        // Another card holds the controller, so the first open must be refused with the busy
        // message.
        rb.sessionCard = 0x200002
        BleClient.getInstance().open(device, callback, 0x100001, 500, true, "261216090000")
        awaitTrue { outcome != null }
        assertEquals("设备正在忙,无法使用", outcome)

        rb.sessionCard = null
        // The order holds the card, the price 150, a month, day and time without a year, and
        // 0000000A. The open uploads it through authenticate before opening.
        rb.order = listOf(0x100001L, 150, "1216080000", "0000000A")
        // Reset so the second wait sees only the second open's outcome.
        outcome = null
        BleClient.getInstance().open(device, callback, 0x100001, 500, true, "261216090000")
        awaitTrue { outcome != null }
        assertEquals("opened true", outcome)
        assertEquals(0x100001L to 150, uploaded.single().studentId to uploaded.single().price)
        // Only the suffix is compared: "1216080000" carries no year, so whichever year the SDK
        // adds is left unchecked.
        assertTrue(uploaded.single().time.endsWith("-12-16 08:00:00"))
        assertEquals(0x100001L, rb.sessionCard)
        // After the upload the open frame carries the card, 500 as 01F4 and 0000000A from the
        // order. dropLast(2) again leaves out the final byte.
        assertEquals("5500010DF1" + "00100001" + "01F4" + "0000000A" + "01", rb.written.last().dropLast(2))
    }

    @Test
    fun valveControllerConnectReportsTheDeviceIdOfItsSettingsReply() {
        val rb = valveController()
        var outcome: String? = null
        // Runs the SDK's connect job directly, without a page; each of the listener's four
        // callbacks sets outcome.
        val connect = ZKConnectRunnable(host, YxtDevice("ZK", rb.mac))
        connect.listener = object : ConnectListener {
            override fun onStart(device: YxtDevice) {}
            override fun onSuccess(device: YxtDevice, deviceHexId: String) { outcome = "id $deviceHexId" }
            override fun onFail(device: YxtDevice, timeOut: TimeOut?, message: String?) { outcome = "fail $message" }
            override fun onBluetoothException(exception: ClientException) { outcome = exception.message }
        }
        connect.connect()
        awaitTrue { outcome != null }
        assertEquals("id 00000000", outcome)
        // single() also proves that exactly one frame, the F5 command, was written before the id
        // was reported.
        assertEquals("F5", rb.written.single().substring(8, 10))
    }

    @Test
    fun valveControllerOrderOfFebruary29IsUploadedWithItsDate() {
        val rb = valveController()
        val uploaded = mutableListOf<ConnectOptions>()
        var outcome: String? = null
        val callback = object : BluetoothCallback() {
            override fun authenticate(device: YxtDevice, cfg: ConnectOptions) = uploaded.add(cfg)
            // Unlike the previous test, this callback answers false for every value, yet the open
            // must still succeed.
            override fun checkTimeout(duration: Long) = false
            override fun getStatusCode(): Short = 500
            override fun onStateChanged(device: YxtDevice, enable: Boolean) { outcome = "opened $enable" }
            override fun onTimeout(device: YxtDevice, timeout: TimeOut?, code: String?) { outcome = code }
        }
        // February 29 exists only in leap years; the suffix check holds whichever year the SDK
        // attaches to the month-day time.
        rb.order = listOf(0x100001L, 150, "0229080000", "0000000A")
        BleClient.getInstance().open(YxtDevice("ZK", rb.mac), callback, 0x100001, 500, true, "261216090000")
        awaitTrue { outcome != null }
        assertEquals("opened true", outcome)
        // Passing the time as the message shows the value produced when the suffix is wrong.
        assertTrue(uploaded.single().time, uploaded.single().time.endsWith("-02-29 08:00:00"))
    }

    @Test
    fun valveControllerClosingCollectsAnOrderOfFebruary29WithItsDate() {
        val rb = valveController()
        val collected = mutableListOf<ConnectOptions>()
        var closed = false
        val listener = object : BluetoothListener() {
            // Records the collected order, then answers false through let.
            override fun authenticate(device: YxtDevice, cfg: ConnectOptions) = collected.add(cfg).let { false }
            override fun onDisconnected(device: YxtDevice) { closed = true }
        }
        rb.order = listOf(0x100001L, 150, "0229080000", "0000000A")
        // close takes the same arguments as open; the listener's onDisconnected marks the end of
        // the job.
        BleClient.getInstance().close(YxtDevice("ZK", rb.mac), listener, 0x100001, 500, true, "261216090000")
        awaitTrue(advance = true) { closed }
        assertTrue(collected.single().time, collected.single().time.endsWith("-02-29 08:00:00"))
    }

    /**
     * With advance, the main looper's clock runs on (half a second a round), so the SDK's own
     * timeouts fire.
     */
    private fun awaitScript(page: PageUI, script: String) {
        val looper = shadowOf(Looper.getMainLooper())
        // The deadline is ten seconds of wall-clock time, not looper time.
        val deadline = System.currentTimeMillis() + 10_000
        while (lastScript(page) != script && System.currentTimeMillis() < deadline) {
            // The clock moves on 100 ms and the meter advertises only when no task is queued.
            // Otherwise a single task runs and the script is checked again, so a result that a
            // later task overwrites is still seen.
            if (looper.isIdle) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100))
                meter.advertise()
                Thread.sleep(10)
            } else {
                looper.runOneTask()
            }
        }
        // Fails showing the expected and the last seen script rather than a bare timeout.
        assertEquals(script, lastScript(page))
    }

    private fun awaitTrue(advance: Boolean = false, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each round either runs what is due now or moves the looper clock 500 ms and runs what
        // comes due. Then the meter advertises, and the 10 ms sleep gives other threads, such as
        // the loopback backend's, time to answer.
        while (!condition() && System.currentTimeMillis() < deadline) {
            if (advance) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) else shadowOf(Looper.getMainLooper()).idle()
            meter.advertise()
            Thread.sleep(10)
        }
        // Checks the condition once more, so a wait that ran out fails with "timed out".
        assertTrue("timed out", condition())
    }
}
