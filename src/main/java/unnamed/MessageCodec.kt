/*
 * Adds ToggleMessage and DeviceMessage to Flutter's standard codec. Each is written as a marker
 * byte followed by its list form, and is rebuilt from that list on read.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal open class MessageCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        // Markers are read back as signed bytes: 129 − 256 = −127 and 130 − 256 = −126.
        return when (type) {
            (-127).toByte() -> {
                (readValue(buffer) as? List<*>)?.let {
                    ToggleMessage.fromList(it)
                }
            }
            (-126).toByte() -> {
                (readValue(buffer) as? List<*>)?.let {
                    DeviceMessage.fromList(it)
                }
            }
            else -> super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is ToggleMessage -> {
                // The recursive call sends the list to the superclass through the else branch.
                stream.write(129)
                writeValue(stream, value.toList())
            }
            is DeviceMessage -> {
                stream.write(130)
                writeValue(stream, value.toList())
            }
            else -> {
                super.writeValue(stream, value)
            }
        }
    }
}
