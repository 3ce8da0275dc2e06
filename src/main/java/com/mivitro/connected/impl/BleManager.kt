/*
 * Keeps one Bluetooth LE link at a time in shared fields. connect either uses a device already
 * seen by a scan or first runs a timed scan for the MAC. connectGatt then opens GATT, retries
 * drops that happen before readiness, finds the write and notify characteristics, enables
 * notifications and reports success once. Device replies reach the current delegate's
 * onWriteSuccess, and writes go through gattHelper. Each connect replaces the delegate, so only
 * the latest caller hears outcomes.
 */
package com.mivitro.connected.impl

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.mivitro.logassitant.logError
import java.util.UUID

/**
 * The one GATT link the SDK keeps: scan (LE), connect, enable notifications on the configured
 * service/characteristics (BleConfig), write hex commands in chunks (GattCharacteristic) and hand
 * the device's notifications to the current delegate.
 */
@SuppressLint("MissingPermission")
object BleManager {

    @JvmStatic
    val instance get() = this

    /**
     * Receives the gatt and both characteristics in onServicesDiscovered. It is disconnected on
     * every new connectGatt, on every drop and in clearGattHelper.
     */
    private val gattHelper = GattCharacteristic()
    /**
     * The only receiver of connect outcomes and notifications; each connect call replaces it.
     */
    private var delegate: BleDelegate? = null
    private var connectingMac: String? = null
    /**
     * Set only in onReady, after notifications are enabled. Cleared by a new connectGatt, a drop
     * or clearGattHelper.
     */
    private var connected = false
    /**
     * The gatt of the attempt in progress, kept so cancelGattHelper can close it before the link
     * is ready.
     */
    private var pendingGatt: BluetoothGatt? = null
    /**
     * Keys are upper-case MACs, so lookups ignore the case of the caller's MAC.
     */
    private val foundDevices = mutableMapOf<String, BluetoothDevice>()
    private val deviceNames = mutableMapOf<String, String>()
    private var scanCallback: BluetoothAdapter.LeScanCallback? = null
    /**
     * The expiry callback of the current runScan. It is compared by identity, so an older timer
     * cannot stop a newer scan.
     */
    private var scanTimeout: ((Boolean) -> Unit)? = null

    /**
     * Null on hardware without Bluetooth; every use checks for that.
     */
    private val adapter: BluetoothAdapter? get() = BluetoothAdapter.getDefaultAdapter()

    val context: Context?
        get() = try {
            // Reaches the application through ActivityThread.currentApplication by reflection and
            // yields null if that lookup fails.
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
        } catch (e: Exception) {
            null
        }

    fun isBluetoothEnabled() = adapter?.isEnabled == true

    fun getStatusText() = if (connected) "已连接 $connectingMac" else "未连接"

    /**
     * The flag and gattHelper must both agree for the given MAC.
     */
    fun isDeviceConnected(mac: String) = connected && gattHelper.isReady(mac)

    // region scan
    /**
     * With a mac only that device is reported (then onFirst runs and the scan goes on until
     * stopped); without one, every device found.
     */
    fun startScan(mac: String?, onFirst: () -> Unit, onFound: (BluetoothDevice, Int, ByteArray?) -> Unit) {
        // Only one scan callback is kept, so a running scan is stopped first.
        stopScan()
        // Without an adapter the method returns, and neither callback ever runs.
        val adapter = adapter ?: return
        var first = true
        val callback = BluetoothAdapter.LeScanCallback { device, rssi, record ->
            if (mac != null && !device.address.equals(mac, true)) return@LeScanCallback
            foundDevices[device.address.uppercase()] = device
            // first makes onFirst run once per scan, on the first matching result.
            if (first) {
                first = false
                onFirst()
            }
            onFound(device, rssi, record)
        }
        scanCallback = callback
        adapter.startLeScan(callback)
    }

    fun stopScan() {
        scanCallback?.let { adapter?.stopLeScan(it) }
        scanCallback = null
    }

