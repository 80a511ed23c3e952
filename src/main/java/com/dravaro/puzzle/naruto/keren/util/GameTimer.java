/*
 * One shared timer whose hours, minutes and seconds are public, so callers can read or preset
 * them. resume starts a single runnable on the main looper that adds a second, carries into
 * minutes and hours, writes the three values into the current activity's views and posts itself
 * again. pause removes that runnable. getInstance swaps in the latest context on every call, so
 * the display follows the newest activity.
 */
package com.dravaro.puzzle.naruto.keren.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.dravaro.puzzle.naruto.keren.R;

/**
 * The playing time of the current puzzle. It ticks once a second on the main looper while resumed
 * and shows its value in the pause panel of the activity it was last given.
 */
public class GameTimer {
    private static GameTimer instance;

    public int hours;
    public int minutes;
    public int seconds;
    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * From 0:59:58, two ticks give 0:59:59 and then 1:00:00, as the timer test checks.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (seconds >= 60) {
                seconds = 0;
                minutes++;
            }
            if (minutes >= 60) {
                minutes = 0;
                hours++;
            }
            // context must be an Activity whose layout has the three value views, since show casts
            // it and looks them up.
            show();
            handler.postDelayed(this, 1000);
        }
    };

    /** The one timer, given context; with reset, a new one at zero and the old one stopped. */
    public static synchronized GameTimer getInstance(Context context, boolean reset) {
        // The old timer is paused first so its tick stops posting; the replacement starts at
        // 0:00:00.
        if (reset && instance != null) {
            instance.pause();
            instance = null;
        }
        if (instance == null) {
            instance = new GameTimer();
        }
        instance.context = context;
        return instance;
    }

    public void resume() {
        // Removing first keeps a single tick chain, so calling resume twice still counts one
        // second per second.
        handler.removeCallbacks(tick);
        // The first tick comes a full second after resume, not at once.
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        Activity activity = (Activity) context;
        ((TextView) activity.findViewById(R.id.textViewHoursValue)).setText(String.valueOf(hours));
        ((TextView) activity.findViewById(R.id.textViewMinutesValue)).setText(String.valueOf(minutes));
        ((TextView) activity.findViewById(R.id.textViewSecondsValue)).setText(String.valueOf(seconds));
    }
}
