package com.mivetor.bibledaily.helper;

import android.content.Context;

/**
 * Screen measures for the wallpaper screens.
 */
public class Utils {
    private Context _context;

    public Utils(Context context) {
        _context = context;
    }

    /**
     * The display's width in pixels.
     */
    public int getScreenWidth() {
        return _context.getResources().getDisplayMetrics().widthPixels;
    }
}