    /**
     * Looks the device up once so a later connect needs no scan; the handler shows the wait.
     */
    fun cacheDeviceName(mac: String, name: String, handler: ScanHandler) {
        // An empty MAC is neither cached nor scanned for.
        if (mac.isEmpty()) return
        deviceNames[mac.uppercase()] = name
        // A device already seen needs no scan, and the handler is not called at all.
        if (foundDevices.containsKey(mac.uppercase())) return
        handler.begin()
        runScan(mac, 5.0, { handler.finish(false) }) { handler.finish(true) }
    }
    /**
     * Looks for one device for at most seconds; the scan stops when it is found or the time is up.
     */
    private fun runScan(mac: String, seconds: Double, onMissing: () -> Unit, onFound: () -> Unit) {
        // timer is declared before it is assigned, so the closure can compare itself with
        // scanTimeout. Its expiry stops the scan only while this run is still the current one.
        var timer: ((Boolean) -> Unit)? = null
        timer = com.mivitro.logassitant.delay(seconds) {
            if (scanTimeout === timer) {
                stopScan()
                scanTimeout = null
            }
            onMissing()
        }
        scanTimeout = timer
        startScan(mac, {
            // Found before expiry: the timer is handed to runCallback, the scan stops, and
            // scanTimeout is cleared so a later cancelGattHelper has nothing left to run.
            com.mivitro.logassitant.runCallback(timer)
            stopScan()
            scanTimeout = null
            onFound()
        }) { _, _, _ -> }
    }
    // endregion

    // region connect
    fun connectWithDefaults(bleAddress: String, bleDelegate: BleDelegate, connectTimeOut: Long = 10000) {
        // Connects with one retry and with no BluetoothDevice, so an unseen MAC is scanned for
        // first.
        connect(bleAddress, bleDelegate, null, 1)
    }

    fun connect(address: String, delegate: BleDelegate) = connect(address, delegate, null, 1)

    /**
     * A device not seen yet is looked for first (6 s, "找不到设备" when missing). A dropped link
     * is tried again retry times.
     */
    fun connect(mac: String, delegate: BleDelegate, device: BluetoothDevice?, retry: Int) {
        this.delegate = delegate
        val adapter = adapter
        // No adapter, or Bluetooth switched off, is reported at once through the new delegate.
        if (adapter == null || !adapter.isEnabled) {
            delegate.onConnectedFailure("蓝牙未开启")
            return
        }
        if (isDeviceConnected(mac)) {
            delegate.onConnectedSuccess()
            return
        }
        // An explicitly passed device wins over the scan cache.
        val target = device ?: foundDevices[mac.uppercase()]
        if (target == null) {
            // On a find, connects the device the scan stored, with the same retry count.
            runScan(mac, 6.0, { delegate.onConnectedFailure("找不到设备") }) {
                foundDevices[mac.uppercase()]?.let { connectGatt(mac, it, retry) }
            }
            return
        }
        connectGatt(mac, target, retry)
    }

