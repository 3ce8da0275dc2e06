/*
 * Base result holding a value, an extra and a fallback. The SuccessResult and Failure subclasses
 * mark the outcome, and the accessors here downcast to them.
 */
package com.mivitro.connected.Entities

import kotlin.collections.a0_2

open class Result<T>(
    open val value: T? = null,
    val extra: Any? = null,
    val fallback: Any? = null,
) {
    val successValue by lazy {
        if (this is SuccessResult<*>) SuccessResult<Any?>(value) else null
    }
    val success get() = this as? SuccessResult<T>
    val successResult get() = success
    val failureError by lazy {
        if (this is Failure<*>)
            Failure<Any?>(title, desc) else null
    }
    val isSuccess get() = this is SuccessResult<*>
    /**
     * Only a TitledValue in extra yields a code. Otherwise this is null.
     */
    val code get() = (extra as? TitledValue)?.count
    val valueOrFallback get() = value ?: fallback

    open fun toMap() = successResult?.valueAsMap()
    fun asSuccess() = success

    fun successOrNull() = success

    fun asFailure() = this as? Failure<T>

    val failure get() = this as? Failure<Any>

    @Suppress("UNCHECKED_CAST")
    fun toAnyResult() = this as Result<Any>

    operator fun component1() = value

    /**
     * Prefers value over extra. A Failure has a null value, so its title is used, and a map yields
     * its "data" entry or "".
     */
    val dataString get() = when (val ret = value ?: extra) {
        is String -> ret
        is Array<*> -> (a0_2.jc(ret) as? String ?: "")
        is Map<*, *> -> (ret["data"] as? String ?: "")
        is TitledValue -> "${ret.title}"
        else -> "$ret"
    }
}
