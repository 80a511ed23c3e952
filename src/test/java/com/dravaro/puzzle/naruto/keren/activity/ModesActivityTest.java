/*
 * Robolectric tests for the difficulty screen. Its buttons open the picture grid with a mode, and
 * four slots advertise other apps by store link. A plus icon searches the publisher, and share
 * sends a store link through a chooser. install() registers packages with Robolectric's package
 * manager before each activity is created, which changes which slots show. nextStarted() takes
 * each started intent off a queue, so every click is read exactly once.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.dravaro.puzzle.naruto.keren.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {
    /**
     * These are the icon views of the four app slots, in order. Tests check, click or hide each
     * one by its index.
     */
    private static final int[] APP_SLOTS = {R.id.imageViewApp1Image, R.id.imageViewApp2Image,
            R.id.imageViewApp3Image, R.id.imageViewApp4Image};

    /**
     * Each name is registered as installed with the shadow PackageManager. Tests call this before
     * they create the activity.
     */
    private static void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * The oldest started intent not yet read is removed and returned, or null if there is none.
     */
    private static Intent nextStarted(ModesActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void difficultyButtonStartsTheGridWithItsMode() {
        ModesActivity activity = Robolectric.setupActivity(ModesActivity.class);
        // The btnXHard button corresponds to the mode string "XHard".
        activity.findViewById(R.id.btnXHard).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(ImageSelectorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("XHard", intent.getStringExtra("mode"));
    }

    @Test
    public void otherAppsLeaveOutThisAppAndInstalledOnes() {
        // Of app1 to app5, only app1 is installed, which leaves exactly four apps for four slots.
        // The test compares sets, so the order of the slots does not matter.
        install("com.example.app1");
        ModesActivity activity = Robolectric.setupActivity(ModesActivity.class);
        Set<String> shown = new HashSet<>();
        for (int slot : APP_SLOTS) {
            View icon = activity.findViewById(slot);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertNotNull(((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap());
            icon.performClick();
            Uri uri = nextStarted(activity).getData();
            // Each slot opens a market: URI whose id query parameter names the advertised package.
            assertEquals("market", uri.getScheme());
            shown.add(uri.getQueryParameter("id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.app2", "com.example.app3",
                "com.example.app4", "com.example.app5")), shown);
    }

    @Test
    public void unusedSlotsAreGoneAndTheWebPageServesWithoutAStore() {
        // With app1 to app4 installed, only app5 is left. Slot 1 shows it, and slots 2 to 4 must
        // be GONE.
        install("com.example.app1", "com.example.app2", "com.example.app3", "com.example.app4");
        String webPage = "https://play.google.com/store/apps/details?id=com.example.app5";
        // A browser is registered for the https page only. Under checkActivities(true), starting
        // an intent that nothing resolves throws. The market: link therefore cannot open here, and
        // the click has to fall back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ModesActivity activity = Robolectric.setupActivity(ModesActivity.class);
        // The loop starts at 1 because slot 1 is in use for app5.
        for (int i = 1; i < APP_SLOTS.length; i++) {
            assertEquals(View.GONE, activity.findViewById(APP_SLOTS[i]).getVisibility());
        }
        activity.findViewById(R.id.imageViewApp1Image).performClick();
        assertEquals(webPage, nextStarted(activity).getDataString());
    }

    @Test
    public void moreAppsSearchesThePublisher() {
        ModesActivity activity = Robolectric.setupActivity(ModesActivity.class);
        activity.findViewById(R.id.imageViewPlusImage).performClick();
        // The publisher name comes from a string resource, so the expected URI is built the same
        // way the activity would build it.
        assertEquals("market://search?q=pub:" + activity.getString(R.string.publisher_name),
                nextStarted(activity).getDataString());
    }

    @Test
    public void shareOffersTheStoreLink() {
        ModesActivity activity = Robolectric.setupActivity(ModesActivity.class);
        // shareApp accepts a null view, because here it is called directly and not from a click.
        activity.shareApp(null);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The check is contains, not equals, so the share text may hold more than the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.dravaro.puzzle.naruto.keren"));
    }
}
