/*
 * Shows a list of Bible readings passed in by intent and lets the user open any one of them in
 * ReadingSpecificMainActivity. onCreate reads the Mode string and the serialized Reading list from
 * the intent, builds one adapter entry per reading, and applies the user's chosen font to the
 * whole window. MyAdapter then draws each row straight from arrReadings by position, so the
 * adapter array and arrReadings must keep the same length and order. A connectivity receiver,
 * registered in onResume and removed in onPause, loads and shows the banner ad only while a
 * network is available and the InAppRemovedAds preference is "0".
 */
package com.mivetor.bibledaily;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ReadingList extends ListActivity {

    /**
     * Static, so shared by every instance of this activity and overwritten each time onCreate
     * runs; holds each reading's ID as text, one entry per reading.
     */
    private static String[] arrReadingList;
    /**
     * Readings received through the ReadingData extra; MyAdapter and the row buttons index into it
     * by list position.
     */
    ArrayList<Reading> arrReadings;
    /**
     * Mode extra from the caller, passed unchanged to ReadingSpecificMainActivity when a row is
     * opened.
     */
    String strMode = "";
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
    /**
     * "0" means ads are shown; any other stored value hides the ad container and leaves adView
     * unset.
     */
    private String strRemoveAds = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup, such as absent extras or an unreadable font asset, is caught
        // below and only shows a toast, leaving the screen partly built.
        try {
            setContentView(R.layout.readinglist);

            // The action bar comes from an AppCompatDelegate because this activity extends
            // ListActivity; the up arrow enabled here is handled in onOptionsItemSelected.
            ActionBar actionBar = getDelegate().getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

            oContext = this;
            Bundle extras = getIntent().getExtras();
            strMode = (String) extras.get("Mode");

            // Unchecked cast: the caller must put an ArrayList of Reading under ReadingData; a
            // null here makes the loop below throw and land in the catch.
            arrReadings = (ArrayList<Reading>) getIntent().getSerializableExtra("ReadingData");

            strRemoveAds = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("InAppRemovedAds", "0");

            // The banner view is only looked up when ads are on, and the receiver tests the same
            // string before calling adView, so adView is only used when this lookup ran.
            if (strRemoveAds.equals("0")) {
                adView = (AdView) this.findViewById(R.id.bannerAdView);
            }
            reAdview = (RelativeLayout) this.findViewById(R.id.reAdview);

            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // On each connectivity broadcast with an available network and ads on, it issues a
            // fresh ad request and shows the container; every other case hides the container.
            mNetworkStateIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        return;
                    }
                    // Only isAvailable decides what happens below; the type and subtype names are
                    // just stored in fields.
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

            // One string per reading, its ID, so the adapter reports the right row count; the text
            // shown in each row comes from arrReadings, not from these strings.
            List<String> listItems = new ArrayList<String>();

            for (Reading oReading : arrReadings) {
                listItems.add(String.valueOf(oReading.iBibleReadingID));
            }

            arrReadingList = new String[listItems.size()];

            arrReadingList = listItems.toArray(arrReadingList);

            // getView inflates readingitem itself and never calls the base getView, so
            // simple_list_item_1 is not used to draw rows.
            MyAdapter adapter = new MyAdapter(ReadingList.this, android.R.layout.simple_list_item_1,
                    R.id.txtPsalmItemLabel, arrReadingList);
            setListAdapter(adapter);

            // FontType maps to an asset: "2" Times Roman, "3" Arial, "4" mono, while "1", the
            // default, or any other value such as "7" keeps Lucida.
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
            // Starts from the window's root view rather than the content frame; rows the adapter
            // draws later set their own typeface in getView.
            applyFontRecursively((ViewGroup) findViewById(android.R.id.content).getRootView(), tf);

        } catch (Exception e) {
            Toast.makeText(
                    getBaseContext(),
                    "Error Showing Reading List." ,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the view tree depth first, recursing into every ViewGroup and setting the font on
     * leaves whose class is exactly TextView or Button; subclasses such as EditText fail the exact
     * class test and keep their typeface.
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

    /**
     * Builds each row from arrReadings at the row's position rather than from the string item,
     * with a type label, the reading text and an expand button.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public Bitmap scaleDownBitmap(Bitmap bitmap, int newHeight, Context context) {

            newHeight = (int) (newHeight * context.getResources().getDisplayMetrics().density);
            return Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (bitmap.getWidth()*newHeight / (double)bitmap.getHeight()),
                    newHeight,
                    true
            );
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh readingitem view on every call and ignores convertView, so no row
            // view is reused while scrolling.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.readingitem, parent, false);

            try {
                TextView tView = (TextView) itemView.findViewById(R.id.txtPsalmItemLabel);
                // Type "O" gives the Old Testament label; any other type, including "N", gives New
                // Testament, and a null type throws into the catch below.
                if (arrReadings.get(position).strReadingType.equals("O") ) {
                    tView.setText("Old Testament :" );
                } else {
                    tView.setText("New Testament :" );
                }

                tView = (TextView) itemView.findViewById(R.id.txtPsalmItemText);
                tView.setText(arrReadings.get(position).strReadingText);

                Button oButton = (Button) itemView.findViewById(R.id.btnExpand);
                // The position rides on the button's tag so the click handler can find its
                // reading; it is read back with Integer.parseInt on the tag's string form, so tag
                // 3 opens arrReadings.get(3).
                oButton.setTag(position);

                // Same FontType mapping as in onCreate, repeated for each row, so the typeface
                // asset is loaded again every time a row is drawn.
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

                // tView now points at the reading text view, so this sets the text's font; the
                // label and button are fetched and set next.
                tView.setTypeface(tf);

                TextView txtPsalmItemLabel = (TextView) itemView.findViewById(R.id.txtPsalmItemLabel);
                txtPsalmItemLabel.setTypeface(tf);

                Button btnExpand = (Button) itemView.findViewById(R.id.btnExpand);
                btnExpand.setTypeface(tf);

                // Each click starts ReadingSpecificMainActivity with the chosen Reading and this
                // list's Mode.
                oButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(ReadingList.this, ReadingSpecificMainActivity.class);
                        intent.putExtra("ReadingData", arrReadings.get(Integer.parseInt(v.getTag().toString())) );
                        intent.putExtra("Mode", strMode);
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {
                // A failure in one row shows a toast but still returns the partly filled view, so
                // the rest of the list keeps drawing.
                Toast.makeText(
                        getBaseContext(),
                        "Error Showing Reading List." ,
                        Toast.LENGTH_SHORT).show();
            }

            return itemView;
        }
    }

    /**
     * This registers, unregisters, then registers again, so the net effect is a single
     * registration, which onPause removes. There is no receiver when onCreate failed before
     * making it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mNetworkStateIntentReceiver == null) {
            return;
        }
        registerReceiver(mNetworkStateIntentReceiver,
                mNetworkStateChangedFilter);

        unregisterReceiver(mNetworkStateIntentReceiver);

        registerReceiver(mNetworkStateIntentReceiver,
                mNetworkStateChangedFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Matches the early return in onResume, so unregistering happens only when a receiver was
        // built and registered.
        if (mNetworkStateIntentReceiver != null) {
            unregisterReceiver(mNetworkStateIntentReceiver);
        }
    }

    /**
     * Creates the delegate lazily on first use and keeps it, so repeated calls return the same
     * instance and the same action bar.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; it acts like Back and returns true to
        // mark the event handled, while other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
