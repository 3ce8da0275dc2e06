package com.mivitro.connected

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadow.api.Shadow
import java.util.UUID

/**
 * Stand-in for a mini-program (version "01") BLE controller, beneath android.bluetooth through
 * Robolectric's shadows: it advertises to LE scans, offers service FFE0 (FFE1 write, FFE2
 * notify) and answers the MP strings: "AA" read → "55"+serial (20 bytes), the backend's
 * authorization 5A+serial → "AA" (opened), "AC"+id → closed, "55"+serial usage record.
 */
class MeterStandIn(val mac: String, val sn: String, private val backend: ZkBackendStandIn) {
    var isOpen = false
        private set
    val written = mutableListOf<String>()

    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    lateinit var device: BluetoothDevice
        private set

    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    fun install(name: String = "ZK-$sn"): MeterStandIn {
        device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
        return this
    }

    /**
     * Answers every running LE scan once.
     */
    fun advertise() {
        for (callback in shadowOf(adapter).leScanCallbacks.toList()) callback.onLeScan(device, -50, ByteArray(0))
    }

    private fun accept(gatt: BluetoothGatt) {
        val service = BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val props = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY
        val write = BluetoothGattCharacteristic(uuid("ffe1"), props, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val notify = BluetoothGattCharacteristic(uuid("ffe2"), props, BluetoothGattCharacteristic.PERMISSION_WRITE)
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(g, status, newState)

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(g, d, status)

            @Deprecated("Deprecated in Java")
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(g, c, status)
                val reply = answer(codec.HexCodec.bytesToHex(c.value)) ?: return
                Handler(Looper.getMainLooper()).post {
                    app.onCharacteristicChanged(g, notify, codec.HexCodec.hexToBytes(reply))
                }
            }
        })
        shadow.notifyConnection(mac)
    }

    private fun record() = ("55" + sn).padEnd(40, '0')

    private fun answer(hex: String): String? {
        written.add(hex)
        return when {
            hex == "AA" -> record()
            hex == backend.authorization(true, sn) -> {
                isOpen = true
                "AA00"
            }
            hex.startsWith("AC") -> {
                isOpen = false
                record()
            }
            else -> null
        }
    }
}
