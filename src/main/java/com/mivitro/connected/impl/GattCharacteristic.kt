/*
 * Holds a BLE connection's GATT handle with its write and notify characteristics, and sends text
 * over the write characteristic in pieces. write accepts a String, split into pieces of at most
 * maxWriteLength characters, or an ArrayList of commands sent one per write. Each piece goes
 * through writeData, which stores its callback in onWriteResult, replacing the previous one. The
 * next piece is sent from that callback, which passes the pending delay(1.5) handle to
 * runCallback. The delay(1.5) block also sends it.
 */
package com.mivitro.connected.impl

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import codec.toBytes
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logError
import com.mivitro.logassitant.runCallback

@SuppressLint("MissingPermission")
data class GattCharacteristic(
    var write: BluetoothGattCharacteristic? = null,
    var notify: BluetoothGattCharacteristic? = null,
    var gatt: BluetoothGatt? = null
) {
    var onWriteResult: ((status: Int) -> Unit)? = null

    /**
     * Starts at 40, and disconnect resets it to 40.
     */
    var maxWriteLength: Int = 40
        set(value) {
            field = value
            logError("写入长度 最大=$value")
        }

    fun writeData(content: String, result: ((status: Int) -> Unit)? = null) {
        val writeCharacteristic = this.write
        if (writeCharacteristic == null) {
            logError("发送失败 write=$writeCharacteristic")
            return
        }
        val array = content.toBytes()
        writeCharacteristic.setValue(array)
        logError("发送数据 -> ${content} ${writeCharacteristic.writeType} ${BleManager.getStatusText()}")
        onWriteResult = result
        // This fails if a write characteristic is set while gatt is null; the returned flag only
        // tells whether the write was started.
        val value = gatt!!.writeCharacteristic(writeCharacteristic)
        logError("发送数据 开始 return=$value")
    }


    /**
     * Unlike disconnect, this keeps gatt open.
     */
    fun clearCharacteristics() {
        write = null
        notify = null
    }

    fun disconnect() {
        logError("清理蓝牙")
        gatt?.close()
        gatt = null
        write = null
        notify = null
        maxWriteLength = 40
    }

    fun getDevice(): BluetoothDevice? = gatt?.device

    fun isReady(mac: String? = null): Boolean {
        return if (mac == null) {
            gatt != null && write != null && notify != null
        } else {
            // With a mac, the connected device's address must also match it.
            mac == gatt?.getGattAddress() && write != null && notify != null
        }
    }

    fun write(command: Any): Boolean {
        if (!isReady()) return false
        when (command) {
            is String -> writeChunked(command)
            is ArrayList<*> -> {
                // The list is consumed, because removeFirst mutates the caller's list. Example:
                // ["A","B"] sends A, then B once A's callback or timer fires; an empty list sends
                // nothing.
                if (command.size > 0) {
                    val rec = delay(1.5) {
                        write(command)
                    }
                    writeData(command.removeFirst().toString()) {
                        runCallback(rec)
                        write(command)
                    }
                }
            }
        }
        // True only means the connection was ready. Commands that are neither a String nor an
        // ArrayList are ignored but still return true.
        return true
    }

    private fun writeChunked(content: String) {
        // Example: with a limit of 40, a 100-character string goes out as 40, 40, then 20
        // characters.
        if (content.length > maxWriteLength) {
            val rec = delay(1.5) {
                writeChunked(content.substring(maxWriteLength))
            }
            writeData(content.substring(0, maxWriteLength)) {
                runCallback(rec)
                writeChunked(content.substring(maxWriteLength))
            }
        } else {
            writeData(content)
        }
    }
}
