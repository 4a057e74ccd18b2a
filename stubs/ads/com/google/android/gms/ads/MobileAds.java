// Stand-in for the Google Mobile Ads SDK (no ads service can be had here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
