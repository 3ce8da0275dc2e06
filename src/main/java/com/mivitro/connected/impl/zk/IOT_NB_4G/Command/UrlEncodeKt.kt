/*
 * Uses the single-argument encode, which applies the platform default charset.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import java.net.URLEncoder

fun String.urlEncode(): String {
    return URLEncoder.encode(this) ?: this
}
