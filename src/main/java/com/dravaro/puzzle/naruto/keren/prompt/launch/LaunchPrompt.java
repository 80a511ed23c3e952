/*
 * Keeps its state in a private preferences file: a launch count, the time of the first counted
 * launch, and the remind and never flags. start counts one launch, then compares the count and
 * elapsed time with the prompt numbers, or with the remind numbers once Later has been chosen. The
 * dialog buttons write the same preferences, so they decide what later start calls do. configure
 * has to run before start, because the four thresholds are only ever set there.
 */
package com.dravaro.puzzle.naruto.keren.prompt.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dravaro.puzzle.naruto.keren.R;

/**
 * Counts launches and, once enough launches and days have passed, asks the player to rate the app.
 * Later starts the count anew against the remind numbers; Rate and No thanks end the asking.
 */
public class LaunchPrompt {
    static final String PREFS_NAME = "launch_prompt";
    private static final String KEY_LAUNCHES = "launches";
    static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_REMIND = "remind";
    private static final String KEY_NEVER = "never";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final SharedPreferences prefs;
    /**
     * All four thresholds are 0 until configure runs, and with 0 the very first start call shows
     * the prompt.
     */
    private int launchesUntilPrompt;
    private int daysUntilPrompt;
    private int launchesUntilRemind;
    private int daysUntilRemind;

    public LaunchPrompt(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void configure(int launchesUntilPrompt, int daysUntilPrompt, int launchesUntilRemind, int daysUntilRemind) {
        this.launchesUntilPrompt = launchesUntilPrompt;
        this.daysUntilPrompt = daysUntilPrompt;
        this.launchesUntilRemind = launchesUntilRemind;
        this.daysUntilRemind = daysUntilRemind;
    }

    /** Counts this launch and shows the prompt when the launches and days are reached. */
    public void start() {
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // On the first counted launch nothing is stored yet, so the first launch time becomes now
        // and the elapsed time is 0.
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, now);
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        // The new count and the first launch time are written before the check, so every launch is
        // counted whether or not the prompt shows.
        prefs.edit().putInt(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        boolean remind = prefs.getBoolean(KEY_REMIND, false);
        int launchesNeeded = remind ? launchesUntilRemind : launchesUntilPrompt;
        int daysNeeded = remind ? daysUntilRemind : daysUntilPrompt;
        // daysNeeded * DAY_MS is computed in long because DAY_MS is long; 3 days needs 259,200,000
        // ms since the first counted launch.
        if (launches >= launchesNeeded && now - firstLaunch >= daysNeeded * DAY_MS) {
            showPrompt();
        }
    }

    private void showPrompt() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The never flag is set before the store is opened, so the prompt stays
                        // off even if neither intent can be started.
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        String packageName = activity.getPackageName();
                        // The market link goes to an installed store app; when no activity handles
                        // it, the web store page is opened.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later restarts both the count and the day clock from now and switches
                        // start to the remind thresholds.
                        prefs.edit().putInt(KEY_LAUNCHES, 0)
                                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                                .putBoolean(KEY_REMIND, true).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                    }
                })
                .show();
    }
}
