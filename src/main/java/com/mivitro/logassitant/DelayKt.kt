/*
 * Posts a task to the main thread and returns a callback. Passing false to it runs the task at
 * once, while true only cancels it; either way the pending post is removed.
 */
package com.mivitro.logassitant

import android.os.Handler
import android.os.Looper

fun delay(seconds: Double, task: Runnable): (Boolean) -> Unit {
    var handler: Handler? = Handler(Looper.getMainLooper())
    val result = { cancel: Boolean ->
        if (!cancel) {
            task.run()
        }
        handler?.removeCallbacks(task)
        handler = null
    }
    handler?.postDelayed(task, (seconds * 1000).toLong())
    return result
}

fun runCallback(callback: ((Boolean) -> Unit)?) {
    callback?.invoke(true)
}
