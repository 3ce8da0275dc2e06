/*
 * Passes the completion parseJsonObject(result) and a null error on success, or a null response
 * and an Exception carrying the result text on failure.
 */
package com.mivitro.connected.impl

import com.mivitro.http.CancelableCallback
import com.mivitro.logassitant.parseJsonObject

class MapCallback(private val completion: (response: Any?, error: Exception?) -> Unit) :
    CancelableCallback() {
    override fun onResult(success: Boolean, result: String?) {
        completion.invoke(if (success) parseJsonObject(result) else null,
            if (!success) Exception(result) else null)
    }
}