    private fun connectGatt(mac: String, device: BluetoothDevice, retry: Int) {
        // Drops whatever link gattHelper held, so there is only ever one link.
        gattHelper.disconnect()
        connected = false
        connectingMac = mac
        // Shared by all reconnects of this call. For example, retry 1 allows one extra connectGatt
        // after a drop before readiness; a second drop then reports "连接失败".
        var retries = retry
        val callback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                // On connect, the gatt is stored and services are discovered; success waits for
                // onReady.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gattHelper.gatt = gatt
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A drop after readiness only resets state and reports nothing. A drop before
                    // readiness retries, or reports failure once the retries are used up.
                    val wasConnected = connected
                    connected = false
                    gattHelper.disconnect()
                    gatt.close()
                    if (pendingGatt === gatt) pendingGatt = null
                    if (!wasConnected && retries > 0) {
                        retries--
                        pendingGatt = device.connectGatt(context, false, this)
                    } else if (!wasConnected) {
                        delegate?.onConnectedFailure("连接失败")
                    }
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                // Takes the first service matching any serviceUuids entry. write is matched by the
                // first characteristicUuids entry and notify by the last, so a single entry makes
                // both the same characteristic.
                val service = gatt.services.firstOrNull { s -> serviceUuids.any { uuidMatches(s.uuid, it) } }
                val chars = service?.characteristics ?: emptyList()
                // For example, for 0000ffe1-0000-1000-8000-00805f9b34fb, substring(4, 8) is
                // "ffe1", which matches "FFE1" ignoring case.
                val write = chars.firstOrNull { uuidMatches(it.uuid, characteristicUuids.first()) }
                val notify = chars.firstOrNull { uuidMatches(it.uuid, characteristicUuids.last()) }
                if (write == null || notify == null) {
                    delegate?.onConnectedFailure("连接失败")
                    return
                }
                gattHelper.gatt = gatt
                gattHelper.write = write
                gattHelper.notify = notify
                gatt.setCharacteristicNotification(notify, true)
                val descriptor = notify.getDescriptor(descriptorUuid)
                // With no descriptor, or a descriptor write that cannot be started, readiness
                // comes at once instead of in onDescriptorWrite.
                if (descriptor == null || !writeDescriptor(gatt, descriptor)) {
                    onReady()
                }
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                // onReady runs here whatever the status is; the connected check in onReady keeps
                // success to one report.
                onReady()
            }

            // Older Android versions call this overload and newer ones the one below with the
            // value. Both forward the bytes to onWriteSuccess.
            @Deprecated("Deprecated in Java")
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                characteristic.value?.let { delegate?.onWriteSuccess(it) }
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                delegate?.onWriteSuccess(value)
            }

            // gattHelper's onWriteResult sees every write status before a non-success status is
            // reported as a write failure.
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                gattHelper.onWriteResult?.invoke(status)
                if (status != BluetoothGatt.GATT_SUCCESS) delegate?.onWriteFailure("写入失败")
            }
        }
        logError("连接设备 $mac")
        // autoConnect false asks for a direct connection attempt.
        val gatt = device.connectGatt(context, false, callback)
        pendingGatt = gatt
        // A null gatt means no attempt was started, so the failure is reported at once.
        if (gatt == null) delegate?.onConnectedFailure("连接失败")
    }

    @Suppress("DEPRECATION")
    private fun writeDescriptor(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor): Boolean {
        // The value is set on the descriptor before the write; this is the deprecated call pair,
        // hence the suppression.
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        return gatt.writeDescriptor(descriptor)
    }

    private fun onReady() {
        // Guards against a second success report for the same link.
        if (connected) return
        connected = true
        delegate?.onConnectedSuccess()
    }

    /**
     * "FFE1" matches the 16-bit form inside the full UUID.
     */
    private fun uuidMatches(uuid: UUID, short: String) =
        uuid.toString().substring(4, 8).equals(short, true) || uuid.toString().equals(short, true)
    // endregion

    fun sendCommand(command: Any) {
        // When gattHelper cannot write, the failure goes to the delegate as a write failure.
        if (!gattHelper.write(command)) delegate?.onWriteFailure("设备未连接")
    }

    /**
     * Stops a connect in progress.
     */
    fun cancelGattHelper() {
        stopScan()
        // Runs the pending look-up timeout, if any, through runCallback after the scan is stopped.
        com.mivitro.logassitant.runCallback(scanTimeout)
        // A ready link is left alone; only an attempt still in progress is torn down.
        if (!connected) {
            gattHelper.disconnect()
            pendingGatt?.close()
            pendingGatt = null
        }
    }

    /**
     * Unlike cancelGattHelper, this drops the link whether or not it was ready.
     */
    fun clearGattHelper() {
        stopScan()
        connected = false
        gattHelper.disconnect()
    }
}
