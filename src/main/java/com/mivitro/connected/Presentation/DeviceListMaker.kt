/*
 * Presents nearby BLE devices in a fragment and reports the one the user picks through the
 * completion callback. Once the view exists it gets a BLEService from the dependencies, uses the
 * service's update callback to refresh the list and to highlight the device whose MAC matches the
 * room MAC from the activity intent, and starts a scan. Picking a row or the highlighted entry
 * goes through selectDevice, which may ask for confirmation, then stops scanning and completes
 * with that device. On destroy the scan and callback are torn down and completion is called with
 * null.
 */
package com.mivitro.connected.Presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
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
import com.mivitro.logassitant.logDebug

class DeviceListMaker : Fragment(), UIPresentedMaker  {
    override var completion: ((Result<Any>?)->Unit)? = null
    override var entrySuccess: SuccessResult<Any>? = null
    override var dependencies: CommandDependencies? = null

    /**
     * Cached on first access; it stays null if the activity is missing at that moment or the
     * intent has no roomMac extra, and a null value turns off the mismatch check.
     */
    private val roomMac : String? by lazy {
        activity?.intent?.getStringExtra("roomMac")
    }
    private var bleService: BLEService? = null
    private var adapter: DeviceAdapter? = null
    private val moreButton :View? by lazy { activity?.findViewById(R.id.btnMore) }
    private var handler: android.os.Handler? = null
    private var refreshRunnable: Runnable? = null
    /**
     * True from the start of a scan until the delayed runnable clears it ten seconds later;
     * startScan uses it to skip restarts.
     */
    private var scanning: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.device_list_view, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("deinit $this")
        dependencies?.makeHideHUD()

        bleService?.stopScan()
        this.scanning = false
        bleService?.setOnDeviceUpdate (null)
        bleService?.release()
        bleService = null
        // Completion receives null here, so callers must accept a null result.
        this.completion?.let { it(null) }

        refreshRunnable?.let { handler?.removeCallbacks(it) }
        handler = null
        refreshRunnable = null
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without dependencies or a service the method returns here, so no adapter is set and no
        // scan is started.
        this.bleService = dependencies?.makeBLEService() ?: return
        val devices = bleService!!.getDevices()
        adapter = DeviceAdapter(context, devices)
        // weak reference so the callbacks below do not keep the fragment alive
        val self by WeakReferenceDelegate(this)

        bleService?.setOnDeviceUpdate {
            if (moreButton?.visibility == View.VISIBLE) {
                moreButton?.visibility = View.GONE
            }
            if (it != null && it.mac == self?.roomMac)
                self?.showDevice(it)
            try {
                self?.adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                logDebug("notifyDataSetChanged Exception=${e}")
            }
        }
        // Created before startScan below, because startScan posts its reset runnable on this
        // handler.
        handler = android.os.Handler()
        requireView().findViewById<ListView>(R.id.list_view)!!.adapter = adapter

        requireView().findViewById<ListView>(R.id.list_view)!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val device = self?.bleService?.getDevices()!![position]
                self?.selectDevice(device)
            }
        // The scan button is shown only when MessageUtils.message contains this marker text;
        // tapping it stops scanning and completes with the MsgError value instead of a device.
        if (MessageUtils.message?.contains("扫码获取") == true) {
            requireView().findViewById<Button>(R.id.scanButton)!!.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.scanButton)!!.setOnClickListener {
                self?.bleService?.stopScan()
                self?.scanning = false
                self?.completion?.let { it(SuccessResult(MsgError.扫码获取)) }
            }
        }
        startScan()
    }

    fun selectDevice(device: Device) {
        val self by WeakReferenceDelegate(this)
        val action = {
            self?.bleService?.stopScan()
            self?.scanning = false
            self?.completion?.let { it(SuccessResult(device)) }
        }
        // Example: roomMac "A" with a device whose mac is "B" shows a confirmation alert, while
        // equal MACs or no roomMac complete at once.
        if (roomMac != null && roomMac != device.mac) {
            showAlert(
                context,
                "温馨提示",
                "请求绑定设备与选择房间登记设备不符，是否确认？",
                listOf("确认", "取消")
            ) {
                // Only a button with the default style proceeds; any other choice leaves the scan
                // running.
                if (it.style == UIAlertAction.Style.default) {
                    action()
                }
            }
        } else {
            action()
        }
    }

    @Synchronized
    fun startScan() {
        val bleService = this.bleService ?: return
        // Example: a second call within ten seconds that already has one or more devices only
        // shows a refresh HUD, but with zero devices the scan starts again.
        if (this.scanning && bleService.getDevices().size > 0) {
            dependencies?.makeDelayHUD("刷新中!")
            return
        }
        bleService.startScan()
        this.scanning = true
        val self by WeakReferenceDelegate(this)
        refreshRunnable = Runnable {
            self?.scanning = false
        }
        // After ten seconds scanning is cleared, so the next call can start a new scan.
        handler?.postDelayed(refreshRunnable!!, 10 * 1000)
    }

    /**
     * Fills the separate room entry with the matching device in MAIN_COLOR and fake-bold text,
     * shows it, and makes tapping it select that device; it runs again on every matching update.
     */
    private fun showDevice(device: Device) {
        val blueClr = this.resources.getColor(R.color.MAIN_COLOR)
        this.view?.findViewById<TextView>(R.id.text1)?.setTextColor(blueClr)
        this.view?.findViewById<TextView>(R.id.text1)?.paint?.isFakeBoldText = true
        this.view?.findViewById<TextView>(R.id.text1)?.text = device.rawName
        this.view?.findViewById<TextView>(R.id.text2)?.setTextColor(blueClr)
        this.view?.findViewById<TextView>(R.id.text2)?.paint?.isFakeBoldText = true
        this.view?.findViewById<TextView>(R.id.text2)?.text = device.mac

        this.view?.findViewById<TextView>(R.id.text3)?.setTextColor(blueClr)
        this.view?.findViewById<TextView>(R.id.text3)?.paint?.isFakeBoldText = true
        this.view?.findViewById<TextView>(R.id.text3)?.text = device.rssi.toString()

        this.view?.findViewById<LinearLayout>(R.id.roomItem)?.visibility = View.VISIBLE
        this.view?.findViewById<View>(R.id.item)?.visibility = View.VISIBLE

        val self by WeakReferenceDelegate(this)
        this.requireView().findViewById<View>(R.id.item)!!.setOnClickListener {
            self?.selectDevice(device)
        }
    }
}
