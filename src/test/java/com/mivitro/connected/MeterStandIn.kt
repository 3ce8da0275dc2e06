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
 * notify) and answers the MP strings: "AA" read → "55"+serial (20 bytes), or "A5" while it is
 * open (busy); the backend's authorization 5A+serial → "AA" (opened); "AC"+id → closed, "55"+serial
 * usage record. As an NB/4G device (iot) it answers the A5 frames instead: 08 random, 02 record
 * (own record after a close: type 01, the cents used, the opening's system time), 06 01 auth →
 * open, 06 02 → record cleared, 14 → closed. Answers go out in notifications of 20 bytes.
 */
class MeterStandIn(val mac: String, val sn: String, private val backend: ZkBackendStandIn, private val iot: Boolean = false) {
    /**
     * The cents an NB/4G device counts for a session.
     */
    var usedCents = 0x96
    private var openedAt: String? = null
    private var record: String? = null
    var isOpen = false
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
                for (chunk in reply.chunked(40)) Handler(Looper.getMainLooper()).post {
                    app.onCharacteristicChanged(g, notify, codec.HexCodec.hexToBytes(chunk))
                }
            }
        })
        shadow.notifyConnection(mac)
    }

    private fun record() = ("55" + sn).padEnd(40, '0')

    private fun answer(hex: String): String? {
        written.add(hex)
        if (iot) return answerFrame(hex)
        return when {
            hex == "AA" -> if (isOpen) "A5" else record()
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

    private fun answerFrame(hex: String): String? {
        if (!hex.startsWith("A5") || hex.length < 8) return null
        val body = hex.substring(4, hex.length - 2)
        val args = body.substring(2)
        val reply = when (body.substring(0, 2)) {
            "08" -> "0811223344"
            "02" -> "02" + (record?.takeIf { args.startsWith("01") } ?: "FF")
            "06" -> when {
                args.startsWith("01") && args.substring(2) == backend.iotAuthorization(sn) -> {
                    isOpen = true
                    openedAt = args.takeLast(12)
                    "0600"
                }
                args.startsWith("02") -> {
                    record = null
                    "0600"
                }
                else -> "0601"
            }
            "14" -> {
                if (isOpen) record = "01" + "0".repeat(18) + "%016X".format(usedCents) + openedAt + "20"
                isOpen = false
                "1400"
            }
            else -> return null
        }
        return com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS.frame(reply)
    }
}
