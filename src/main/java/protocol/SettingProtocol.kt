package protocol

/**
 * The commands the phone writes to a 中控 valve controller (device version "00"), as hex.
 *
 * A frame is `55 00 01 LEN CMD DATA.. XOR`: LEN counts the bytes after it, XOR is the XOR of the
 * bytes from the 00 after 55 up to it (`55000103F500F7`, `55000105F2000000F6`, as the RawBLE
 * commands write them). The command codes are those of the RawBLE flow: F5 reads the device's
 * settings, F0 collects the order the device holds ("采集"), F1 confirms it (opening the valve or,
 * after a close, clearing the order), F2 ends the consumption ("关阀"/"终止消费").
 * Ids are 4 bytes, amounts 2 bytes (cents), times 6 BCD bytes yyMMddHHmmss.
 */
object SettingProtocol {

    const val READ = 0xF5
    const val COLLECT = 0xF0
    const val CONFIRM = 0xF1
    const val ABORT = 0xF2

    /** The mode byte of a confirm: open online, open offline, or only clear the collected order. */
    const val MODE_OFFLINE = 0
    const val MODE_ONLINE = 1
    const val MODE_CLEAR = 2

    @JvmStatic
    fun frame(command: Int, data: String): String {
        val body = "%02X".format(command) + data
        val checked = "0001" + "%02X".format(body.length / 2 + 1) + body
        return "55" + checked + "%02X".format(checkByte(checked))
    }

    /** The XOR of the bytes of [hex], the check byte a frame ends with. */
    internal fun checkByte(hex: String): Int {
        var check = 0
        for (i in hex.indices step 2) check = check xor hex.substring(i, i + 2).toInt(16)
        return check
    }

    @JvmStatic
    fun buildGetSettingCommand(): String = frame(READ, "00")

    @JvmStatic
    fun abortCommand(): String = frame(ABORT, "000000")

    /** After a close: clears the order just collected and leaves the valve shut. */
    @JvmStatic
    fun confirmCommand(cardNumber: Long, balance: Short, orderId: String?): String =
        confirm(cardNumber, balance, orderId, MODE_CLEAR)

    internal fun confirm(id: Long, balance: Short, orderId: String?, mode: Int): String =
        frame(CONFIRM, id4(id) + "%04X".format(balance.toInt() and 0xFFFF) + (orderId ?: "").padStart(8, '0').takeLast(8) + "%02X".format(mode))

    internal fun id4(id: Long) = "%08X".format(id and 0xFFFFFFFFL)

    // The settings read, write and rename of app.ble and DeviceNameSetter.

    /** Writes the settings block: `55 00 01 16 F6 KEY(4) BLOCK(16) XOR` ([buildFrame]). */
    private const val WRITE = 0xF6

    /** Renames the device: `55 00 01 LEN F7 NAME.. XOR` ([buildSetNameCommand]). */
    private const val SET_NAME = 0xF7

    private const val WRITE_REPLY = 0x03

    private fun hex(reply: ByteArray) = codec.HexCodec.bytesToHex(reply)

    /**
     * Whether [reply] is the settings reply, the answer to [buildGetSettingCommand]:
     * `55 00 01 LEN STATUS DATA.. XOR`, LEN 0x23 or more. By hex position: status 8; the settings
     * block 10-41 (16 bytes, as a write gives it back: a header 10-13, the device code 14-17, 00 18-19,
     * the device clock yyMMddHHmm 20-29, a tail 30-37, the block's end 0E0F 38-41); the serial 44-63.
     */
    @JvmStatic
    fun isSettingResponse(reply: ByteArray): Boolean = ProtocolParser.isReturnSettingResult(hex(reply))

    /** The fields of a settings reply ([isSettingResponse]) by name: header, deviceCode, time, tail, sn. */
    @JvmStatic
    fun parseSettings(reply: ByteArray): Map<String, String> {
        val hex = hex(reply)
        return linkedMapOf(
            "header" to hex.substring(10, 14),
            "deviceCode" to hex.substring(14, 18),
            "time" to hex.substring(20, 30),
            "tail" to hex.substring(30, 38),
            "sn" to ProtocolParser.parseReturnSetting(hex)
        )
    }

    /** A settings reply as the JSON text a settings read hands on (the fields of [parseSettings]). */
    @JvmStatic
    fun buildResult(reply: ByteArray): String = org.json.JSONObject(parseSettings(reply)).toString()

    /** The settings block before the clock: header, device code and 00 (hex 10-19 of the reply). */
    @JvmStatic
    fun getDeviceHeader(reply: ByteArray): String = hex(reply).substring(10, 20)

    /** The settings block between the clock and its end 0E0F (hex 30-37 of the reply). */
    @JvmStatic
    fun getDeviceTail(reply: ByteArray): String = hex(reply).substring(30, 38)

    /**
     * The settings write: `55 00 01 16 F6 KEY BLOCK XOR`, KEY 4 bytes as the caller gives them, BLOCK
     * the 16-byte settings block laid out as the settings reply holds it ([isSettingResponse]).
     */
    @JvmStatic
    fun buildFrame(content: String, key: String): String = frame(WRITE, key + content)

    /** The rename: `55 00 01 LEN F7 NAME XOR`, NAME the new name's bytes (10 characters: LEN 0x0C). */
    @JvmStatic
    fun buildSetNameCommand(name: String): String = frame(SET_NAME, hex(name.toByteArray()))

    /**
     * Whether [reply] answers a settings write or a rename: `55 00 01 03 STATUS CMD XOR`, CMD the
     * command answered (F6 or F7).
     */
    @JvmStatic
    fun isWriteResponse(reply: ByteArray): Boolean {
        val hex = hex(reply)
        return ProtocolParser.isValidFrame(hex) && hex.substring(6, 8).toInt(16) == WRITE_REPLY
    }

    /** Whether a write reply ([isWriteResponse]) says done: status 00. */
    @JvmStatic
    fun isWriteSuccess(reply: ByteArray): Boolean = hex(reply).substring(8, 10) == "00"

    /**
     * Whether the settings were read, so that a settings write may go; a settings read sets it, a
     * write the device has taken clears it.
     */
    @JvmStatic
    var isParamsReady: Boolean = false
}
