package common

import android.content.Context

/**
 * How many times in a row a user's collected order could not be uploaded and the 中控 open fell
 * back to offline; kept per user in the app's preferences.
 */
object OrderRetryCounter {
    private const val PREFS = "ZKOrderRetry"

    fun getRetryCount(context: Context, userId: Long): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(userId.toString(), 0)

    fun setRetryCount(context: Context, userId: Long, count: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(userId.toString(), count).apply()
    }
}
