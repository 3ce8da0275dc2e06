/*
 * True only for Action.collect whose map status is exactly "02"; a missing or non-string status
 * fails.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Entities.Action

fun isCollectSucceeded(action: Action, map: Map<String, Any?>?): Boolean {
	val status = map?.get("status") as? String ?: ""

	val result = action is Action.collect && status == "02"
	return result
}
