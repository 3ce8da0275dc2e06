/*
 * Wraps a nullable Uri, derives its host and in-page route from it, and parcels only that Uri so
 * it can be rebuilt on the receiving side.
 */
package com.mivitro.control.ui.views

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.mivitro.logassitant.pathLast
import com.mivitro.logassitant.uriString

class URLRequest(var uri: Uri?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readParcelable(Uri::class.java.classLoader)) {
    }

    constructor(urlString: String) : this(Uri.parse(urlString))

    val host: String
        get() {
            return uri?.host?: ""
        }

    // Route after "/#/" in the URL, falling back to the last path segment
    val route: String
        get() {
            val comps = uri?.uriString()?.split("?")?.first()?.split("/#/")?: listOf()
            return if (comps.size > 1) comps[1]
                   else (uri?.pathLast ?: "")
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<URLRequest> {
        override fun createFromParcel(parcel: Parcel): URLRequest {
            return URLRequest(parcel)
        }

        override fun newArray(size: Int): Array<URLRequest?> {
            return arrayOfNulls(size)
        }
    }
}
