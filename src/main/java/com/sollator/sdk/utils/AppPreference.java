/*
 * Keeps two one-way flags in a private preferences file behind one shared instance. Each save sets
 * its flag to true and nothing here clears it, so a getter reads false until its save has run
 * once.
 */
package com.sollator.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that the camera and location explanations have been shown once.
 */
public class AppPreference {
    private static final AppPreference INSTANCE = new AppPreference();
    private SharedPreferences prefs;

    public static AppPreference getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any getter or save, because prefs stays null until then; taking the
     * application context keeps no page alive.
     */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("sollator_app", Context.MODE_PRIVATE);
    }

    public boolean getCameraDialog() {
        return prefs.getBoolean("camera_dialog", false);
    }

    public void saveCameraDialog() {
        prefs.edit().putBoolean("camera_dialog", true).apply();
    }

    public boolean getLocationDialog() {
        return prefs.getBoolean("location_dialog", false);
    }

    public void saveLocationDialog() {
        prefs.edit().putBoolean("location_dialog", true).apply();
    }
}
