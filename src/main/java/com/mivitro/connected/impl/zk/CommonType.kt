package com.mivitro.connected.impl.zk

/**
 * What the manager is doing; the retry alert only acts while switching.
 */
enum class CommonType { nothing, switching, picking, scaning }
