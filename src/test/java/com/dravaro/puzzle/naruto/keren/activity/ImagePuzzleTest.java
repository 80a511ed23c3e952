/*
 * Robolectric tests that start ImagePuzzle with a mode and picture number, send it touches and
 * call its click handlers, then check the puzzle layout, the default preferences, EventTracker's
 * log lines, toasts and GameTimer. idle moves the main looper clock forward, which runs the
 * timer's ticks and any other delayed work. slot turns a tile's position back into its grid index,
 * so swaps and restored saves can be checked.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravaro.puzzle.naruto.keren.R;
import com.dravaro.puzzle.naruto.keren.util.EventTracker;
import com.dravaro.puzzle.naruto.keren.util.GameTimer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePuzzleTest {
    /**
     * The save key for picture 1 on Easy; the tile and time keys add suffixes to it, and on its
     * own it holds the solved flag.
     */
    private static final String SAVE = "Imgv21modeEasy";

    private static SharedPreferences prefs() {
        // The same null-named preferences that ImageGridAdapter reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens a picture as the grid does and gives the window its focus, which builds the grid. */
    private static ImagePuzzle open(String mode, int imageNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePuzzle.class);
        intent.putExtra("mode", mode);
        intent.putExtra("imageNum", imageNum);
        // The window focus event builds the grid, and idle(10) runs what the activity posts after
        // that.
        ImagePuzzle activity = Robolectric.buildActivity(ImagePuzzle.class, intent).setup().windowFocusChanged(true).get();
        idle(10);
        return activity;
    }

    /** Picture 1 on Easy saved with tiles 0 and 1 swapped at 0:05:07. */
    private static ImagePuzzle openSaved() {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < 9; i++) {
            // Stores slot 1 for tile 0, slot 0 for tile 1 and slot i for every other tile i.
            editor.putInt(SAVE + "tile" + i, i < 2 ? 1 - i : i);
        }
        // commit writes at once, so the save is in place before the activity reads it.
        editor.putInt(SAVE + "time:minutes", 5).putInt(SAVE + "time:seconds", 7).commit();
        return open("Easy", 1);
    }

    private static ViewGroup puzzle(ImagePuzzle activity) {
        return activity.findViewById(R.id.framelayout_puzzle);
    }

    private static View tile(ImagePuzzle activity, int tag) {
        return puzzle(activity).findViewWithTag(String.valueOf(tag));
    }

    private static int slot(ImagePuzzle activity, int tag) {
        View v = tile(activity, tag);
        // Grids are square: 9 tiles give a side of 3, 64 give 8.
        int side = (int) Math.round(Math.sqrt(puzzle(activity).getChildCount()));
        // On a 3×3 grid, a tile with top = 2 × height and left = 1 × width is in slot 2 × 3 + 1 =
        // 7.
        return v.getTop() / v.getHeight() * side + v.getLeft() / v.getWidth();
    }

    private static void touch(ImagePuzzle activity, int action, View at) {
        ViewGroup puzzle = puzzle(activity);
        // The tile's center in window coordinates: the puzzle's offset plus the tile's offset plus
        // half its size.
        touchAt(activity, action, puzzle.getLeft() + at.getLeft() + at.getWidth() / 2f,
                puzzle.getTop() + at.getTop() + at.getHeight() / 2f);
    }

    private static void touchAt(ImagePuzzle activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(10);
    }

    private static void drag(ImagePuzzle activity, int fromTag, int ontoTag) {
        // The target is looked up once, so the move and the release land on the same point.
        View target = tile(activity, ontoTag);
        touch(activity, MotionEvent.ACTION_DOWN, tile(activity, fromTag));
        touch(activity, MotionEvent.ACTION_MOVE, target);
        touch(activity, MotionEvent.ACTION_UP, target);
    }

    private static void tapPause(ImagePuzzle activity, int moves) {
        View button = activity.findViewById(R.id.imageViewPause);
        long now = SystemClock.uptimeMillis();
        // All events stay at x 100, y 10 in the button's own coordinates; with moves, the button
        // is expected to follow that point.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 0; i < moves; i++) {
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 10, 0));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 10, 0));
        idle(600);
    }

    private static long logged(String text) {
        // Counts the EventTracker lines that contain text.
        return ShadowLog.getLogsForTag(EventTracker.TAG).stream().filter(item -> item.msg.contains(text)).count();
    }

    private static int visibility(ImagePuzzle activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void difficultySetsTheGridAndAMoveSwapsAndIsSaved() {
        // Easy gives a 3×3 grid and XXXHard an 8×8 grid.
        assertEquals(9, puzzle(open("Easy", 2)).getChildCount());
        ImagePuzzle activity = open("XXXHard", 1);
        assertEquals(64, puzzle(activity).getChildCount());
        // With the first tick a second after resume, 3000 ms gives 3 seconds, which the move's
        // save must record.
        idle(3000);
        int first = slot(activity, 0);
        int second = slot(activity, 1);
        drag(activity, 0, 1);
        assertEquals(second, slot(activity, 0));
        assertEquals(first, slot(activity, 1));
        // After the swap, each tile's key holds its new slot.
        assertEquals(second, prefs().getInt("Imgv21modeXXXHardtile0", -1));
        assertEquals(first, prefs().getInt("Imgv21modeXXXHardtile1", -1));
        assertEquals(3, prefs().getInt("Imgv21modeXXXHardtime:seconds", -1));
    }

    @Test
    public void aTileDroppedOnNoOtherIsLetGo() {
        ImagePuzzle activity = open("Easy", 1);
        int first = slot(activity, 0);
        int second = slot(activity, 1);
        // Tile 0 is dropped on itself, then a press at x 2, just below the puzzle's top, moves
        // onto tile 1; neither tile may move.
        drag(activity, 0, 0);
        View target = tile(activity, 1);
        touchAt(activity, MotionEvent.ACTION_DOWN, 2, puzzle(activity).getTop() + 2);
        touch(activity, MotionEvent.ACTION_MOVE, target);
        touch(activity, MotionEvent.ACTION_UP, target);
        assertEquals(first, slot(activity, 0));
        assertEquals(second, slot(activity, 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void thePuzzleFitsATallScreen() {
        ImagePuzzle activity = open("Easy", 1);
        View background = activity.findViewById(R.id.framelayout_background);
        assertTrue(puzzle(activity).getWidth() <= background.getWidth());
        assertTrue(puzzle(activity).getHeight() <= background.getHeight());
    }

    @Test
    public void theWinningMoveIsStoredShowsTheOptionsAndEndsDragging() {
        ImagePuzzle activity = openSaved();
        // Resuming restores the swapped save, so dragging tile 0 onto tile 1 puts every tile back
        // in place.
        activity.resume(null);
        idle(10);
        drag(activity, 0, 1);
        // The win stores the solved flag and deletes the tile keys.
        assertTrue(prefs().getBoolean(SAVE, false));
        assertFalse(prefs().contains(SAVE + "tile0"));
        assertEquals(activity.getString(R.string.congratulations), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(activity, R.id.linearLayoutOptions));
        // After the win, a drag must leave tile 2 in slot 2.
        drag(activity, 2, 3);
        assertEquals(2, slot(activity, 2));
        // Two seconds after the win the pause panel is shown.
        idle(2000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.relativeLayoutPausePanel));
        activity.home(null);
        // Unlike leaving an unsolved puzzle, home after a win logs no Exit.
        assertEquals(0, logged("Exit"));
    }

    @Test
    public void pauseButtonTogglesThePanelAndTheTimerAndDragsSideways() {
        ImagePuzzle activity = open("Easy", 1);
        // reset false returns the timer the activity is already using.
        GameTimer timer = GameTimer.getInstance(activity, false);
        tapPause(activity, 0);
        assertEquals(View.VISIBLE, visibility(activity, R.id.relativeLayoutPausePanel));
        int seconds = timer.seconds;
        // While the panel is shown the timer must not advance.
        idle(3000);
        assertEquals(seconds, timer.seconds);
        tapPause(activity, 0);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.relativeLayoutPausePanel));
        idle(2000);
        // Once unpaused, 2000 ms add exactly 2 seconds.
        assertEquals(seconds + 2, timer.seconds);

        // The back key toggles the panel the same way the button does.
        activity.onBackPressed();
        idle(600);
        assertEquals(View.VISIBLE, visibility(activity, R.id.relativeLayoutPausePanel));
        activity.onBackPressed();
        idle(600);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.relativeLayoutPausePanel));

        View button = activity.findViewById(R.id.imageViewPause);
        tapPause(activity, 8);
        // After 8 moves the button's center sits at x 100 within half a pixel, and the gesture
        // counts as a drag, not a tap, so the panel stays hidden.
        assertEquals(100 - button.getWidth() / 2f, button.getX(), 0.5f);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.relativeLayoutPausePanel));
    }

    @Test
    public void timerCarriesIntoMinutesAndHoursAndShowsTheTime() {
        ImagePuzzle activity = open("Easy", 1);
        // A fresh timer bound to this activity, preset to 0:59:58.
        GameTimer timer = GameTimer.getInstance(activity, true);
        timer.minutes = 59;
        timer.seconds = 58;
        // Calling resume twice must still give one tick per second: 2500 ms make two ticks, which
        // end at 1:00:00.
        timer.resume();
        timer.resume();
        idle(2500);
        assertEquals(1, timer.hours);
        assertEquals(0, timer.minutes);
        assertEquals(0, timer.seconds);
        // The ticks also write the new values into the activity's views.
        assertEquals("1", ((TextView) activity.findViewById(R.id.textViewHoursValue)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.textViewMinutesValue)).getText().toString());
    }

    @Test
    public void aSaveOffersResumeWithItsTilesAndTimeOrANewGame() {
        ImagePuzzle activity = openSaved();
        // A stored save makes the activity offer resume or new game first.
        assertEquals(View.VISIBLE, visibility(activity, R.id.frameLayoutResumeOptions));
        activity.resume(null);
        // The options view is removed from the layout, not just hidden.
        assertNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        idle(10);
        // Tiles 0 and 1 come back swapped as openSaved stored them, and the rest stay in place.
        assertEquals(1, slot(activity, 0));
        assertEquals(0, slot(activity, 1));
        assertEquals(8, slot(activity, 8));
        // The timer continues from the saved 5:07.
        assertEquals(5, GameTimer.getInstance(activity, false).minutes);
        assertEquals(7, GameTimer.getInstance(activity, false).seconds);

        activity = openSaved();
        // A new game removes the options and deletes the save.
        activity.newGame(null);
        assertNull(activity.findViewById(R.id.frameLayoutResumeOptions));
        assertFalse(prefs().contains(SAVE + "tile0"));
    }

    @Test
    public void restartReshufflesAFreshGrid() {
        ImagePuzzle activity = open("XXXHard", 1);
        // Restarting must give a full permutation of the 64 slots that is not the solved order.
        activity.resetGame(null);
        idle(600);
        Set<Integer> slots = new HashSet<>();
        int inPlace = 0;
        for (int tag = 0; tag < 64; tag++) {
            slots.add(slot(activity, tag));
            inPlace += slot(activity, tag) == tag ? 1 : 0;
        }
        assertEquals(64, puzzle(activity).getChildCount());
        assertEquals(64, slots.size());
        assertNotEquals(64, inPlace);
    }

    @Test
    public void nextLoadsTheNextPictureAndHidesAtTheLast() {
        // Picture 3 on Easy; next loads picture 4, which the test expects to be the last.
        ImagePuzzle activity = open("Easy", 3);
        Object third = ((android.widget.ImageView) activity.findViewById(R.id.imageViewHelp)).getDrawable();
        assertEquals(View.VISIBLE, visibility(activity, R.id.buttonNextImage));
        activity.nextImage(null);
        assertNotEquals(third, ((android.widget.ImageView) activity.findViewById(R.id.imageViewHelp)).getDrawable());
        // Exactly one log line names the new picture.
        assertEquals(1, logged("Next Image | Image: 4"));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.buttonNextImage));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.textViewNext));
        // The next picture keeps the Easy grid of 9 tiles.
        assertEquals(9, puzzle(activity).getChildCount());
    }

    @Test
    public void homeLeavesAndLogsAnExitWhenUnsolved() {
        // Leaving an unsolved Hard picture 2 finishes the activity and logs one Exit with
        // category, mode and picture.
        ImagePuzzle activity = open("Hard", 2);
        activity.home(null);
        assertTrue(activity.isFinishing());
        assertEquals(1, logged("GamePlayEvent | Hard | Exit | Image: 2"));
    }

    @Test
    public void helpPictureZoomsAndHides() {
        ImagePuzzle activity = open("Easy", 1);
        // A tap on the help picture shows the zoomed copy, and a tap on that copy hides it.
        activity.findViewById(R.id.imageViewHelp).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageViewHelpZoomed));
        activity.findViewById(R.id.imageViewHelpZoomed).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.imageViewHelpZoomed));
        activity.findViewById(R.id.imageViewHelp).performClick();
        // Back while zoomed only closes the zoom; the pause panel stays hidden.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.imageViewHelpZoomed));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.relativeLayoutPausePanel));
    }
}
