package com.mivitro.connected.Utils

import androidx.appcompat.app.AppCompatActivity
import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import java.lang.ref.WeakReference

/**
 * The BLE side a flow talks to: find devices, connect one, write to it and get its answers. The
 * outcome of a connect reaches the connect callback; the device's answers (and failures once
 * connected) reach the data callback.
 */
abstract class BLEService(dependencies: CommonDependencies) {

    val dependencyRef: WeakReference<CommonDependencies> = WeakReference(dependencies)

    val deviceList: MutableList<Device> = mutableListOf()

    var deviceCallback: ((Device?) -> Unit)? = null

    var selectedDevice: Device? = null

    private var connectCallback: ((Result<Any>?) -> Unit)? = null

    private var dataCallback: ((Result<Any>?) -> Unit)? = null

    fun getDevices(): List<Device> = deviceList

    fun setConnectCallback(callback: ((Result<Any>?) -> Unit)?) {
        connectCallback = callback
    }

    fun setDataCallback(callback: ((Result<Any>?) -> Unit)?) {
        dataCallback = callback
    }

    fun setOnDeviceUpdate(callback: ((Device?) -> Unit)?) {
        deviceCallback = callback
    }

    /**
     * "More": the system's companion-device chooser; the chosen device goes to the listener.
     */
    fun setOnSelectListener(listener: (Device) -> Unit) {
        pickDevice { selectedDevice = it; listener(it) }
    }

    /**
     * The list screen, while it is being created: the chooser's result comes back to it.
     */
    fun register(activity: AppCompatActivity) {
        showPicker(activity)
    }

    fun release() {
        dismissPicker()
    }

    fun startScan() = findDevice(null, null, null)

    fun stopScan() = cancelScan()

    fun disconnect() = disconnectAll()

    /**
     * An already connected device is reported at once.
     */
    fun connect(device: Device?) {
        if (device == null || device.mac.isEmpty()) {
            postResult(Failure("连接失败", "未选择设备"))
        } else if (isDeviceConnected(device.mac)) {
            postResult(SuccessResult("连接成功"))
        } else {
            connect(device, 1)
        }
    }

    fun write(mac: String?, data: Any) = writeData(mac, data)

    /**
     * While a connect is pending its callback gets the result; after that, failures go to the
     * data callback so a waiting command ends.
     */
    fun postResult(result: Result<Any>?) {
        val callback = connectCallback ?: dataCallback
        callback?.invoke(result)
    }

    fun postWriteResult(result: Result<Any>?) {
        dataCallback?.invoke(result)
    }

    abstract fun resetState()
    abstract fun cancelScan()
    abstract fun dismissPicker()
    abstract fun disconnectAll()
    abstract fun stopConnect()
    abstract fun connect(device: Device, retryCount: Int)
    abstract fun stopScanning()
    abstract fun findDevice(mac: String? = null, timeOut: Int? = null, completion: ((Device?) -> Unit)? = null)
    abstract fun isDeviceConnected(mac: String): Boolean
    abstract fun pickDevice(completion: (Device) -> Unit)
    abstract fun showPicker(activity: AppCompatActivity)
    abstract fun writeData(mac: String?, data: Any)
}
