/*
 * A property delegate that holds its value weakly. Reading returns null once the value has been
 * garbage-collected, and each assignment replaces the reference.
 */
package com.mivitro.connected.Utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakReferenceDelegate<T>(value: T?) {
    var ref = WeakReference(value)

    @Suppress("UNUSED_PARAMETER")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return ref.get()
    }
    @Suppress("UNUSED_PARAMETER")
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        ref = WeakReference(value)
    }
}
