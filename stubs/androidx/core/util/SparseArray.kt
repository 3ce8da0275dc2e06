/*
 * Stand-in for androidx core-ktx's SparseArray extension valueIterator (androidx.core:core-ktx is an AAR that the
 * build does not unpack): iterates the values in key order.
 */
package androidx.core.util

import android.util.SparseArray

fun <T> SparseArray<T>.valueIterator(): Iterator<T> = object : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < size()
    override fun next(): T = valueAt(index++)
}
