/*
 * Runs an image swap puzzle: the image is cut into a gridSize by gridSize grid of ImageView tiles
 * inside puzzleLayout, and the player drags one tile onto another to make them trade cells until
 * every piece is back in its own cell. The tiles array links the views to the board, since
 * tiles[k] is the cell now held by the piece tagged k; dropTile, shuffleTiles, restoreTiles and
 * checkSolved all read or swap it. Each move is saved to shared preferences under keys built from
 * the image number and mode, so onCreate and nextImage can offer a resume overlay that resume
 * reads back. A sliding pause panel, a zoomable help image, banner and interstitial ads and event
 * logging run alongside, and the grid is built only once the window first gets focus and the
 * layout has a size.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaro.puzzle.naruto.keren.R;
import com.dravaro.puzzle.naruto.keren.image.BitmapLoader;
import com.dravaro.puzzle.naruto.keren.util.AdManager;
import com.dravaro.puzzle.naruto.keren.util.EventTracker;
import com.dravaro.puzzle.naruto.keren.util.GameTimer;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class ImagePuzzle extends Activity {
    /**
     * Root layout of the screen; its size drives the board size in buildPuzzle, and the resume
     * overlay is inflated into it.
     */
    FrameLayout backgroundLayout;
    RelativeLayout pauseSlider;
    RelativeLayout pausePanel;
    ImageView pauseButton;
    ImageView helpZoomed;
    AdView bannerAd;
    /**
     * Difficulty taken from the launching intent; its name is part of every preference key and
     * onCreate sets gridSize from it.
     */
    ModesActivity.Difficulty mode;
    /**
     * Holds only the tile most recently created by buildPuzzle, which reuses it for each new view.
     */
    private ImageView tile;
    private FrameLayout puzzleLayout;
    private FrameLayout resumeOptions;
    private ImageView helpImage;
    private ImageButton nextButton;
    private TextView nextText;
    /**
     * Bounds of the dragged tile at ACTION_DOWN, in puzzleLayout coordinates; dropTile sends the
     * tile back here on a miss, or moves the swap target here on a hit.
     */
    private Rect originalRect;
    private Bitmap image;
    /**
     * tiles[k] is the grid cell, counted row by row, that now holds the piece tagged k, and the
     * board is solved when tiles[k] == k for every k. Example: on a 3x3 grid tiles[0] == 4 means
     * the top-left piece sits in the center cell.
     */
    private int[] tiles;
    private int imageNum;
    private int elapsedSeconds;
    /**
     * Clock for the logged win time, set by resetTimer; it is separate from the GameTimer counts
     * that saveState stores.
     */
    private long startTime;
    /**
     * Tiles per row and column; onCreate replaces this default by mode, from 3 for Easy up to 8
     * for XXXHard.
     */
    private int gridSize = 3;
    private AdListener adListener;
    /**
     * Tile under the current gesture, set by the tile touch listener and cleared by dropTile;
     * while it is null, onTouchEvent moves nothing.
     */
    View draggedView = null;
    private boolean solved = false;
    private boolean dragEnabled = true;
    /**
     * Count of completed swaps, logged on a win; a drop that sends the tile back to its start cell
     * is not counted.
     */
    private int moves = 0;
    /**
     * ACTION_MOVE events the pause button has seen in the current gesture; the count tells a drag
     * of the button from a tap and resets on release.
     */
    int touchCount = 0;
    Boolean paused = false;
    /**
     * Stays true only when a saved game exists at start, which keeps onWindowFocusChanged from
     * shuffling the grid under the resume overlay.
     */
    private boolean keepTileOrder = true;
    /**
     * False while a pause panel slide runs; onBackPressed ignores presses then, and the pause
     * button tap will not start a pause.
     */
    boolean canPause = true;
    private boolean helpShown = false;
    /**
     * Only records which tile was touched and returns false, so the view does not consume the
     * gesture and the activity's onTouchEvent receives it and does the dragging.
     */
    private View.OnTouchListener tileTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (dragEnabled)
                draggedView = v;
            return false;
        }
    };
    /**
     * Both operations slide pauseSlider vertically over 500 ms and block further toggles through
     * canPause until the slide ends.
     */
    PauseControl pauseControl = new PauseControl() {
        @Override
        public final void resumeGame() {
            paused = false;
            GameTimer.getInstance(ImagePuzzle.this, false).resume();
            // Slides up to the closed offset buttonHeight - sliderHeight, which leaves only a
            // strip as tall as the button in view. Example: a 400 px slider with an 80 px button
            // ends at -320.
            ObjectAnimator pauseAnimator = ObjectAnimator.ofFloat(pauseSlider, "translationY", 0f, pauseButton.getHeight() - pauseSlider.getHeight());
            pauseAnimator.setDuration(500);
            pauseAnimator.start();
            canPause = false;
            pauseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    // The panel hides only at the end of the slide; updatePauseButton, called
                    // right after resumeGame, still sees it visible, so the pause icon is set
                    // again here.
                    pausePanel.setVisibility(View.INVISIBLE);
                    pauseButton.setImageResource(R.drawable.pause_button_alpha);
                    canPause = true;
                }

                @Override
                public final void onAnimationCancel(Animator animator) {

                }

                @Override
                public final void onAnimationRepeat(Animator animator) {

                }
            });
            pauseSlider.setBackgroundColor(Color.TRANSPARENT);
            // Banner reloads on resume are throttled by AdManager, and the request time is stored
            // first so the next check measures from now.
            if (AdManager.getInstance().shouldRequestBanner()) {
                Log.d("Puzzle", "BannerAdRequested: Now");
                AdManager.getInstance().setLastBannerRequest(System.currentTimeMillis());
                AdRequest bannerRequest = new AdRequest.Builder()
                        .addTestDevice(getResources().getString(R.string.test_device))
                        .build();
                bannerAd.loadAd(bannerRequest);
            }
        }

        @Override
        public final void pauseGame() {
            paused = true;
            GameTimer.getInstance(ImagePuzzle.this, false).pause();
            pausePanel.setVisibility(View.VISIBLE);
            // Reverse of the resume slide, from the closed offset down to 0; the panel is made
            // visible first so it shows during the slide.
            ObjectAnimator pauseAnimator = ObjectAnimator.ofFloat(pauseSlider, "translationY", pauseButton.getHeight() - pauseSlider.getHeight(), 0f);
            pauseAnimator.setDuration(500);
            pauseAnimator.start();
            canPause = false;
            pauseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    canPause = true;
                }

                @Override
                public final void onAnimationCancel(Animator animator) {

                }

                @Override
                public final void onAnimationRepeat(Animator animator) {

                }
            });
            // Dark backdrop with alpha 200 of 255 while paused; resumeGame sets it back to
            // transparent.
            pauseSlider.setBackgroundColor(Color.argb(200, 0, 0, 0));
        }
    };

    /**
     * Adds the resume overlay as a child of backgroundLayout and keeps a reference in
     * resumeOptions; newGame or resume removes it, and onBackPressed checks it.
     */
    private void inflateResumeOptions() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_resume, backgroundLayout);
        resumeOptions = findViewById(R.id.frameLayoutResumeOptions);
    }

    /**
     * Finishes a drag on ACTION_UP. A tile counts as a target only if its bounds contain the
     * dragged tile's center, and among such tiles the closest center wins; with no target the tile
     * returns to originalRect, otherwise the two tiles trade cells and their tiles entries are
     * swapped.
     */
    private boolean dropTile(final MotionEvent event) {
        final Rect draggedRect = new Rect(draggedView.getLeft(), draggedView.getTop(),
                draggedView.getLeft() + draggedView.getWidth(),
                draggedView.getTop() + draggedView.getHeight());
        ArrayList<View> intersectingViews = new ArrayList<>();
        for (int i = 0; i < puzzleLayout.getChildCount(); i++) {
            View v = puzzleLayout.getChildAt(i);
            // Ids are unique per tile, so this skips the dragged view itself.
            if (v.getId() != draggedView.getId()) {
                Rect viewRect = new Rect(v.getLeft(), v.getTop(),
                        v.getLeft() + v.getWidth(),
                        v.getTop() + v.getHeight());
                if (Rect.intersects(viewRect, draggedRect)) {
                    if (viewRect.contains(draggedRect.centerX(), draggedRect.centerY())) {
                        intersectingViews.add(v);
                    }
                }
            }
        }

        // Pick the tile whose center lies closest to the dragged tile's center
        float closestDistance = 10000000;
        // The large starting distance lets the first candidate always win the first comparison.
        View targetTile = null;
        Rect targetRect = null;
        for (View v : intersectingViews) {
            Rect viewRect = new Rect(v.getLeft(), v.getTop(),
                    v.getLeft() + v.getWidth(),
                    v.getTop() + v.getHeight());
            float distance;
            int x1 = draggedRect.centerX();
            int y1 = draggedRect.centerY();
            int x2 = viewRect.centerX();
            int y2 = viewRect.centerY();
            // Euclidean distance between the two centers; for example, centers (150, 150) and
            // (100, 100) give sqrt(50^2 + 50^2), about 70.7.
            distance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
            if (distance < closestDistance) {
                closestDistance = distance;
                targetTile = v;
                targetRect = viewRect;
            }
        }
        // Miss: only left and top are reset, which is enough to place the fixed-size tile with TOP
        // gravity; tiles, moves and the saved state stay unchanged.
        if (targetTile == null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draggedView.getLayoutParams();
            params.leftMargin = originalRect.left;
            params.topMargin = originalRect.top;
            params.gravity = Gravity.TOP;
            draggedView.setLayoutParams(params);
            draggedView = null;
            return super.onTouchEvent(event);
        } else {
            // Hit: the dragged tile takes the target's cell and the target moves to the cell the
            // dragged tile left.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) draggedView.getLayoutParams();
            params.leftMargin = targetRect.left;
            params.topMargin = targetRect.top;
            params.rightMargin = targetRect.right;
            params.bottomMargin = targetRect.bottom;
            params.gravity = Gravity.TOP;
            draggedView.setLayoutParams(params);
            FrameLayout.LayoutParams targetParams = (FrameLayout.LayoutParams) targetTile.getLayoutParams();
            targetParams.leftMargin = originalRect.left;
            targetParams.topMargin = originalRect.top;
            targetParams.rightMargin = originalRect.right;
            targetParams.bottomMargin = originalRect.bottom;
            params.gravity = Gravity.TOP;
            targetTile.setLayoutParams(targetParams);
            // Tags, not child indices, name the pieces: bringToFront in onTouchEvent moves the
            // dragged view to the end of puzzleLayout's child order, so indices stop matching
            // pieces after a drag.
            int sourceIndex = Integer.parseInt(draggedView.getTag().toString());
            int targetIndex = Integer.parseInt(targetTile.getTag().toString());
            // Swapping the two entries records that the pieces traded cells, which keeps tiles[k]
            // the cell of piece k.
            int temp = tiles[sourceIndex];
            tiles[sourceIndex] = tiles[targetIndex];
            tiles[targetIndex] = temp;
            // checkSolved runs before saveState, so the winning move clears the save, sets solved
            // and saveState then writes nothing.
            checkSolved();
            draggedView = null;
            originalRect = null;
            moves++;
            saveState();
            return super.onTouchEvent(event);
        }
    }

    /**
     * Picks the icon from the panel's visibility rather than from paused, so it follows what is on
     * screen.
     */
    final void updatePauseButton() {
        if (pausePanel.getVisibility() != View.INVISIBLE) {
            pauseButton.setImageResource(R.drawable.resume_button_normal);
        } else {
            pauseButton.setImageResource(R.drawable.pause_button_alpha);
        }
    }

    /**
     * Re-enables tile dragging and restarts the clock used for the logged win time.
     */
    private void resetTimer() {
        dragEnabled = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * Needs image loaded and backgroundLayout measured. It resizes puzzleLayout to fit the image,
     * cuts the bitmap into gridSize squared sub-bitmaps and adds one tile per cell, which also
     * resets tiles to the solved order.
     */
    private void buildPuzzle() {
        puzzleLayout = findViewById(R.id.framelayout_puzzle);
        float imageAspectRatio = (float) image.getWidth() / image.getHeight();

        int viewWidth = backgroundLayout.getWidth();
        int viewHeight = backgroundLayout.getHeight();

        int leftMargin = (int) (0.1 * backgroundLayout.getWidth());
        int topMargin = (int) (0.018 * backgroundLayout.getHeight());

        viewWidth -= leftMargin;
        viewHeight -= topMargin;

        // The side that the image's aspect ratio reaches first drives the fit. Example: a 600x800
        // image in a 1080x1920 container has 972x1886 free, and 0.75 > 972 / 1886, so width rules:
        // viewWidth = 972 and viewHeight = 972 / 0.75 = 1296.
        if (imageAspectRatio > (float) viewWidth / viewHeight) {
            viewHeight = (int) (viewWidth * (1f / imageAspectRatio));
        } else {
            viewWidth = (int) (viewHeight * imageAspectRatio);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) puzzleLayout.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        params.gravity = Gravity.CENTER;

        // Integer division can leave a few pixels unused: a 972 px wide board with gridSize 7
        // gives 138 px tiles, 6 px short of the board.
        int tileWidth = viewWidth / gridSize;
        int tileHeight = viewHeight / gridSize;

        // Sub-images also round down, so with a 600 px wide image and gridSize 7 each slice is 85
        // px and the right 5 px of the image never show.
        int tileSubImageWidth = image.getWidth() / gridSize;
        int tileSubImageHeight = image.getHeight() / gridSize;

        // View ids count up from the char 'w', one per tile, giving each tile its own id for the
        // self check in dropTile.
        int idCounter = 'w';
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                tile = new ImageView(this);

                // Piece k starts in cell k, with its tag set to k for dropTile and the tiles array
                // in solved order.
                tiles[gridSize * y + x] = gridSize * y + x;
                tile.setTag(String.valueOf(gridSize * y + x));
                tile.setId(idCounter++);
                Bitmap bitmap = Bitmap.createBitmap(image, x * tileSubImageWidth, y * tileSubImageHeight, tileSubImageWidth, tileSubImageHeight);

                tile.setImageBitmap(bitmap);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tileWidth, tileHeight);

                // The offset is tileWidth * x from puzzleLayout's left edge, and likewise for the
                // top margin.
                if (x != 0) {
                    layoutParams.leftMargin = tileWidth * x;
                }

                if (y != 0) {
                    layoutParams.topMargin = tileHeight * y;
                }
                layoutParams.gravity = Gravity.TOP;
                tile.setLayoutParams(layoutParams);
                tile.setScaleType(ImageView.ScaleType.FIT_XY);
                puzzleLayout.addView(tile);
                tile.setOnTouchListener(tileTouchListener);
            }
        }
    }

    /**
     * On a win, stores a completion flag for this image and mode, clears its saved tiles, logs the
     * result, shows the options and pauses 2 seconds later unless already paused.
     */
    private void checkSolved() {
        // Scans every entry without stopping early; this local flag shadows the field, which is
        // set only when all entries match.
        boolean solved = true;
        for (int i = 0; i < gridSize * gridSize; i++) {
            if (tiles[i] != i) {
                solved = false;
            }
        }
        if (solved) {
            ImagePuzzle.this.solved = true;
            // Same store as saveState, resume and the save checks: getSharedPreferences with a
            // null name and mode 0.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
            SharedPreferences.Editor editor = prefs.edit();
            // Completion flag key, e.g. "Imgv23modeEasy" for image 3 on Easy; the per-tile keys
            // append "tile" and the piece index.
            editor.putBoolean("Imgv2" + imageNum + "mode" + mode.toString(), true);
            for (int i = 0; i < gridSize * gridSize; i++) {
                editor.remove("Imgv2" + imageNum + "mode" + mode.toString() + "tile" + i);
            }
            editor.commit();

            // Whole seconds since resetTimer, truncated, so 95400 ms gives 95.
            elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            EventTracker.getInstance(this).logEvent("GamePlayEvent", mode.toString(), "Win", "Image: " + imageNum + ", Moves: " + moves + ", Time: " + elapsedSeconds);
            // The Handler is created on the UI thread and posts back to it; if the player pauses
            // within the 2 seconds, the panel is left alone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!paused) {
                        pauseControl.pauseGame();
                        updatePauseButton();
                    }
                }
            }, 2000);
            Toast.makeText(this, getResources().getString(R.string.congratulations), Toast.LENGTH_SHORT).show();
            ImageView highFive = new ImageView(this);
            highFive.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams highFiveParams = new FrameLayout.LayoutParams(puzzleLayout.getWidth() / 8, puzzleLayout.getHeight() / 8);
            highFiveParams.gravity = Gravity.BOTTOM;
            highFive.setLayoutParams(highFiveParams);
            puzzleLayout.addView(highFive);
            // Shows the end-of-game options view from the activity layout.
            LinearLayout mainOptions = findViewById(R.id.linearLayoutOptions);
            mainOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Randomly moves pieces by exchanging the layout params of child pairs together with the
     * matching tiles entries, so the array stays in step with the screen. Child index is taken as
     * the piece number, which holds right after buildPuzzle. Both i and x stay below childCount -
     * 1, so the last child keeps its cell.
     */
    private void shuffleTiles() {
        int count = puzzleLayout.getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            // x is uniform over 0 to count - 1; when x equals i nothing moves.
            int x = (int) (Math.random() * count);
            if (x != i) {
                Log.d("Puzzle", String.valueOf(x));
                View v1 = puzzleLayout.getChildAt(i);
                View v2 = puzzleLayout.getChildAt(x);

                ViewGroup.LayoutParams params = v1.getLayoutParams();
                v1.setLayoutParams(v2.getLayoutParams());
                v2.setLayoutParams(params);

                int temp = tiles[i];
                tiles[i] = tiles[x];
                tiles[x] = temp;
            }
        }
    }

    /**
     * Applies a loaded tiles array to a freshly built grid, where child i sits in cell i. It
     * snapshots every child's params first, then gives child k the params of cell tiles[k];
     * without the snapshot a child could receive params that another child had already taken.
     */
    private void restoreTiles() {
        int count = puzzleLayout.getChildCount();
        ViewGroup.LayoutParams[] p = new ViewGroup.LayoutParams[count];

        for (int i = 0; i < count; i++) {
            p[i] = puzzleLayout.getChildAt(i).getLayoutParams();
        }

        for (int i = 0; i < count; i++) {
            View v1 = puzzleLayout.getChildAt(i);
            v1.setLayoutParams(p[tiles[i]]);
        }
    }

    /**
     * Writes each piece's cell and the GameTimer hours, minutes and seconds under this image and
     * mode; once solved it writes nothing.
     */
    private void saveState() {
        if (!solved) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < gridSize * gridSize; i++) {
                editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "tile" + i, tiles[i]);
                Log.d("Puzzle", "Tile: " + tiles[i]);
            }
            editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:hours", GameTimer.getInstance(this, false).hours);
            editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:minutes", GameTimer.getInstance(this, false).minutes);
            editor.putInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:seconds", GameTimer.getInstance(this, false).seconds);
            editor.commit();
        }
    }

    /**
     * Closes the activity; an exit event is logged only for an unsolved game.
     */
    public void home(View view) {
        finish();
        if (!solved) {
            EventTracker.getInstance(this).logEvent("GamePlayEvent", mode.toString(), "Exit", "Image: " + imageNum);
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void newGame(View view) {
        // Starts over instead of resuming: removing the tile keys makes the next launch find no
        // save, since only tile0 is checked, and the in-order grid built under the overlay is then
        // shuffled.
        keepTileOrder = false;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < gridSize * gridSize; i++) {
            editor.remove("Imgv2" + imageNum + "mode" + mode.toString() + "tile" + i);
        }
        editor.commit();
        shuffleTiles();
        backgroundLayout.removeView(resumeOptions);
        resumeOptions = null;
        // As in the other fresh-start paths, getInstance is called with true before the timer is
        // resumed.
        GameTimer.getInstance(this, true);
        GameTimer.getInstance(this, false).resume();
    }

    @SuppressWarnings("UnusedParameters")
    public void nextImage(View view) {
        // Moves to the next image with the same mode and grid size; the Next controls hide once
        // imageNum reaches images_count.
        imageNum++;
        int imagesCount = getResources().getInteger(R.integer.images_count);
        if (imageNum >= imagesCount) {
            nextButton.setVisibility(View.INVISIBLE);
            nextText.setVisibility(View.INVISIBLE);
        }
        // Loaded before buildPuzzle, which reads the new image's size.
        image = BitmapLoader.getInstance().load(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted));
        SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
        // A save is detected by its first tile key alone.
        boolean saveExists = prefs.contains("Imgv2" + imageNum + "mode" + mode.toString() + "tile0");
        if (saveExists) {
            inflateResumeOptions();
        } else {
            keepTileOrder = false;
            GameTimer.getInstance(this, true);
            GameTimer.getInstance(this, false).resume();
        }
        // The grid is rebuilt and shuffled here whether or not a save exists; with a save, resume
        // later rebuilds it in the stored order.
        puzzleLayout.removeAllViews();
        buildPuzzle();
        shuffleTiles();
        // Closes the pause panel, which a win opens, and may request a banner.
        pauseControl.resumeGame();
        updatePauseButton();
        solved = false;
        helpImage.setImageBitmap(image);
        helpZoomed.setImageBitmap(image);
        resetTimer();
        moves = 0;
        Bundle bannerExtras = new Bundle();
        bannerExtras.putBoolean("is_designed_for_families", false);
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device))
                .tagForChildDirectedTreatment(false)
                .addNetworkExtrasBundle(AdMobAdapter.class, bannerExtras)
                .setGender(AdRequest.GENDER_UNKNOWN)
                .build();
        bannerAd.loadAd(bannerRequest);
        AdManager.getInstance().setLastBannerRequest(System.currentTimeMillis());
        // An interstitial that finished loading earlier is shown on this image change.
        if (AdManager.getInstance().interstitialAd.isLoaded()) {
            AdManager.getInstance().interstitialAd.show();
        }
        // A new interstitial is requested only when AdManager allows it and none is already
        // loaded.
        if (AdManager.getInstance().shouldRequestInterstitial()) {
            Log.d("Puzzle", "InterstitialAdRequested: Now");
            AdManager.getInstance().setLastInterstitialRequest(System.currentTimeMillis());
            Bundle interstitialExtras = new Bundle();
            interstitialExtras.putBoolean("is_designed_for_families", false);
            AdRequest interstitialRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .tagForChildDirectedTreatment(false)
                    .addNetworkExtrasBundle(AdMobAdapter.class, interstitialExtras)
                    .setGender(AdRequest.GENDER_UNKNOWN)
                    .build();
            if (!AdManager.getInstance().interstitialAd.isLoaded()) {
                AdManager.getInstance().interstitialAd.loadAd(interstitialRequest);
            }
        }
        EventTracker.getInstance(this).logEvent("GameOptionsEvent", mode.toString(), "Next Image", "Image: " + imageNum);
    }

    @Override
    public void onBackPressed() {
        Log.d("Puzzle", "CanPause: " + canPause);
        // With the resume overlay visible, back does the default action. Otherwise, while no pause
        // slide runs, it first closes the zoomed help if shown, and only then toggles pause.
        if (resumeOptions != null && resumeOptions.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else if (canPause) {
            if (helpShown) {
                helpZoomed.setVisibility(View.GONE);
                helpShown = false;
            } else {
                if (paused) {
                    pauseControl.resumeGame();
                } else {
                    pauseControl.pauseGame();
                }
            }
            updatePauseButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);

        backgroundLayout = findViewById(R.id.framelayout_background);

        resetTimer();

        Bundle extras = getIntent().getExtras();
        // mode arrives as a name string and is converted with valueOf, which throws if no constant
        // has that name.
        mode = ModesActivity.Difficulty.valueOf(extras.get("mode").toString());
        imageNum = extras.getInt("imageNum");
        image = BitmapLoader.getInstance().load(this, imageNum, "images", getResources().getBoolean(R.bool.encrypted));
        // Grid size grows by one per level; for example, XHard gives 6 and a 36-entry tiles array.
        if (mode == ModesActivity.Difficulty.Easy) {
            gridSize = 3;
        } else if (mode == ModesActivity.Difficulty.Medium) {
            gridSize = 4;
        } else if (mode == ModesActivity.Difficulty.Hard) {
            gridSize = 5;
        } else if (mode == ModesActivity.Difficulty.XHard) {
            gridSize = 6;
        } else if (mode == ModesActivity.Difficulty.XXHard) {
            gridSize = 7;
        } else if (mode == ModesActivity.Difficulty.XXXHard) {
            gridSize = 8;
        }
        tiles = new int[gridSize * gridSize];

        // The interstitial lives in the AdManager singleton and is built only once, so later
        // activities reuse it together with this listener, whose logs use the mode of the activity
        // that created it.
        if (AdManager.getInstance().interstitialAd == null) {
            AdManager.getInstance().interstitialAd = new InterstitialAd(this);
            AdManager.getInstance().interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
            adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    EventTracker.getInstance(ImagePuzzle.this).logEvent("AdEvent", "Interstitial Ad", "Closed", mode.toString());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String errorString = "";
                    // Codes other than these four are logged with no name.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorString = "ERROR_CODE_INTERNAL_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorString = "ERROR_CODE_INVALID_REQUEST";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorString = "ERROR_CODE_NETWORK_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorString = "ERROR_CODE_NO_FILL";
                            break;
                    }
                    EventTracker.getInstance(ImagePuzzle.this).logEvent("AdEvent", "Interstitial Ad", "Failed", errorString);
                }

                @Override
                public void onAdLeftApplication() {
                    EventTracker.getInstance(ImagePuzzle.this).logEvent("AdEvent", "Interstitial Ad", "Clicked", mode.toString());
                }

                @Override
                public void onAdLoaded() {
                    EventTracker.getInstance(ImagePuzzle.this).logEvent("AdEvent", "Interstitial Ad", "Loaded", mode.toString());
                }

                @Override
                public void onAdOpened() {
                    EventTracker.getInstance(ImagePuzzle.this).logEvent("AdEvent", "Interstitial Ad", "Opened", mode.toString());
                }
            };
            AdManager.getInstance().interstitialAd.setAdListener(adListener);
        }

        // Loads only when no ad is loaded and AdManager allows a request; the request time is
        // stored first.
        if (!AdManager.getInstance().interstitialAd.isLoaded() && AdManager.getInstance().shouldRequestInterstitial()) {
            Log.d("Puzzle", "InterstitialAdRequested: Now");
            AdManager.getInstance().setLastInterstitialRequest(System.currentTimeMillis());
            Bundle interstitialExtras = new Bundle();
            interstitialExtras.putBoolean("is_designed_for_families", false);
            AdRequest interstitialRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device))
                    .tagForChildDirectedTreatment(false)
                    .addNetworkExtrasBundle(AdMobAdapter.class, interstitialExtras)
                    .setGender(AdRequest.GENDER_UNKNOWN)
                    .build();
            AdManager.getInstance().interstitialAd.loadAd(interstitialRequest);
        }

        pauseSlider = findViewById(R.id.relativeLayoutPause);
        pauseButton = findViewById(R.id.imageViewPause);
        pausePanel = findViewById(R.id.relativeLayoutPausePanel);
        helpImage = findViewById(R.id.imageViewHelp);
        bannerAd = findViewById(R.id.adViewBanner);
        nextButton = findViewById(R.id.buttonNextImage);
        nextText = findViewById(R.id.textViewNext);
        helpZoomed = findViewById(R.id.imageViewHelpZoomed);

        // Hides Next when this is the last image, as nextImage also does.
        int imagesCount = getResources().getInteger(R.integer.images_count);
        if (imageNum >= imagesCount) {
            nextButton.setVisibility(View.INVISIBLE);
            nextText.setVisibility(View.INVISIBLE);
        }

        Bundle bannerExtras = new Bundle();
        bannerExtras.putBoolean("is_designed_for_families", false);
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device))
                .tagForChildDirectedTreatment(false)
                .addNetworkExtrasBundle(AdMobAdapter.class, bannerExtras)
                .setGender(AdRequest.GENDER_UNKNOWN)
                .build();
        bannerAd.loadAd(bannerRequest);
        AdManager.getInstance().setLastBannerRequest(System.currentTimeMillis());

        helpImage.setImageBitmap(image);
        helpZoomed.setImageBitmap(image);

        // Start with the pause panel slid up so only the button shows
        pauseSlider.post(new Runnable() {
            @Override
            public final void run() {
                // Posted so it runs after layout, when both heights are known; the 0 ms duration
                // jumps straight to the closed offset.
                ObjectAnimator pauseAnimator = ObjectAnimator.ofFloat(pauseSlider, "translationY", 0f, pauseButton.getHeight() - pauseSlider.getHeight());
                pauseAnimator.setDuration(0);
                pauseAnimator.start();
            }
        });

        // Lets the player drag the button sideways or tap it; returning true consumes every event,
        // so the whole gesture stays with the button.
        pauseButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Pressed-state icon while touched; updatePauseButton sets the resting icon on
                // release.
                if (pausePanel.getVisibility() == View.INVISIBLE) {
                    pauseButton.setImageResource(R.drawable.pause_button);
                } else {
                    pauseButton.setImageResource(R.drawable.resume_button_hover);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchCount++;
                    Log.d("onTouch", "Move");
                    // After more than 6 moves the button follows the finger's raw x, centered on
                    // it, but only while it stays fully inside backgroundLayout's width. Example:
                    // a 100 px button on a 1080 px layout accepts raw x from 51 to 1029.
                    if (touchCount > 6) {
                        if ((int) event.getRawX() - pauseButton.getWidth() / 2 > 0 && (int) event.getRawX() + pauseButton.getWidth() / 2 < backgroundLayout.getWidth()) {
                            pauseButton.setX((int) event.getRawX() - pauseButton.getWidth() / 2);
                        }
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Fewer than 6 moves counts as a tap, which pauses when the panel is hidden
                    // and no slide runs, and resumes otherwise.
                    if (touchCount < 6) {
                        Log.d("onTouch", "Click");
                        if (pausePanel.getVisibility() == View.INVISIBLE && canPause) {
                            pauseControl.pauseGame();
                        } else {
                            pauseControl.resumeGame();
                        }
                    }
                    touchCount = 0;
                    updatePauseButton();
                }
                return true;
            }
        });

        SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
        // Same save check as nextImage: with a save the overlay appears and keepTileOrder stays
        // true; without one the grid will be shuffled and the timer starts fresh.
        boolean saveExists = prefs.contains("Imgv2" + imageNum + "mode" + mode.toString() + "tile0");
        if (saveExists) {
            inflateResumeOptions();
        } else {
            keepTileOrder = false;
            GameTimer.getInstance(this, true);
            GameTimer.getInstance(this, false).resume();
        }

        // helpShown tracks the zoomed view so onBackPressed can close it before toggling pause.
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                helpZoomed.setVisibility(View.VISIBLE);
                helpZoomed.bringToFront();
                helpShown = true;
            }
        });

        helpZoomed.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                helpZoomed.setVisibility(View.GONE);
                helpShown = false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        // Frees the current bitmap's pixels; image must not be drawn after this.
        image.recycle();
        image = null;
        bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner follows the activity lifecycle: paused here and resumed in onResume.
        bannerAd.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerAd.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a win, tiles no longer move.
        if (solved) {
            return super.onTouchEvent(event);
        } else {
            if (draggedView == null) {
                return super.onTouchEvent(event);
            } else {
                // On the first event of a drag, saves the start bounds and raises the tile so it
                // draws above the others; this also moves it to the end of puzzleLayout's child
                // order.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    originalRect = new Rect(draggedView.getLeft(), draggedView.getTop(), draggedView.getRight(), draggedView.getBottom());
                    draggedView.bringToFront();
                }

                // Each event recenters the tile on the finger, converting to puzzleLayout
                // coordinates by subtracting its offset. Example: x 500, tile width 200 and
                // puzzleLayout left 54 give leftMargin 346.
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(draggedView.getWidth(), draggedView.getHeight());
                params.leftMargin = (int) event.getX() - (params.width / 2) - puzzleLayout.getLeft();
                params.topMargin = (int) event.getY() - (params.height / 2) - puzzleLayout.getTop();
                params.gravity = Gravity.TOP;
                draggedView.setLayoutParams(params);
                // Release ends the drag in dropTile, which reads the position just set.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return dropTile(event);
                } else {
                    return super.onTouchEvent(event);
                }
            }
        }
    }

    /**
     * Builds the grid only once, on the first focus change, by which time backgroundLayout has a
     * size. keepTileOrder stays true only when a save exists, so the grid then stays in order
     * under the resume overlay until resume or newGame runs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (puzzleLayout == null) {
            buildPuzzle();
            if (!keepTileOrder) {
                shuffleTiles();
            }
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Reshuffles a fresh grid and starts the move count and win time anew. Saved state and timer
     * stay as they are until the next move calls saveState.
     */
    @SuppressWarnings("UnusedParameters")
    public void resetGame(View view) {
        // The rebuild resets tiles to the solved order before the shuffle.
        puzzleLayout.removeAllViews();
        buildPuzzle();
        shuffleTiles();
        pauseControl.resumeGame();
        updatePauseButton();
        solved = false;
        resetTimer();
        moves = 0;
        EventTracker.getInstance(this).logEvent("GameOptionsEvent", mode.toString(), "REST GAME", "Image: " + imageNum);
    }

    @SuppressWarnings("UnusedParameters")
    public void resume(View view) {
        // Rebuilds the grid in solved order so child k is piece k in cell k, as restoreTiles
        // requires.
        keepTileOrder = true;
        puzzleLayout.removeAllViews();
        buildPuzzle();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, 0);
        for (int i = 0; i < gridSize * gridSize; i++) {
            // Reads each piece's cell back under the same keys saveState wrote.
            tiles[i] = prefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "tile" + i, -1);
            Log.d("Puzzle", "Tile: " + tiles[i]);
        }
        // Restores the saved clock counts before the timer resumes.
        GameTimer.getInstance(this, false).hours = prefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:hours", 0);
        GameTimer.getInstance(this, false).minutes = prefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:minutes", 0);
        GameTimer.getInstance(this, false).seconds = prefs.getInt("Imgv2" + imageNum + "mode" + mode.toString() + "time:seconds", 0);
        restoreTiles();
        // Removing the overlay and clearing the reference lets onBackPressed toggle pause again.
        backgroundLayout.removeView(resumeOptions);
        resumeOptions = null;
        GameTimer.getInstance(this, false);
        GameTimer.getInstance(this, false).resume();
    }

    /**
     * Opens or closes the pause panel; called from the pause button, the back key, the win handler
     * and the option buttons.
     */
    public interface PauseControl {
        void resumeGame();

        void pauseGame();
    }
}
