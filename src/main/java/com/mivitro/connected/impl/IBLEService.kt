/*
 * Implements BLEService on top of BleManager and DevicePicker, turning their callbacks into
 * Failure and SuccessResult values posted through the base class. findDevice drives scanning. It
 * stops any earlier scan and may arm a timeout that posts a not-found failure. Then it either
 * hands the first device found for a given mac to its completion, or collects every found device
 * into deviceList, sorted by signal. connect maps BleManager connection and write events to
 * results, choosing the wake-up hint only when the lazily built target device has type "01".
 */
package com.mivitro.connected.impl

import android.bluetooth.BluetoothDevice
import androidx.appcompat.app.AppCompatActivity
import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.logassitant.runCallback
import com.mivitro.logassitant.delay
import pairing.DevicePicker
import codec.HexCodec

class IBLEService(dependencies: CommonDependencies) : BLEService(dependencies) {
    /**
     * Handle returned by delay for the pending timeout failure. It is passed to runCallback when a
     * scan is cancelled, when the scan's first lambda runs, and before a new timeout is armed.
     */
    private var hideTimer: ((Boolean) -> Unit)? = null
    /**
     * makeDevice runs only on first use, and every later getTargetDevice returns that same
     * instance.
     */
    private val deviceLazy = lazy {
        dependencies.makeDevice()
    }

    override fun resetState() {
        findDevice()
    }

    override fun cancelScan() {
        runCallback(hideTimer)
        BleManager.stopScan()
    }

    override fun dismissPicker() {
        DevicePicker.detach()
    }

    fun getTargetDevice() = deviceLazy.value

    /**
     * Clears the selection and the list without calling deviceCallback, so listeners are not told
     * the list emptied.
     */
    override fun disconnectAll() {
        cancelScan()
        stopScanning()
        this.selectedDevice = null
        deviceList.clear()
    }

    override fun stopConnect() {
        BleManager.cancelGattHelper()
    }

    override fun connect(device: Device, retryCount: Int) {
        BleManager.connect(device.mac, object : BleDelegate {
            override fun onConnectedFailure(message: String?) {
                // Not-found errors give the wake-up hint only for a type "01" target. Other
                // messages get a retry suffix, and a null message posts nothing and only hides the
                // HUD.
                if (message?.contains("找不到设备") == true) {
                    if (getTargetDevice().type == "01") {
                        postResult(Failure("找不到设备", "请靠近水控，轻触蓝色按钮一秒，唤醒水表！"))
                    } else {
                        postResult(Failure("连接失败", message))
                    }
                } else {
                    message?.also {
                        postResult(Failure("连接失败", it + "，请重试"))
                    } ?: dependencyRef.get()?.makeHideHUD()
                }
            }

            override fun onConnectedSuccess() {
                postResult(SuccessResult("连接成功"))
            }

            override fun onWriteFailure(message: String?) {
                postResult(Failure("连接失败", message + "，请重试"))
            }

            // Write results go through postWriteResult, not postResult, as a hex string of the
            // returned bytes.
            override fun onWriteSuccess(data: ByteArray) {
                postWriteResult(SuccessResult(HexCodec.bytesToHex(data)))
            }
        }, device.ble as? BluetoothDevice, retryCount)
    }

    override fun stopScanning() {
        BleManager.clearGattHelper()
    }

    override fun findDevice(mac: String?, timeOut: Int?, completion: ((Device?) -> Unit)?) {
        cancelScan()
        // With no mac this is a list scan, so the old list is cleared and deviceCallback gets null
        // before new results arrive.
        mac?:kotlin.run {
            deviceList.clear()
            deviceCallback?.invoke(null)
        }
        stopScanning()

        // The timer and scan lambdas reach the service only weakly, so once it is collected their
        // self?. calls do nothing.
        val self by WeakReferenceDelegate(this)

        timeOut?.also {
            runCallback(hideTimer)
            // timeOut is in milliseconds, so 5000 becomes a 5.0 second delay.
            hideTimer = delay(it / 1000.0) {
                if (self?.getTargetDevice()?.type == "01") {
                    self?.postResult(
                        Failure("找不到设备", "请靠近水控，轻触蓝色按钮一秒，唤醒水表！")
                    )
                } else {
                    self?.postResult(
                        Failure("找不到设备", "当前设备不在附近或已被占用，请检查设备状态！")
                    )
                }
            }
        }

        // The first lambda runs the timeout handle and hides the HUD. The trailing lambda receives
        // each scanned device.
        BleManager.startScan(mac, {
            runCallback(hideTimer)
            dependencyRef.get()?.makeHideHUD()
        }) { device, rssi, scanRecord ->
            val finalDevice = device.toDevice(rssi)

            // A targeted scan stops at the first report and hands it to completion, which is held
            // strongly, unlike the service.
            if (mac != null) {
                self?.cancelScan()
                completion?.invoke(finalDevice)
            } else {
                // Every report is appended with no duplicate check, and the list is re-sorted
                // strongest first before deviceCallback sees the new device.
                self?.deviceList?.add(finalDevice)
                self?.deviceList?.also {
                    if (it.size > 1) {
                        //根据信号排序
                        it.sortWith(RssiComparator())
                    }
                }
                self?.deviceCallback?.invoke(finalDevice)
            }
        }
    }

    override fun isDeviceConnected(mac: String): Boolean {
        return BleManager.isDeviceConnected(mac)
    }

    override fun pickDevice(completion: (Device) -> Unit) {
        DevicePicker.associateDevice { device ->
            device?.also { bleDevice ->
                bleDevice.toDevice(0)?.also {
                    completion.invoke(it)
                }
            }
        }
    }

    override fun showPicker(activity: AppCompatActivity) {
        DevicePicker.attach(activity)
    }

    override fun writeData(mac: String?, data: Any) {
        // mac is not used, so the command goes to whatever connection BleManager currently holds.
        BleManager.sendCommand(data)
    }
}
