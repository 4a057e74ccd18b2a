// Stand-in for the Google Mobile Ads SDK (no ads service can be had here): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
