/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served as a jar): the mediation
 * adapter class that network extras are keyed by.
 */
package com.google.ads.mediation.admob;

/**
 * This class has no members, unlike the SDK's adapter.
 */
public final class AdMobAdapter {
}
