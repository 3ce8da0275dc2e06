package uuid

import com.mivitro.connected.impl.characteristicUuids

/**
 * Tells the 中控 device's characteristics apart by their UUID text, as the GATT link (BleManager)
 * does: the write characteristic is the first of BleConfig's characteristicUuids (FFE1), the notify
 * one the last (FFE2 once ZkConfig has set them). The 16-bit short form inside the UUID is compared.
 */
object UuidMatcher {
    @JvmStatic
    fun isWriteUuid(uuid: String): Boolean = matches(uuid, characteristicUuids.first())

    @JvmStatic
    fun isNotifyUuid(uuid: String): Boolean = matches(uuid, characteristicUuids.last())

    private fun matches(uuid: String, short: String) = uuid.length >= 8 && uuid.substring(4, 8).equals(short, true)
}
