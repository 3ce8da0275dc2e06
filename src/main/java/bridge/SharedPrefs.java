package bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltetia.zhixiaole.App;

/**
 * Writes values for the Flutter side into the file that Flutter's shared_preferences plugin reads; its keys carry
 * the plugin's "flutter." prefix.
 */
public class SharedPrefs {

    public static final String FILE_NAME = "FlutterSharedPreferences";

    private static SharedPrefs instance;

    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs(App.getContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
