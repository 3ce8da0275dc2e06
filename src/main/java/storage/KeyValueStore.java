/*
 * Wraps one SharedPreferences. Reads go straight to it, while putInt calls collect in one shared
 * editor that commit writes and then drops, so the next putInt starts a fresh editor.
 */
package storage;

import android.content.SharedPreferences;

/**
 * A named key/value store kept on disk; puts are saved by commit.
 */
public class KeyValueStore {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    KeyValueStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public synchronized void putInt(String key, int value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putInt(key, value);
    }

    /**
     * Returns true without writing when nothing was put since the last commit; otherwise returns
     * what the editor's synchronous commit reported.
     */
    public synchronized boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean saved = editor.commit();
        editor = null;
        return saved;
    }
}
