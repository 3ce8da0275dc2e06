package protocol

/**
 * Reads the replies of a 中控 valve controller and builds its collect and open commands (framing in
 * [SettingProtocol]).
 *
 * A reply is `55 00 01 LEN STATUS DATA.. XOR`, the status first as the RawBLE F0/F1 replies are read,
 * and which command it answers is told by its length: 0x02 a confirm, 0x05 an abort, 0x14 a
 * collect, 0x23 or more the settings (the device-info reply the pick reads, serial at hex 44).
 * A collect reply holds, by hex position: status 8, the device time MMddHHmmss in BCD 10-19, the
 * order id 22-29 (the RawBLE "MachineRandom"), the amount used in cents 30-33, the card (user id)
 * 38-45 (the RawBLE "communicationid").
 */
object ProtocolParser {

    private const val CONFIRM_REPLY = 0x02
    private const val ABORT_REPLY = 0x05
    private const val COLLECT_REPLY = 0x14
    private const val SETTING_REPLY = 0x23

    fun isValidFrame(hex: String): Boolean {
        if (!hex.startsWith("550001", true) || hex.length < 10 || hex.length % 2 != 0) return false
        val length = hex.substring(6, 8).toInt(16)
        if (hex.length != (length + 4) * 2) return false
        return SettingProtocol.checkByte(hex.substring(2, hex.length - 2)) == hex.takeLast(2).toInt(16)
    }

    private fun length(hex: String) = if (isValidFrame(hex)) hex.substring(6, 8).toInt(16) else -1

    private fun field(hex: String, start: Int, size: Int) =
        if (hex.length >= start + size) hex.substring(start, start + size) else ""

    fun isReturnSettingResult(hex: String) = length(hex) >= SETTING_REPLY

    /** The device's serial, as the pick keeps it. */
    fun parseReturnSetting(hex: String) = field(hex, 44, 20)

    fun isConnectResult(hex: String) = length(hex) == COLLECT_REPLY

    fun parseConnectStatus(hex: String) = field(hex, 8, 2).toInt(16)

    fun parseDeviceTime(hex: String) = field(hex, 10, 10)

    fun parseDeviceId(hex: String) = field(hex, 22, 8)

    fun parseTimeOffset(hex: String) = field(hex, 30, 4).toInt(16).toShort().toInt()

    fun parseCardNumber(hex: String) = field(hex, 38, 8).toLong(16)

    fun isConfirmResult(hex: String) = length(hex) == CONFIRM_REPLY

    fun parseOpen2Status(hex: String) = field(hex, 8, 2).toInt(16)

    fun isAbortResult(hex: String) = length(hex) == ABORT_REPLY

    fun isAbortSuccess(hex: String) = field(hex, 8, 2) == "00"

    /** Collects the order the device holds; with no time (offline) the time bytes are zero. */
    fun buildCollectOrderCommand(id: Long, orderTime: String?): String {
        val time = orderTime?.takeIf { it.length == 12 && it.all(Char::isDigit) } ?: "000000000000"
        return SettingProtocol.frame(SettingProtocol.COLLECT, SettingProtocol.id4(id) + time)
    }

    fun buildConfirmOnlineCommand(id: Long, balance: Short, orderId: String?) =
        SettingProtocol.confirm(id, balance, orderId, SettingProtocol.MODE_ONLINE)

    fun buildConfirmOfflineCommand(id: Long, balance: Short, orderId: String?) =
        SettingProtocol.confirm(id, balance, orderId, SettingProtocol.MODE_OFFLINE)
}
