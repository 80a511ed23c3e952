/*
 * A lazily created shared instance that joins four strings into one info log line under TAG, which
 * tests can filter on.
 */
package com.dravaro.puzzle.naruto.keren.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's events to the Android log, one line each.
 */
public class EventTracker {
    public static final String TAG = "EventTracker";
    private static EventTracker instance;

    /**
     * The context is not used; the instance is created on the first call, under the class lock.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(String category, String action, String label, String value) {
        // For example ("GamePlayEvent", "Hard", "Exit", "Image: 2") logs "GamePlayEvent | Hard |
        // Exit | Image: 2".
        Log.i(TAG, category + " | " + action + " | " + label + " | " + value);
    }
}
