/*
 * Stand-in for FloatingX's entry object, under the shortened name the app calls (aj.a_2, t = install): once a
 * config is installed and enabled, each resumed Activity gets the config's layout as a floating view in the
 * config's corner, with its margins and click listener, and the config's lifecycle listener hears of the Activity.
 */
package aj

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

object a_2 {
    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    fun t(config: cj.a_2) {
        val app = config.context as? Application ?: return
        callbacks?.let { app.unregisterActivityLifecycleCallbacks(it) }
        val cb = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (config.enabled) show(config, activity)
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
        callbacks = cb
        app.registerActivityLifecycleCallbacks(cb)
    }

    private fun show(config: cj.a_2, activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.findViewWithTag<android.view.View>(this) == null) {
            val view = LayoutInflater.from(activity).inflate(config.layoutId, content, false)
            view.tag = this
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, config.gravity.value)
            params.setMargins(config.left.toInt(), config.top.toInt(), config.right.toInt(), config.bottom.toInt())
            view.setOnClickListener { v -> config.click?.invoke(v) }
            content.addView(view, params)
        }
        config.lifecycle?.onResumes(activity)
    }
}
