package com.mivitro.zkpage

import com.mivitro.connected.impl.ConnectionSetup
import com.mivitro.connected.impl.zk.ZkConfig
import com.mivitro.http.SecureHttpClient

/**
 * Sets the ZK device SDK up for the host that Http.setHost was given: the HTTP client, then the
 * SDK's services and settings, with the signed-in user's ids.
 */
object Coco {
    fun init() {
        application?.let { SecureHttpClient.init(it) }
        with(ZkConfig) {
            ConnectionSetup.ConnectionInitializer.initialize(HttpsWeb) { listOf(user.userId, user.studentId) }
        }
    }
}
