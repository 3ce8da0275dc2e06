/*
 * Keeps the current Activity behind a weak reference so this static object can reach it without
 * keeping it alive, and builds small helpers on top of it. getApplicationContext first uses that
 * Activity's application context and otherwise looks up the process Application by reflection.
 * runOnUiThread sends work to the main thread. setActivity must have been called for the Activity
 * path to give a result.
 */
package xyz.calretra.calretra_sdk.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
object FlutterPluginUtil {
    private var activityRef: WeakReference<Activity?>? = null

    @JvmStatic
    fun getActivity(): Activity? {
        return activityRef?.get()
    }

    @JvmStatic
    fun setActivity(activity: Activity?) {
        // Passing null clears the reference, after which getActivity returns null.
        activityRef = if (activity != null) WeakReference(activity) else null
    }

    @JvmStatic
    fun getApplicationContext(): Context? {
        return try {
            val activityContext = getActivity()?.applicationContext
            activityContext ?: findCurrentApplication()
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        try {
            // Already on the main thread the runnable runs at once; otherwise it is only queued,
            // so callers cannot assume it has finished when this returns.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run()
            } else {
                Handler(Looper.getMainLooper()).post(runnable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @SuppressLint("PrivateApi")
    private fun findCurrentApplication(): Context? {
        return try {
            // Calls a hidden platform class by reflection; any failure is caught, printed and
            // turned into null.
            val application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
            if (application is Context) application else null
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }
}
