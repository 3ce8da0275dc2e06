/*
 * Shows the Bluetooth devices found by a scan and passes the one the user picks to `completion`.
 * `onCreate` runs the callback registered under `closureHash` first. `initViews` then hooks the
 * service's device updates to the list and starts the first scan. Scans are throttled by a
 * 10-second window kept in `refreshing`, `lastRefreshTime` and a `Handler` runnable. `onDestroy`
 * removes the registration, tears down the service, and calls `completion` with null.
 */
package com.mivitro.connected.Presentation

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.UIPresentedMaker
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.MsgError
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.Utils.UIAlertAction
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.connected.Utils.showAlert
import com.mivitro.logassitant.R
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.runCallback
import com.mivitro.logassitant.logDebug

import java.lang.ref.WeakReference
import java.util.Date

class DeviceListActivity : AppCompatActivity(), UIPresentedMaker {
    companion object {
        /**
         * Keyed by `closureHash`; each instance runs its own entry in `onCreate` and removes it in
         * `onDestroy`.
         */
        var callbacks = SparseArray<(DeviceListActivity) -> Unit>(0)
        /**
         * Held weakly, so the companion object doesn't keep a destroyed activity alive; set in
         * `onCreate` and cleared in `onDestroy`.
         */
        var instanceRef: WeakReference<DeviceListActivity>? = null
    }

    /**
     * Defaults to 0 when the intent has no such extra.
     */
    private val closureHash: Int by lazy { intent?.getIntExtra("closureHash", 0) ?: 0 }

    /**
     * Lazy, so it is evaluated once at first read; if `dependencies` is still null then, this
     * stays null for the activity's lifetime.
     */
    val bleService: BLEService? by lazy { dependencies?.makeBLEService() }


    /**
     * The `!!` relies on `initViews` having returned early when `bleService` is null; the adapter
     * is given the list from `getDevices`, and `notifyDataSetChanged` redraws it.
     */
    private val adapter: DeviceAdapter by lazy { DeviceAdapter(this, bleService!!.getDevices()) }

    /**
     * When present, the matching device gets a highlighted row, and choosing any other device
     * first asks for confirmation.
     */
    private val roomMac: String? by lazy { intent?.getStringExtra("roomMac") }

    /**
     * True while a scan window is open; `lastRefreshTime` marks when that window started, in epoch
     * milliseconds.
     */
    private var refreshing = false;
    private var lastRefreshTime = Date().time
    private var handler: Handler? = null
    private var refreshRunnable: Runnable? = null


    /**
     * Lets `hideLoading` skip hiding when this activity has not shown a HUD.
     */
    private var loadingShown = false
    /**
     * Holds what `delay` returned in `onCreate`; it is handed to `runCallback` in `onDestroy`.
     */
    private var delayedTask: ((Boolean) -> Unit)? =  null

    /**
     * Receives a device, a `MsgError` value, or null from `onDestroy`.
     */
    override var completion: ((Result<Any>?) -> Unit)? = null;

    override var dependencies: CommandDependencies? = null;
    override var entrySuccess: SuccessResult<Any>? = null;


    private fun hideLoading() {
        if (loadingShown) {
            loadingShown = false
            dependencies?.makeHideHUD()
        }
    }

    private fun showLoading(text: String) {
        loadingShown = true
        dependencies?.makeShowHUD(text)
    }


    /**
     * Stops the scan, ends the refresh window and reports the device; a device that differs from
     * `roomMac` is reported only if the user picks the default-style alert action.
     */
    private fun connectDevice(device: Device) {
        // Callbacks hold the activity weakly so they don't keep it alive
        val self by WeakReferenceDelegate(this)
        val completion = {
            self?.bleService?.stopScan()
            self?.refreshing = false

            self?.completion?.invoke(SuccessResult(device))
        }
        if (roomMac != null && roomMac != device.mac) {
            showAlert(this, "温馨提示", "请求绑定设备与选择房间登记设备不符，是否确认？", listOf("确认", "取消")) { action ->
                if (action.style == UIAlertAction.Style.default) {
                    completion()
                }
            }

        } else
            completion()
    }

    private fun initViews() {
        if (bleService == null) {
            dependencies?.makeDelayHUD("初始化失败!")
            return
        }
        val self by WeakReferenceDelegate(this)
        // On each update, hides the "more" panel, highlights the room device if it matches, and
        // redraws the list; loading is hidden only once an update carries a device.
        bleService?.setOnDeviceUpdate { device ->
            val llMore = findViewById<LinearLayout>(R.id.llMore)
            if (llMore?.visibility == View.VISIBLE)
                llMore?.visibility = View.GONE
            if (device != null && device.mac == self?.roomMac) {
                self?.showRoomDevice(device)
            }
            // Exceptions from the redraw are logged and swallowed, so the listener keeps working.
            try {
                self?.adapter?.notifyDataSetChanged()
                if (device != null)
                    self?.hideLoading()
            } catch (e: Exception) {
                logDebug("notifyDataSetChanged Exception=$e")
            }
        }
        handler = Handler()
        findViewById<ListView>(R.id.list_view)!!.adapter = adapter
        findViewById<ListView>(R.id.list_view)!!.setOnItemClickListener { _, _, position, _ ->
            val device = self?.bleService?.getDevices()!![position]
            self?.connectDevice(device)
        }
        // The scan button appears only for this message; tapping it reports a `MsgError` value
        // instead of a device.
        if (MessageUtils.currentMessage()?.contains("扫码获取") == true) {
            findViewById<Button>(R.id.scanButton)!!.visibility = View.VISIBLE
            findViewById<Button>(R.id.scanButton)!!.setOnClickListener { v ->
                self?.bleService?.stopScan()
                self?.refreshing = false
                self?.completion?.invoke(SuccessResult(MsgError.扫码获取))
            }
        }
        startRefresh()
    }

