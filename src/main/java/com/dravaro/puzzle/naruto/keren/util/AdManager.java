/*
 * One shared instance holds the interstitial and the times of the last banner and interstitial
 * requests. The should methods only compare those times with the intervals, and callers record
 * each request through the setters.
 */
package com.dravaro.puzzle.naruto.keren.util;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial and throttles how often banners and interstitials are requested.
 */
public class AdManager {
    public static final long BANNER_INTERVAL_MS = 60 * 1000;
    public static final long INTERSTITIAL_INTERVAL_MS = 3 * 60 * 1000;
    private static final AdManager instance = new AdManager();

    public InterstitialAd interstitialAd;
    /**
     * Both start at 0, so the first checks always pass.
     */
    private long lastBannerRequest;
    private long lastInterstitialRequest;

    public static AdManager getInstance() {
        return instance;
    }

    public boolean shouldRequestBanner() {
        // With the 60,000 ms interval, a banner noted at time t allows the next one from t +
        // 60,000 on.
        return System.currentTimeMillis() - lastBannerRequest >= BANNER_INTERVAL_MS;
    }

    public void setLastBannerRequest(long time) {
        lastBannerRequest = time;
    }

    public boolean shouldRequestInterstitial() {
        return System.currentTimeMillis() - lastInterstitialRequest >= INTERSTITIAL_INTERVAL_MS;
    }

    public void setLastInterstitialRequest(long time) {
        lastInterstitialRequest = time;
    }
}
