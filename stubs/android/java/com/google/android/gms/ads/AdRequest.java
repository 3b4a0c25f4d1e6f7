/*
 * Stand-in for Google Mobile Ads' AdRequest (no ad service is contacted): an empty request that
 * AdView (the stand-in beside it) accepts.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
