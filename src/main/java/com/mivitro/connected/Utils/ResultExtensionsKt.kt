/*
 * Wraps any non-null value in a SuccessResult typed as Any.
 */
package com.mivitro.connected.Utils

import com.mivitro.connected.Entities.SuccessResult

fun Any.toSuccess(): SuccessResult<Any> = SuccessResult(this)
