/*
 * Stand-in for the ad SDK's MobileAds (the SDK is not served at the versions the app calls, and an
 * ad service is not rebuilt here). It only records that the app initialised it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
