/*
 * Registry of every live NavigationStack, keyed by that stack's hash code.
 */
package com.mivitro.control.ui

import android.util.SparseArray

var navigationStacks: SparseArray<NavigationStack> = SparseArray()
