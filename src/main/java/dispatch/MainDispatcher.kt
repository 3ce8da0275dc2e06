package dispatch

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread, now or after a delay (milliseconds); posted work is not removed.
 */
object MainDispatcher {
    val instance get() = this

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun postDelayed(task: Runnable, delayMs: Number) {
        handler.postDelayed(task, delayMs.toLong())
    }
}
