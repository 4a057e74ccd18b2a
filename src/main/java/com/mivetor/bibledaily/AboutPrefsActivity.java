package com.mivetor.bibledaily;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public class AboutPrefsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal size in inches from pixel counts and dpi. For example, 1080x1920 at 400 dpi
        // gives sqrt(2.7² + 4.8²) ≈ 5.5, which is under the 6.5 limit.
        double x = Math.pow(dm.heightPixels/dm.ydpi,2);
        double y = Math.pow(dm.widthPixels/dm.xdpi,2);
        double screenInches = Math.sqrt(x+y);

        // Only screens 6.5 inches or larger switch to LargeAppTheme. Smaller screens keep the
        // default theme. The theme is set before the content and the action bar are built.
        if(screenInches >= 6.5){
        setTheme(R.style.LargeAppTheme);
        }

        super.onCreate(savedInstanceState);
       
        addPreferencesFromResource(R.xml.aboutpreferencescreen);
        // PreferenceActivity is not an AppCompat activity, so the action bar has to come from an
        // AppCompatDelegate.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#ffffff"));
        actionBar.setBackgroundDrawable(colorDrawable);

	}
    private AppCompatDelegate mDelegate;

    /**
     * The delegate is created once and reused, so every call works on the same action bar.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