    private fun startRefresh() {
        if (bleService == null) {
            dependencies?.makeDelayHUD("初始化失败!")
            return
        }
        // A new scan is refused while a window is open and a device has been found. Example: a
        // window started 3400 ms ago gives 3400/1000 = 3 (Long division), so it shows 10 - 3 = 7.
        // With no devices yet, a rescan is allowed at any time.
        if (refreshing && this.bleService!!.getDevices().size > 0) {
            val sec = 10 - (Date().time - lastRefreshTime) / 1000;
            dependencies?.makeDelayHUD("$sec" + "秒后再刷新")
            return
        }
        showLoading("扫描中...")
        logDebug("刷新状态 $refreshing ${this.bleService!!.getDevices().size}")
        refreshing = true
        this.bleService!!.startScan()
        val self by WeakReferenceDelegate(this)
        // Removes the previous timer, so it can't end this new window early.
        refreshRunnable?.also {
            handler?.removeCallbacks(it)
        }
        // After 10000 ms, hides loading and reopens refreshing; the scan itself is not stopped
        // here.
        refreshRunnable = Runnable {
            self?.hideLoading()
            self?.refreshing = false
        }
        lastRefreshTime = Date().time
        handler?.postDelayed(refreshRunnable!!, 10000)
    }

    /**
     * Uses the same throttle as `startRefresh`; otherwise it routes the service's selections to
     * `connectDevice`.
     */
    private fun onMoreClick() {
        if (refreshing && this.bleService!!.getDevices().size > 0) {
            val sec = 10 - (Date().time - lastRefreshTime) / 1000;
            dependencies?.makeDelayHUD("$sec" + "秒后再更多")
            return
        }
        bleService?.setOnSelectListener { device ->
            connectDevice(device)
        }
    }

    /**
     * Fills `text1`..`text3` with name, MAC and RSSI in bold main colour; tapping the row connects
     * that device.
     */
    private fun showRoomDevice(device: Device) {
        val color = resources.getColor(R.color.MAIN_COLOR)
        findViewById<TextView>(R.id.text1)?.setTextColor(color)
        findViewById<TextView>(R.id.text1)?.paint?.isFakeBoldText = true
        findViewById<TextView>(R.id.text1)?.text = device.rawName

        findViewById<TextView>(R.id.text2)?.setTextColor(color)
        findViewById<TextView>(R.id.text2)?.paint?.isFakeBoldText = true
        findViewById<TextView>(R.id.text2)?.text = device.mac

        findViewById<TextView>(R.id.text3)?.setTextColor(color)
        findViewById<TextView>(R.id.text3)?.paint?.isFakeBoldText = true
        findViewById<TextView>(R.id.text3)?.text = device.rssi.toString()

        findViewById<LinearLayout>(R.id.roomItem)?.visibility = View.VISIBLE

        findViewById<View>(R.id.item)?.visibility = View.VISIBLE
        val self by WeakReferenceDelegate(this)
        findViewById<View>(R.id.item)!!.setOnClickListener { v -> self?.connectDevice(device) }
    }

    /**
     * Handles the custom bar's buttons with the same actions as `onOptionsItemSelected`.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.tvBack -> finish()
            R.id.tvRefresh, R.id.btnRefresh -> startRefresh()
            R.id.tvMore, R.id.btnMore -> onMoreClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_list_container)
        instanceRef = WeakReference(this)
        // With a support action bar, the custom bar is hidden; without one, the back button's
        // drawables are tinted instead.
        if (supportActionBar != null) {
            findViewById<View>(R.id.rlActionBar)!!.visibility = View.GONE
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_back_gray)
            supportActionBar?.title = "设备列表"
        } else {
            for (drawable in findViewById<TextView>(R.id.tvBack)!!.compoundDrawables) {
                if (drawable != null) {
                    drawable.setTint(resources.getColor(R.color.BAR_TINT))
                }
            }
        }
        // Must run before the next line first reads `bleService`, because that lazy value is built
        // from `dependencies`.
        callbacks[closureHash]?.invoke(this)
        this.bleService?.register(this)
        initViews()
        // On API 26+, `delay(10.0)` shows the "more" panel if no device has been found by then; a
        // later device update hides it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<View>(R.id.tvMore)!!.visibility = View.VISIBLE
            delayedTask = delay(10.0) {
                if (this.bleService?.getDevices()?.isEmpty() == true) {
                    findViewById<LinearLayout>(R.id.llMore)!!.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.refresh, menu)
        // Below API 26 the "more" item is removed, matching the hidden `tvMore` button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && menu != null) {
            menu.removeItem(R.id.more)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * `completion` is invoked with null here even when a device was already reported, so its
     * receiver sees both calls.
     */
    override fun onDestroy() {
        super.onDestroy()
        logDebug("deinit $this")
        instanceRef = null
        callbacks.remove(closureHash)
        this.bleService?.release()
        runCallback(delayedTask)
        dependencies?.makeHideHUD()
        bleService?.stopScan()
        refreshing = false
        bleService?.setOnDeviceUpdate(null)
        this.bleService?.disconnect()
        completion?.invoke(null)

        // Cancels a pending window timer so it doesn't run after destruction.
        refreshRunnable?.also {
            handler?.removeCallbacks(it)
        }
        handler = null;
        refreshRunnable = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.refresh -> startRefresh()
            R.id.more -> onMoreClick()
        }
        return super.onOptionsItemSelected(item)
    }
}
