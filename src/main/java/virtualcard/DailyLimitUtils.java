/*
 * Tracks whether the calendar day has changed since it was last recorded, using the
 * "DailyLimitPrefs" SharedPreferences. checkAndMarkNewDay compares today's formatted date with the
 * stored one and stores today's date when they differ. Because of this, only the first call on a
 * given day returns true. resetDailyLimit blanks the stored day, so the next check reports a new
 * day again.
 */
package virtualcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyLimitUtils {

    public static final String PREFS_NAME = "DailyLimitPrefs";
    public static final String KEY_LAST_DAY = "lastDay";
    public static final String KEY_LAST_TIMESTAMP = "lastTimestamp";

    /**
     * 检查是否为新的一天，如果是则更新记录
     * @return true=是新的一天；false=同一天
     */
    public static boolean checkAndMarkNewDay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastDay = prefs.getString(KEY_LAST_DAY, "");
        // The day is formatted with the default locale and time zone, and the result is compared
        // only as text.
        String currentDay = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));

        // For example, if the stored string is yesterday's, the strings differ, so today's is
        // saved and true is returned; a second call on the same day finds equal strings and
        // returns false.
        if (isDayChanged(lastDay, currentDay)) {
            // apply() updates the in-memory preferences at once, so a call right after this one
            // already sees the new day.
            saveLastDay(context, currentDay);
            return true;
        }
        return false;
    }

    /**
     * 重置次数限制
     */
    public static void resetDailyLimit(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // An empty day makes isDayChanged true on the next checkAndMarkNewDay call.
        editor.putString(KEY_LAST_DAY, "").putLong(KEY_LAST_TIMESTAMP, 0).apply();
    }

    // ==================== 辅助方法 ====================

    /**
     * 判断日期是否变化
     * @param lastDay 上次记录的日期（yyyy年MM月dd日格式）
     * @param currentDay 当前日期（yyyy年MM月dd日格式）
     * @return true=日期已变化；false=未变化
     */
    public static boolean isDayChanged(String lastDay, String currentDay) {
        // lastDay为空表示从未记录过（首次运行），或者日期字符串不一致则认为是新的一天
        return TextUtils.isEmpty(lastDay) || !lastDay.equals(currentDay);
    }

    /**
     * 保存最后一次记录的时间信息
     * @param context 应用上下文
     * @param day 当前日期字符串（yyyy年MM月dd日格式）
     */
    public static void saveLastDay(Context context, String day) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The day string is stored together with the current millisecond timestamp in one edit.
        editor.putString(KEY_LAST_DAY, day) // 保存当前日期
                .putLong(KEY_LAST_TIMESTAMP, System.currentTimeMillis()) // 保存当前毫秒时间戳
                .apply(); // 异步提交到存储
    }
}
