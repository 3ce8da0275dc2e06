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
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadow.api.Shadow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.random.Random

/**
 * Stand-in for a mini-program (version "01") BLE controller, beneath android.bluetooth through
 * Robolectric's shadows: it advertises to LE scans, offers service FFE0 (FFE1 write, FFE2
 * notify) and answers the MP strings: "AA" read → "55"+serial (20 bytes), or "A5" while it is
 * open (busy); the backend's authorization 5A+serial → "AA" (opened); "AC"+id → closed, "55"+serial
 * usage record. As an NB/4G device (iot) it answers the A5 frames instead: 08 random (drawn anew
 * for each session), 02 record (own record after a close: type 01, the whole cents counted
 * at centsPerMinute from the time it opened on the app's clock, the opening's system time), 06 01
 * auth → open, 06 02 → record cleared, 14 → closed. As a 中控 controller (rb) it answers the
 * 55 00 01 frames: F5 settings (serial at hex 44), F0 collect (0F with the card while a session
 * runs, else the order it holds), F1 confirm (opens with the balance, or only clears the order),
 * F2 ends the session into an order of usedCents. Answers go out in notifications of 20 bytes.
 */
class MeterStandIn(val mac: String, val sn: String, private val backend: ZkBackendStandIn, private val iot: Boolean = false,
                   private val rb: Boolean = false, private val centsPerMinute: Int = 50) {
    /**
     * The cents a 中控 controller's session leaves in its order.
     */
    var usedCents = 0x96
    private var random = "%08X".format(Random.nextInt())
    private var openedMillis = 0L
    private var openedAt: String? = null
    private var record: String? = null
    var isOpen = false
    /** A 中控 session's card, and the order (card, cents, MMddHHmmss, order id) it leaves. */
    var sessionCard: Long? = null
    var order: List<Any>? = null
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
        if (rb) return answerRB(hex)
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
            "08" -> "08$random"
            "02" -> "02" + (record?.takeIf { args.startsWith("01") } ?: "FF")
            "06" -> when {
                args.startsWith("01") && args.substring(2) == backend.iotAuthorization(sn) -> {
                    isOpen = true
                    openedAt = args.takeLast(12)
                    openedMillis = SystemClock.uptimeMillis()
                    "0600"
                }
                args.startsWith("02") -> {
                    record = null
                    "0600"
                }
                else -> "0601"
            }
            "14" -> {
                if (isOpen) {
                    val cents = (SystemClock.uptimeMillis() - openedMillis) * centsPerMinute / 60000
                    record = "01" + "0".repeat(18) + "%016X".format(cents) + openedAt + "20"
                    random = "%08X".format(Random.nextInt())
                }
                isOpen = false
                "1400"
            }
            else -> return null
        }
        return com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS.frame(reply)
    }

    private fun answerRB(hex: String): String? {
        if (!hex.startsWith("550001") || hex.length < 12) return null
        val data = hex.substring(10, hex.length - 2)
        val now = SimpleDateFormat("MMddHHmmss").format(Date())
        val reply = when (hex.substring(8, 10)) {
            "F5" -> "00" + "0".repeat(34) + sn.padEnd(20, '0') + "000000" + "5631" + "0000"
            "F0" -> sessionCard?.let { "0F" + now + "00" + "00000000" + "0000" + "0000" + "%08X".format(it) }
                ?: (order ?: listOf(data.substring(0, 8).toLong(16), 0, now, "%08X".format(++orders))).let {
                    order = it
                    "00" + it[2] + "00" + it[3] + "%04X".format(it[1]) + "0000" + "%08X".format(it[0])
                }
            "F1" -> {
                val balance = data.substring(8, 12).toInt(16)
                if (data.substring(20, 22) == "02") "00".also { order = null }
                else if (balance <= 0) "02"
                else "00".also {
                    order = null
                    sessionCard = data.substring(0, 8).toLong(16)
                    isOpen = true
                }
            }
            "F2" -> "00000000".also {
                sessionCard?.let { order = listOf(it, usedCents, now, "%08X".format(++orders)) }
                sessionCard = null
                isOpen = false
            }
            else -> return null
        }
        val body = "%02X".format(reply.length / 2 + 1) + reply
        var check = 1
        for (i in body.indices step 2) check = check xor body.substring(i, i + 2).toInt(16)
        return "550001" + body + "%02X".format(check)
    }

    private var orders = 0
}
