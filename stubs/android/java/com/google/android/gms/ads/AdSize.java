/*
 * Stand-in for Google Mobile Ads' AdSize (no ad service is contacted): a banner height in dp that
 * converts to pixels for a device's density.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** 320 x 100 dp. */
    public static final AdSize LARGE_BANNER = new AdSize(100);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
