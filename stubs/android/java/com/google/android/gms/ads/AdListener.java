/*
 * Stand-in for Google Mobile Ads' AdListener (no ad service is contacted): the callbacks that
 * AdView (the stand-in beside it) reports. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
