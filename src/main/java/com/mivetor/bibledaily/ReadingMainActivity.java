/*
 * Shows one day's Old and New Testament readings from a ReadingType passed in the intent and
 * offers three actions. Each expand button wraps one text in a Reading tagged "O" or "N" and opens
 * it in ReadingSpecificMainActivity with the caller's Mode. The action button saves both readings
 * to the TodayReading table of the BibleDaily SQLite database, keyed by today's day and month. The
 * chosen font is applied across the window, and a connectivity receiver registered in onResume and
 * removed in onPause shows the banner ad only while a network is available and ads are not
 * removed.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class ReadingMainActivity extends Activity {

    /**
     * Public and static, so shared by all instances; the save handler opens it on each click and
     * closes it again in both branches.
     */
    public static SQLiteDatabase db;
    String strMode = "";
    /**
     * Holds the reading ID and both texts; every button handler reads from it.
     */
    ReadingType oReadingType;
    private String TAG = "PGGURU";
    private Context oContext;
    private AdView adView;
    private RelativeLayout reAdview;
    private AppCompatDelegate mDelegate;

    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;

    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    private static final String LOGTAG = "NetworkListenerActivity";
    private String strRemoveAds = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs without a surrounding try, so the caller must supply both the Mode and
        // ReadingData extras for onCreate to complete.
        setContentView(R.layout.reading);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        Bundle extras = getIntent().getExtras();
        strMode = (String) extras.get("Mode");

        // Unchecked cast: the caller must put a ReadingType under ReadingData; the text views and
        // buttons below read its fields directly.
        oReadingType = (ReadingType) getIntent().getSerializableExtra("ReadingData");

        oContext = this;

        strRemoveAds = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("InAppRemovedAds", "0");

        // "0" means ads are on; only then is the banner looked up, and the receiver checks the
        // same string before using adView.
        if (strRemoveAds.equals("0")) {
            adView = (AdView) this.findViewById(R.id.bannerAdView);
        }
        reAdview = (RelativeLayout) this.findViewById(R.id.reAdview);

        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // An available network with ads on requests a new ad and shows the container; any other
        // case hides the container.
        mNetworkStateIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra (ConnectivityManager.EXTRA_NETWORK_INFO);

                mTypeName = networkInfo.getTypeName();
                mSubtypeName = networkInfo.getSubtypeName();
                mAvailable = networkInfo.isAvailable();

                if (mAvailable) {
                    if (strRemoveAds.equals("0")) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        reAdview.setVisibility(View.VISIBLE);
                    } else {
                        reAdview.setVisibility(View.GONE);
                    }
                } else {
                    reAdview.setVisibility(View.GONE);
                }
            }
        };

        TextView txtView = (TextView) findViewById(R.id.txtOldReadingText);
        // ScrollingMovementMethod lets each text view scroll its own content independently of the
        // other.
        txtView.setMovementMethod(new ScrollingMovementMethod());
        txtView.setText(oReadingType.strBibleReadingOldText);

        txtView = (TextView) findViewById(R.id.txtNewReadingText);
        txtView.setMovementMethod(new ScrollingMovementMethod());
        txtView.setText(oReadingType.strBibleReadingNewText);

        // Both objects share the day's ID and differ only in text and type code, which ReadingList
        // uses to choose its Old or New Testament label.
        Reading oOldReading = new Reading(oReadingType.iBibleReadingID, oReadingType.strBibleReadingOldText, "O");
        Reading oNewReading = new Reading(oReadingType.iBibleReadingID, oReadingType.strBibleReadingNewText, "N");

        Button oButton = (Button) findViewById(R.id.btnExpand);
        // These listeners capture the two local Reading objects, which Java allows because they
        // are never reassigned.
        oButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ReadingSpecificMainActivity.class);
                intent.putExtra("ReadingData", oOldReading);
                intent.putExtra("Mode", strMode);
                startActivity(intent);
            }

        });

        oButton = (Button) findViewById(R.id.btnNewExpand);

        oButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ReadingSpecificMainActivity.class);
                intent.putExtra("ReadingData", oNewReading);
                intent.putExtra("Mode", strMode);
                startActivity(intent);
            }

        });

        // Saves today's readings: builds a day-month key, looks for an existing row with it, then
        // writes one row.
        Button btnAction = (Button) findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();

                // Day then one-based month, with no zero padding: on 5 March, DATE is 5 and MONTH
                // is 2, giving "5-3", the key compared against DayMonth.
                String strDayMonth = String.valueOf(calendar.get(Calendar.DATE)) + "-" +
                        String.valueOf(calendar.get(Calendar.MONTH) + 1);

                // Opens the database on each click, creating the file if absent; the TodayReading
                // table must already exist for the query to run.
                db = openOrCreateDatabase("BibleDaily", Context.MODE_PRIVATE, null);

                Cursor cur = db.rawQuery("Select BibleReadingID,BibleReadingOldText,BibleReadingNewText from TodayReading where DayMonth = '" + strDayMonth + "'", null);

                // No row for today yet: insert one and leave rows saved on other days in place.
                if (cur.getCount() == 0) {
                    ContentValues values = new ContentValues();

                    values.put("BibleReadingID", oReadingType.iBibleReadingID);
                    values.put("BibleReadingOldText", oReadingType.strBibleReadingOldText);
                    values.put("BibleReadingNewText", oReadingType.strBibleReadingNewText);
                    values.put("DayMonth", strDayMonth);

                    db.insert("TodayReading", null, values);

                    db.close();

                    Toast.makeText(getBaseContext(), "Readings have been saved for viewing later.", Toast.LENGTH_SHORT).show();

                } else {
                    // Replace any previously saved reading with the current one
                    String strQuery = "Delete from TodayReading";
                    // This deletes every row, not only today's, so after a repeat save the table
                    // holds just this one reading.
                    db.execSQL(strQuery);

                    ContentValues values = new ContentValues();
                    values.put("BibleReadingID", oReadingType.iBibleReadingID);
                    values.put("BibleReadingOldText", oReadingType.strBibleReadingOldText);
                    values.put("BibleReadingNewText", oReadingType.strBibleReadingNewText);
                    values.put("DayMonth", strDayMonth);

                    db.insert("TodayReading", null, values);

                    Toast.makeText(getBaseContext(), "Readings have been saved for viewing later.", Toast.LENGTH_SHORT).show();
                    db.close();
                }
                cur.close();
            }

        });

        // FontType maps to an asset: "2" Times Roman, "3" Arial, "4" mono, while "1" and any
        // unmatched value keep Lucida.
        String strFontType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("FontType", "1");

        String strFontLink = "fonts/lucida.ttf";
        if (!strFontType.equals("1")) {
            if (strFontType.equals("2")) {
                strFontLink = "fonts/timesroman.ttf";
            } else if (strFontType.equals("3")) {
                strFontLink = "fonts/arial.ttf";
            } else if (strFontType.equals("4")) {
                strFontLink = "fonts/mono.ttf";
            }
        }
        Typeface tf = Typeface.createFromAsset(getAssets(), strFontLink);
        applyFontRecursively((ViewGroup) findViewById(android.R.id.content).getRootView(), tf);

    }

    /**
     * Depth-first walk that sets the font on views whose class is exactly TextView or Button, so
     * subclasses keep their own typeface.
     */
    void applyFontRecursively(ViewGroup vg, Typeface font) {

        for (int i = 0; i < vg.getChildCount(); i++) {

            View v = vg.getChildAt(i);

            if (v instanceof ViewGroup) {
                applyFontRecursively((ViewGroup) v, font);
            } else {

                if (v != null) {
                    if (v.getClass() == TextView.class) {
                        ((TextView) v).setTypeface(font);
                    } else if (v.getClass() == Button.class) {
                        ((Button) v).setTypeface(font);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Register, unregister, register leaves one registration for onPause to remove; there is
        // no null guard because the receiver exists whenever onCreate completes.
        super.onResume();

        registerReceiver(mNetworkStateIntentReceiver,
                mNetworkStateChangedFilter);

        unregisterReceiver(mNetworkStateIntentReceiver);

        registerReceiver(mNetworkStateIntentReceiver,
                mNetworkStateChangedFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes the registration from onResume so no connectivity broadcast reaches this activity
        // while it is paused.
        unregisterReceiver(mNetworkStateIntentReceiver);
    }

    /**
     * Lazily creates one AppCompatDelegate, which supplies the action bar for this plain Activity,
     * and reuses it on later calls.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back and consumes the event; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

}
