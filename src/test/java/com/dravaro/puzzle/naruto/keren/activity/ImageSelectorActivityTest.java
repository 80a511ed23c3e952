/*
 * Robolectric tests for the picture grid. It marks a cell when its picture is stored as solved at
 * the grid's own difficulty, and it refreshes those marks on resume. A click starts the puzzle for
 * a result, logs a start event and requests an interstitial, but no more often than the throttle
 * allows. Each test builds the grid through grid(), which passes the difficulty as the "mode"
 * extra. Results are read back through the adapter's cell views and the lines logged under
 * EventTracker.TAG.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravaro.puzzle.naruto.keren.R;
import com.dravaro.puzzle.naruto.keren.util.AdManager;
import com.dravaro.puzzle.naruto.keren.util.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {
    /**
     * The AdManager singleton outlives each test, so its interstitial and its last request time
     * are reset here. A last request at 0 lets the first click of a test request an interstitial.
     */
    @Before
    public void freshAds() {
        AdManager.getInstance().interstitialAd = null;
        AdManager.getInstance().setLastInterstitialRequest(0);
    }

    /**
     * setup() runs the activity through create, start and resume. The controller is returned so
     * that a test can pause and resume the same instance later.
     */
    static ActivityController<ImageSelectorActivity> grid(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class);
        intent.putExtra("mode", mode);
        return Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
    }

    /**
     * commit() stores the flag before it returns, so a grid created or resumed afterwards reads
     * it. The marks in the test follow these keys, which shows that the grid reads this same file
     * with the null name.
     */
    private static void markSolved(String key) {
        RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).edit().putBoolean(key, true).commit();
    }

    /**
     * The cell is built fresh from the adapter, not taken from the laid-out grid, so no layout
     * pass is needed. The method checks that the thumbnail has a bitmap, then returns the
     * visibility of the solved mark.
     */
    private static int markOf(GridView gridView, int position) {
        View cell = gridView.getAdapter().getView(position, null, gridView);
        assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageViewThumb)).getDrawable()).getBitmap());
        return cell.findViewById(R.id.imageViewSolved).getVisibility();
    }

    /**
     * ShadowLog keeps lines within a test, so the counts add up across calls. This lets a test
     * check that an event or an ad error was logged exactly once.
     */
    private static long logged(String text) {
        return ShadowLog.getLogsForTag(EventTracker.TAG).stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void cellsAreMarkedForPicturesSolvedAtThisDifficulty() {
        // Position 0 reads Imgv21modeHard and position 2 reads Imgv23modeHard. Position 1 is
        // solved only at Easy, so on a Hard grid it stays unmarked.
        markSolved("Imgv21modeHard");
        markSolved("Imgv22modeEasy");
        ActivityController<ImageSelectorActivity> controller = grid("Hard");
        GridView gridView = controller.get().findViewById(R.id.gridViewImages);
        assertEquals(4, gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, markOf(gridView, 0));
        assertEquals(View.GONE, markOf(gridView, 1));
        assertEquals(View.GONE, markOf(gridView, 2));

        // The picture is solved while the grid is in the background, and only a pause and a resume
        // follow. No new activity is created, so the mark must come from a refresh on resume.
        markSolved("Imgv23modeHard");
        controller.pause().resume();
        assertEquals(View.VISIBLE, markOf(gridView, 2));
    }

    @Test
    public void pictureClickStartsThePuzzleLogsAndThrottlesTheInterstitial() {
        ImageSelectorActivity activity = grid("Medium").get();
        GridView gridView = activity.findViewById(R.id.gridViewImages);
        // Position 1 is the second picture, and the intent carries imageNum 2, so imageNum counts
        // from 1.
        gridView.performItemClick(null, 1, 1);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ImagePuzzle.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Medium", started.intent.getStringExtra("mode"));
        assertEquals(2, started.intent.getIntExtra("imageNum", 0));
        assertEquals(1, logged("GamePlayEvent | Medium | Start | Image: 2"));
        // InterstitialAd here always reports no fill when loading. One ERROR_CODE_NO_FILL line
        // therefore shows that exactly one request was made.
        assertEquals(1, logged("ERROR_CODE_NO_FILL"));

        // The second click comes within the interstitial interval of the first, so no new request
        // is made and the count stays at one.
        gridView.performItemClick(null, 0, 0);
        assertEquals(1, logged("ERROR_CODE_NO_FILL"));
    }
}
