// Stand-in for the Google Mobile Ads SDK (no ads service can be had here): only the members the app calls.
// A plain View that layouts can hold; it shows and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
