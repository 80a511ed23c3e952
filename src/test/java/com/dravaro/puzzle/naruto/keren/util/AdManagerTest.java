/*
 * Plain JUnit test of AdManager's two request throttles. Each throttle allows a request once its
 * own interval has passed since its recorded last request, and neither throttle's time affects the
 * other.
 */
package com.dravaro.puzzle.naruto.keren.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdManagerTest {
    /**
     * The singleton is shared, so the values set here persist into other tests in the same run.
     */
    private final AdManager ads = AdManager.getInstance();

    @Test
    public void eachThrottleWaitsItsInterval() {
        long now = System.currentTimeMillis();
        // A last request at 0 means every interval has long passed, so both throttles allow a
        // request.
        ads.setLastBannerRequest(0);
        ads.setLastInterstitialRequest(0);
        assertTrue(ads.shouldRequestBanner());
        assertTrue(ads.shouldRequestInterstitial());

        ads.setLastBannerRequest(now);
        ads.setLastInterstitialRequest(now);
        assertFalse(ads.shouldRequestBanner());
        assertFalse(ads.shouldRequestInterstitial());

        // The banner time is moved back by exactly its interval, so an elapsed time of at least
        // the interval counts as passed. The interstitial time is still at now, so it stays
        // blocked.
        ads.setLastBannerRequest(now - AdManager.BANNER_INTERVAL_MS);
        assertTrue(ads.shouldRequestBanner());
        assertFalse(ads.shouldRequestInterstitial());
        ads.setLastInterstitialRequest(now - AdManager.INTERSTITIAL_INTERVAL_MS);
        assertTrue(ads.shouldRequestInterstitial());
    }
}
