/*
 * An error that carries a message and a numeric code, and getLocalizedMessage returns the stored
 * message.
 */
package com.mivitro.control.ui.views

class NSError(private val localizedMessage: String, val code: Int) : java.lang.Error(localizedMessage) {

    override fun getLocalizedMessage(): String {
        return localizedMessage
    }
}
