/*
 * Static helpers for an activity: they report the install permission and notification state, and
 * open this app's notification settings.
 */
package bf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Answers the checkNotification channel: whether this app may install packages and post notifications, and opens
 * the notification settings.
 */
public class NotificationHelper {

    public static boolean canRequestPackageInstalls(Activity activity) {
        // The per-app install permission exists only from API 26, so older versions report true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return activity.getPackageManager().canRequestPackageInstalls();
    }

    public static boolean isNotificationEnabled(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // The notification settings screen and its package extra need API 26; older versions open
        // the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        // If no activity handles the intent, this throws ActivityNotFoundException.
        activity.startActivity(intent);
    }
}
