/*
 * Upload result with a duplicate flag that defaults to true.
 */
package com.mivitro.connected.impl.zk

data class AddResp(
    val uploaded: Boolean,
    val duplicate: Boolean = true,
)
