/*
 * Robolectric tests for the rate prompt that appears when the picture grid opens. It shows only
 * once enough launches and days have passed. It never shows again after No thanks, and after Later
 * it shows again once the same launches and days recur. Days are simulated by moving the stored
 * first-launch time back in LaunchPrompt's preferences. lastSeen keeps the last dialog, so a
 * launch counts only when it shows a new one.
 */
package com.dravaro.puzzle.naruto.keren.prompt.launch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dravaro.puzzle.naruto.keren.activity.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchPromptTest {
    /**
     * ShadowAlertDialog keeps returning the last dialog it saw, so a launch asks only if the
     * latest dialog differs from this one.
     */
    private AlertDialog lastSeen;

    /** Opens the picture grid once, as the app does, and tells whether it asked to rate. */
    private boolean launchAsks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class);
        intent.putExtra("mode", "Easy");
        Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        boolean asked = latest != null && latest != lastSeen && latest.isShowing();
        lastSeen = latest;
        return asked;
    }

    /** Moves the stored first launch back, as if the days had passed. */
    private static void daysPass(int days) {
        // Moving the first launch back by days * DAY_MS makes that many days appear to have
        // passed. For example, 3 moves it three days earlier. If no first launch is stored, the
        // base is 0.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(LaunchPrompt.PREFS_NAME, 0);
        long firstLaunch = prefs.getLong(LaunchPrompt.KEY_FIRST_LAUNCH, 0);
        prefs.edit().putLong(LaunchPrompt.KEY_FIRST_LAUNCH, firstLaunch - days * LaunchPrompt.DAY_MS).commit();
    }

    /**
     * The first three launches do not ask, even after no days have passed. Once three days are
     * moved back, the fourth launch asks.
     */
    private void launchesUntilDue() {
        assertFalse(launchAsks());
        assertFalse(launchAsks());
        assertFalse(launchAsks());
        daysPass(3);
        assertTrue(launchAsks());
    }

    /**
     * The click may post work to the main looper, so idle() runs that work before the next launch
     * checks the stored answer.
     */
    private void answer(int button) {
        lastSeen.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksOnceLaunchesAndDaysAreReached() {
        launchesUntilDue();
    }

    @Test
    public void noThanksNeverAsksAgain() {
        launchesUntilDue();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Even 30 days later, no launch asks again.
        daysPass(30);
        assertFalse(launchAsks());
        assertFalse(launchAsks());
        assertFalse(launchAsks());
    }

    @Test
    public void laterAsksAgainAfterTheRemindNumbers() {
        launchesUntilDue();
        answer(DialogInterface.BUTTON_NEUTRAL);
        launchesUntilDue();
    }
}
