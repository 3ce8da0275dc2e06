package com.mivitro.connected.Utils

/**
 * A backend service registered with Networking; its headers go with its requests.
 */
interface HttpService {
    fun getHeaders(): Map<String, String>
}
