/*
 * Models a scanned device with its identifiers, address, type, version, signal strength and an
 * optional Bluetooth handle, and carries it through Android parcels. Fields can be filled by name
 * from a map through reflection. value(forKey) runs reflected methods cached in DeviceKt with this
 * device, so deviceKt must be assigned first. writeToParcel and the parcel constructor must keep
 * the same field order.
 */
package com.mivitro.connected.Entities

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import com.mivitro.logassitant.logDebug
import java.lang.reflect.Field

open class Device : Parcelable {
    var sn = ""
    var nbid: String = ""
    var mac: String = ""
    var type: String = ""
    var version = ""
    var rawName = ""
    var rssi: Int = 0
    var ble:Any? = null
    var isPicked = false
    var isUpdated = false
    var data: String = ""
    private var _deviceVer: String? = null
    /**
     * With no explicit value this is built from type and version; type "T1" and version "2.0" give
     * "T1,2.0".
     */
    var deviceVer: String
        get() = _deviceVer ?: "$type,$version"
        set(value) { _deviceVer = value }


    constructor(
        sn:String = "",
        nbid:String = "",
        mac:String = "",
        type:String = "",
        version:String = "",
        rawName:String = "",
        rssi:Int = 0,
        ble:Any? = null
    ) {
        this.sn = sn
        this.nbid = nbid
        this.mac = mac
        this.type = type
        this.version = version
        this.rawName = rawName
        this.rssi = rssi
        this.ble = ble
    }


    // --- 键值设置逻辑 ---
    fun setValuesForKeys(data: Map<String, Any?>) {
        // Cleared first, so a map without a "deviceVer" key brings back the computed fallback.
        _deviceVer = null
        for (key in data.keys) {
            if (key == "deviceVer") {
                _deviceVer = data[key] as String?
                continue
            }
            // The field is searched on the runtime class, then only on its direct superclass; a
            // key found on neither is skipped.
            val field: Field? = try {
                this.javaClass.getDeclaredField(key)
            }
            catch (e:Exception) {
                try {
                    val superClz = this.javaClass.superclass
                    superClz?.getDeclaredField(key)
                }
                catch (e:Exception) {
                    continue
                }
            }
            try {
                // Kotlin properties live in private fields, so access must be opened before set; a
                // value of the wrong type throws and is caught below.
                field?.isAccessible = true
                field?.set(this, data[key])
            }
            catch (e:Exception) {
                // 无法赋值的键直接忽略
            }
        }
    }

    // --- 获取属性值逻辑 ---
    fun value(forKey: String): Any? {
        try {
            val previousMethod = when(forKey) {
                "name"->nameMethod
                "flag"->flagMethod
                "closeFailHint" -> closeFailHintMethod
                else->null
            }
            // If deviceKt is null the cached methods are null, so this returns null. Any
            // reflection error is caught below.
            return previousMethod?.invoke(deviceKt, this)
        }
        catch (e: Exception) {
            return null
        }
    }


    // MARK: Parcelable implementation
    @Suppress("DEPRECATION")
    constructor(parcel: Parcel) : this() {
        sn = parcel.readString() ?: ""
        nbid = parcel.readString() ?: ""
        mac = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        version = parcel.readString() ?: ""
        rawName = parcel.readString() ?: ""
        rssi = parcel.readInt()
        data = parcel.readString() ?: ""
        _deviceVer = parcel.readString()
        try { ble = parcel.readParcelable(BluetoothDevice::class.java.getClassLoader()) }
        catch (e:Exception) {
            logDebug("e=$e")
        }
    }

    data class Info(val flag:String, val name:String, val path:String)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sn)
        parcel.writeString(nbid)
        parcel.writeString(mac)
        parcel.writeString(type)
        parcel.writeString(version)
        parcel.writeString(rawName)
        parcel.writeInt(rssi)
        parcel.writeString(data)
        parcel.writeString(_deviceVer)
        /**
         * A ble value that is not a BluetoothDevice is written as null, so it reads back as null.
         */
        parcel.writeParcelable(ble as? BluetoothDevice, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Device> = object : Parcelable.Creator<Device> {
            override fun createFromParcel(parcel: Parcel): Device {
                return Device(parcel)
            }

            override fun newArray(size: Int): Array<Device?> {
                return arrayOfNulls(size)
            }
        }
    }
}
