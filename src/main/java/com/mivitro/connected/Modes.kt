package com.mivitro.connected

/**
 * The wash program the page picked; its raw value is sent to the server as CallType.
 */
class WashMode private constructor(val rawValue: Int) {
    companion object {
        /**
         * Zero and below mean no program.
         */
        fun fromValue(value: Int): WashMode? = if (value > 0) WashMode(value) else null
    }
}

/**
 * How a switch reaches the device; rawValue is the index of the test assistant's labels.
 */
enum class SwitchMode(val rawValue: Int) {
    优先BLE(0),
    优先NB4G(1),
    联网(2),
    蓝牙(3),
    离线(4);

    companion object {
        fun fromValue(value: Int): SwitchMode? = values().find { it.rawValue == value }
    }
}

/**
 * Server answers that hold a flow until the user acts.
 */
enum class ErrorHold {
    用户身份失效,
    存在未支付订单;

    fun asTitle() = name
}

/**
 * Hands a switch result to code that is looked up by reflection (extra devices).
 */
class SwitchCallbackAdapter(private val completion: (Boolean) -> Unit) {
    fun invoke(success: Boolean) = completion(success)
}
