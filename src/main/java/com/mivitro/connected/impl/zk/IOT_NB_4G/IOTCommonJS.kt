package com.mivitro.connected.impl.zk.IOT_NB_4G

import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult

/**
 * The NB/4G devices' A5 frames, as far as the commands define them: A5, a length byte LEN, then
 * LEN bytes (command byte and its arguments) and a check byte (XOR of the bytes after A5), so a
 * frame is LEN + 3 bytes. The arguments come as in a script call: "'01','0000…'". The devices'
 * cipher (transformData) and their QR payloads are not in this code base: data passes through
 * unchanged and device QR codes are left to the server (GetMachineInfo).
 */
object IOTCommonJS {

    @JvmStatic
    val instance get() = this

    /**
     * The hex of the command and its arguments, framed.
     */
    fun buildCommand(name: String, extra: Any?): String? {
        if (!name.matches(Regex("^[0-9A-Fa-f]{2}$"))) return null
        val args = (extra as? String)?.split(",")?.joinToString("") { it.trim().trim('\'') } ?: ""
        if (!args.matches(Regex("^([0-9A-Fa-f]{2})*$"))) return null
        return frame(name + args)
    }

    fun frame(body: String): String {
        val len = String.format("%02X", body.length / 2)
        return ("A5" + len + body + checkByte(len + body)).uppercase()
    }

    private fun checkByte(hex: String): String {
        var x = 0
        for (i in 0 until hex.length / 2) x = x xor hex.substring(i * 2, i * 2 + 2).toInt(16)
        return String.format("%02X", x)
    }

    /**
     * The devices' cipher is not held here; frames pass unchanged.
     */
    fun transformData(hex: String, decrypt: Boolean): String = hex

    fun changeChar2(hex: String, decrypt: Boolean): String = transformData(hex, decrypt)

    /**
     * A reply to command cmd (the frame that was sent): its data bytes as "data", or a failure
     * when the frame is broken or answers another command.
     */
    fun parseResult(cmd: String, read: String, openingId: String?): Result<Any> {
        val reply = read.uppercase()
        if (!reply.startsWith("A5") || reply.length < 8) return Failure("数据异常", "设备返回数据有误")
        val len = reply.substring(2, 4).toInt(16)
        if (reply.length < len * 2 + 6) return Failure("数据异常", "设备返回数据不全")
        val body = reply.substring(4, 4 + len * 2)
        if (checkByte(reply.substring(2, 4) + body) != reply.substring(4 + len * 2, 6 + len * 2)) {
            return Failure("数据异常", "设备返回数据校验失败")
        }
        val sent = cmd.uppercase().takeIf { it.startsWith("A5") && it.length >= 6 }?.substring(4, 6)
        val command = body.substring(0, 2)
        if (sent != null && sent != command) return Failure("数据异常", "设备应答不匹配")
        val data = body.substring(2)
        return SuccessResult(mapOf("cmd" to command, "data" to data, "openingId" to (openingId ?: "")))
    }

    /**
     * Device QR payloads are read by the server; none is parsed here.
     */
    fun resolveQrcode(hex: String): Map<String, String>? = null

    class QrcodeData(val randomValue: String, val payload: String)

    /**
     * Card-binding QR payloads are not defined in this code base.
     */
    fun decodeQrcode(hex: String): QrcodeData? = null

    /**
     * A setting value (decimal text) times scale, as len hex digits, e.g. "12" → "0C".
     */
    fun settingHex2(value: String, len: Int = 2, scale: Float = 1f): String {
        val number = ((value.toFloatOrNull() ?: 0f) * scale).toLong()
        return String.format("%0${len}X", number).takeLast(len)
    }
}
