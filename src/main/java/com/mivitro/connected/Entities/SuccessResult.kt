/*
 * Wraps a successful value with an optional description, passing both to Result and exposing the
 * value as a map when it is one.
 */
package com.mivitro.connected.Entities

class SuccessResult<T>(val value2: T, private val desc: Any = ""): Result<T>(value2, fallback = desc) {
    override fun toMap(): Map<String, Any> {
        return this.valueAsMap()
    }

    override val value: T
        get() = value2

    fun valueAsMap(): Map<String, Any>{
        // Any non-map value, including null, yields an empty map.
        return this.value as? Map<String, Any> ?: mapOf()
    }

    fun getDesc(): Any {
        return desc
    }

    override fun toString(): String {
        return "${SuccessResult::class.java.simpleName}(value=${value}, desc=${desc})"
    }
}
