/*
 * Stand-in for the ad SDK's AdSize: an anchored adaptive banner is the given width in dp and, as
 * the SDK documents, about 15% of it high, between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width * 15 / 100)));
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
