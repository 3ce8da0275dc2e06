/*
 * Holds the global application and one lazily created lifecycle callbacks instance.
 */
package com.mivitro.zkpage

import android.app.Application

var application: Application? = null

/**
 * Lazy, so every registration and unregistration uses the same LifecycleCallbacks object.
 */
internal val lifecycleCallbacks = lazy { LifecycleCallbacks() }
val lifecycle get() = lifecycleCallbacks.value
