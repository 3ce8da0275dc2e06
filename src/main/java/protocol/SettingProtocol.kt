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
        val length = body.length / 2 + 1
        var check = 0x00 xor 0x01 xor length
        for (i in body.indices step 2) check = check xor body.substring(i, i + 2).toInt(16)
        return "550001" + "%02X".format(length) + body + "%02X".format(check)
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
}
