/*
 * Robolectric tests of the splash screen. It opens the difficulty screen after about two seconds
 * and finishes, but it opens nothing if it is destroyed before then.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void opensModesAfterTwoSecondsAndFinishes() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The wait is real time, 2.5 s, which leaves a margin over the two-second delay. idle()
        // then runs whatever is pending on the main looper.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ModesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void destroyedEarlyOpensNothing() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is destroyed before its delay ends. The same wait then passes, and no intent
        // may be started.
        controller.pause().stop().destroy();
        Thread.sleep(2500);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
