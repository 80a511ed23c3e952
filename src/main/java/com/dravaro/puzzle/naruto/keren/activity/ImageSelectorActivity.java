/*
 * Shows a grid of puzzle thumbnails for the difficulty passed in the "mode" extra, and opens the
 * puzzle screen for the tapped image. Thumbnails are numbered 1 to the configured image count, and
 * a tap at grid position p opens image p + 1. One interstitial ad is shared through the AdManager
 * singleton. The first onCreate creates it, a tap may request a load, and returning from the
 * puzzle (request code 1) shows it if it is loaded. The bitmaps this screen loads are recycled in
 * onDestroy.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravaro.puzzle.naruto.keren.R;
import com.dravaro.puzzle.naruto.keren.adapter.ImageGridAdapter;
import com.dravaro.puzzle.naruto.keren.image.BitmapLoader;
import com.dravaro.puzzle.naruto.keren.model.ImageItem;
import com.dravaro.puzzle.naruto.keren.prompt.launch.LaunchPrompt;
import com.dravaro.puzzle.naruto.keren.util.AdManager;
import com.dravaro.puzzle.naruto.keren.util.EventTracker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class ImageSelectorActivity extends FragmentActivity {
    private GridView gridView;
    /**
     * Owned by this activity: filled once in onCreate and rebound to a new adapter on every
     * onResume.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Replaced in onCreate from the intent, and also used as the label on every ad event except
     * failures.
     */
    private ModesActivity.Difficulty difficulty = ModesActivity.Difficulty.Easy;
    private static int imageCount = 0;

    /**
     * Logs each interstitial lifecycle callback as an "AdEvent" with the current difficulty as its
     * label; it is attached only when this activity is the one that creates the shared ad.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public final void onAdClosed() {
            EventTracker.getInstance(ImageSelectorActivity.this).logEvent("AdEvent", "Interstitial Ad", "Closed", difficulty.toString());

        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            // Error codes other than these four are reported with an empty label.
            String error = "";
            // Turns the known request error codes into readable labels for the failure event.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    error = "ERROR_CODE_INTERNAL_ERROR";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    error = "ERROR_CODE_NETWORK_ERROR";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    error = "ERROR_CODE_INVALID_REQUEST";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    error = "ERROR_CODE_NO_FILL";
                    break;
            }
            EventTracker.getInstance(ImageSelectorActivity.this).logEvent("AdEvent", "Interstitial Ad", "Failed", error);

        }

        @Override
        public final void onAdLeftApplication() {
            EventTracker.getInstance(ImageSelectorActivity.this).logEvent("AdEvent", "Interstitial Ad", "Clicked", difficulty.toString());

        }

        @Override
        public final void onAdLoaded() {
            EventTracker.getInstance(ImageSelectorActivity.this).logEvent("AdEvent", "Interstitial Ad", "Loaded", difficulty.toString());

        }

        @Override
        public final void onAdOpened() {
            EventTracker.getInstance(ImageSelectorActivity.this).logEvent("AdEvent", "Interstitial Ad", "Opened", difficulty.toString());

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Code 1 is the one used when starting the puzzle, so an ad can only appear on return from
        // a puzzle, and only if an earlier tap already loaded one.
        if (requestCode == 1) {
            if (AdManager.getInstance().interstitialAd.isLoaded()) {
                AdManager.getInstance().interstitialAd.show();
            }
        }
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);

        // The ad lives in the singleton, so later instances of this screen reuse it and keep the
        // listener registered the first time.
        if (AdManager.getInstance().interstitialAd == null) {
            AdManager.getInstance().interstitialAd = new InterstitialAd(this);
            AdManager.getInstance().interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
            AdManager.getInstance().interstitialAd.setAdListener(adListener);
        }

        LaunchPrompt launchPrompt = new LaunchPrompt(this);
        launchPrompt.configure(3, 3, 3, 3);
        launchPrompt.start();

        // Sets how many thumbnails are built; for example, a value of 12 loads thumbs 1 through
        // 12.
        imageCount = getResources().getInteger(R.integer.images_count);

        // Precondition: the intent must carry a "mode" extra whose text is exactly a Difficulty
        // constant name, because valueOf accepts nothing else.
        difficulty = ModesActivity.Difficulty.valueOf(getIntent().getExtras().get("mode").toString());
        gridView = findViewById(R.id.gridViewImages);

        for (int i = 1; i <= imageCount; i++) {
            boolean encrypted = getResources().getBoolean(R.bool.encrypted);
            ImageItem item = new ImageItem();
            // The loader reads thumbnail number i from the "thumbs" set, with the encrypted flag
            // from resources passed along.
            item.bitmap = BitmapLoader.getInstance().load(this, i, "thumbs", encrypted);
            item.mode = difficulty;
            // One-based, matching the position + 1 used when a cell is tapped.
            item.number = i;
            images.add(item);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageGridAdapter gridAdapter = new ImageGridAdapter(this, images);
        gridView.setAdapter(gridAdapter);
        // Integer division, so a 1080-pixel-wide screen gets 3 columns.
        int col = metrics.widthPixels / 300;
        gridView.setNumColumns(col); // one column per 300 pixels of screen width

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // AdManager decides whether enough time has passed, and the request time is
                // recorded before loading so the next tap's check sees it.
                if (AdManager.getInstance().shouldRequestInterstitial()) {
                    Log.d("Puzzle", "InterstitialAdRequested: Now");
                    AdManager.getInstance().setLastInterstitialRequest(System.currentTimeMillis());
                    Bundle extras = new Bundle();
                    extras.putBoolean("is_designed_for_families", false);
                    AdRequest.Builder builder = new AdRequest.Builder().
                            addTestDevice(getResources().getString(R.string.test_device)).
                            tagForChildDirectedTreatment(false).
                            addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    AdRequest adRequest = builder.setGender(AdRequest.GENDER_UNKNOWN).build();
                    // Skips the load when an ad is already waiting, so a ready ad is not replaced.
                    if (!AdManager.getInstance().interstitialAd.isLoaded()) {
                        AdManager.getInstance().interstitialAd.loadAd(adRequest);
                    }
                }

                // Tapping the first cell (position 0) opens image 1 with the same difficulty name
                // that this screen received.
                Intent i = new Intent(ImageSelectorActivity.this, ImagePuzzle.class);
                Bundle b = new Bundle();
                b.putString("mode", difficulty.toString());
                b.putInt("imageNum", position + 1);
                i.putExtras(b);
                ImageSelectorActivity.this.startActivityForResult(i, 1);
                EventTracker.getInstance(ImageSelectorActivity.this).logEvent("GamePlayEvent", difficulty.toString(), "Start", "Image: " + String.valueOf(position + 1));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The bitmaps are freed here, since this activity created them through the loader.
        for (ImageItem i : images) {
            if (i.bitmap != null) i.bitmap.recycle();
        }
        images = null;
        gridView = null;


        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A fresh adapter over the same list is set each time the screen returns to the
        // foreground.
        ImageGridAdapter gridAdapter = new ImageGridAdapter(this, images);
        gridView.setAdapter(gridAdapter);

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
