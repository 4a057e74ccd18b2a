/*
 * Shows one psalm received in the "PsalmData" extra and offers, through a context menu opened from
 * the action button, to save it as today's psalm, add it to favourites, read it aloud or share it.
 * onCreate fills the screen, creates the text-to-speech engine and the connectivity receiver that
 * drives the banner ad. When ads are not removed, it also prepares an interstitial ad that may be
 * shown on a button press, paced by a counter kept in preferences. The save actions write to the
 * "TodayPsalm" and "PsalmFavourites" tables of the "BibleDaily" SQLite database, opening and
 * closing it for each action. Speech is stopped in onPause and on back, and the engine is shut
 * down on back and in onDestroy.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PsalmMainActivity extends Activity {
    /**
     * "TodaysPsalm" makes the action button open the menu that includes the save option.
     */
    String strMode = "";
    /**
     * Static handle, reopened and closed by each database menu action.
     */
    public static SQLiteDatabase db;
    private Context oContext;
    private String TAG = "PGGURU";
    //TextToSpeech
    TextToSpeech ttlSpeech;
    /**
     * The psalm shown, read by every menu action.
     */
    Psalms oPsalms;
    private AppCompatDelegate mDelegate;
    private AdView adView;
    private RelativeLayout reAdview;
    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private static final String LOGTAG = "NetworkListenerActivity";
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    private String strRemoveAds = "0";
    /**
     * Replaced with a fresh, loading instance each time an ad is closed.
     */
    private InterstitialAd mInterstitialAd;
    private String strCurrentEnglishText = "";
    /**
     * The displayed psalm text, which is also what gets spoken and shared.
     */
    private String strCurrentSpeechText = "";
    private String strTranslatedText = "";
    private ProgressDialog progressDialog;
    private String strToLanguage = "English";
    /**
     * Decided once in onCreate from the stored counter and cleared once an ad has been closed.
     */
    private boolean showInterstitialAd = false;
    Button btnTranslatetoEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oContext = this;

        setContentView(R.layout.psalmscreen);

        //Action bar related code
        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));

        //set BackgroundDrawable
        actionBar.setBackgroundDrawable(colorDrawable);


        Intent calledIntent;
        calledIntent = getIntent();
        Bundle oBundle = calledIntent.getExtras();
        strMode = (String) oBundle.get("Mode");

        oPsalms = (Psalms) getIntent().getSerializableExtra("PsalmData");

        SharedPreferences oPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        strRemoveAds = oPreferences.getString("InAppRemovedAds", "0");

        if (strRemoveAds.equals("0")) {
            adView = findViewById(R.id.bannerAdView);
            mInterstitialAd = newInterstitialAd();

            loadInterstitial();

            // The counter is 0 before any ad has loaded, and then cycles from 1 to 6 as ads load.
            // The screen shows an ad on 0 or 6, so after the first, and if every load succeeds,
            // about one screen in six shows one.
            int intInterstitialAdCounter = oPreferences.getInt("InterstitialAdCounter", 0);

            if (intInterstitialAdCounter == 0) {
                showInterstitialAd = true;
            } else if (intInterstitialAdCounter == 6) {
                showInterstitialAd = true;
            } else {
                showInterstitialAd = false;
            }
        }
        reAdview = findViewById(R.id.reAdview);

        // Initialisation is asynchronous; US English is set only when the engine does not report
        // ERROR.
        ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    ttlSpeech.setLanguage(Locale.US);
                }
            }
        });

        // Attached only to the engine created here.
        ttlSpeech.setOnUtteranceCompletedListener(listener);

        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mNetworkStateIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The receiver reacts only to connectivity changes; the ad logic below matches
                // PsalmList's receiver.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    mTypeName = info.getTypeName();
                    mSubtypeName = info.getSubtypeName();
                    mAvailable = info.isAvailable();

                    if (mAvailable == true) {
                        //Start of Ad code
                        if (strRemoveAds.equals("0")) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            // adView is non-null here because it was looked up under the same
                            // strRemoveAds test in onCreate.
                            adView.loadAd(adRequest);
                            reAdview.setVisibility(View.VISIBLE);
                        } else {
                            reAdview.setVisibility(View.GONE);
                        }

                    } else {
                        reAdview.setVisibility(View.GONE);
                    }

                }
            }
        };



        strCurrentSpeechText = oPsalms.strPsalmText;

        Button oButton = findViewById(R.id.btnAction);

        oButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The interstitial is tried before the menu opens; if it is not loaded yet,
                // showInterstitial starts another load instead.
                if (showInterstitialAd == true) {
                    showInterstitial();
                }

                if (strMode.equals("TodaysPsalm")) {
                    // The tag tells onCreateContextMenu which menu resource to inflate.
                    v.setTag("SavePsalm");
                } else {
                    v.setTag("");
                }
                registerForContextMenu(v);
                // Registering and then opening at once makes a plain click show the context menu,
                // without a long press.
                openContextMenu(v);
            }
        });

        TextView txtPsalmNumber = findViewById(R.id.txtPsalmNumber);
        txtPsalmNumber.setText("Psalm " + String.valueOf(oPsalms.iPsalmNumber));

        TextView txtExpandTestamentLabel = findViewById(R.id.txtExpandTestamentLabel);

        // strVerses must be non-null; an empty value hides the verses label.
        if (oPsalms.strVerses.length() == 0)
            txtExpandTestamentLabel.setVisibility(View.GONE);
        else
            txtExpandTestamentLabel.setText("Verses : " + oPsalms.strVerses);

        TextView txtExpandReadingText = findViewById(R.id.txtExpandReadingText);
        // Lets long psalm text scroll inside its own TextView.
        txtExpandReadingText.setMovementMethod(new ScrollingMovementMethod());
        txtExpandReadingText.setText(strCurrentSpeechText);

        //Font Related Code
        SharedPreferences oSPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String strFontType = oSPreferences.getString("FontType", "1");

        Typeface myFont;

        if (strFontType.equals("1")) {
            myFont = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
        } else if (strFontType.equals("2")) {
            myFont = Typeface.createFromAsset(getAssets(), "fonts/timesroman.ttf");
        } else if (strFontType.equals("3")) {
            myFont = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        } else if (strFontType.equals("4")) {
            myFont = Typeface.createFromAsset(getAssets(), "fonts/mono.ttf");
        } else {
            myFont = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
        }

        applyFontRecursively((ViewGroup) findViewById(android.R.id.content).getRootView(), myFont);
    }

    /**
     * Builds an interstitial with a listener that advances the counter on each load and replaces
     * itself once closed, so a later press has a newly loaded ad.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(oContext);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                SharedPreferences oSPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                int intInterstitialAdCounter = oSPreferences.getInt("InterstitialAdCounter", 0);

                // Wraps the counter: 5 becomes 6, 6 becomes 1, so 0 occurs only before the first
                // load.
                if (intInterstitialAdCounter == 6) {
                    intInterstitialAdCounter = 1;
                } else {
                    intInterstitialAdCounter++;
                }

                SharedPreferences.Editor oPEditor = oSPreferences.edit();

                oPEditor.putInt("InterstitialAdCounter", intInterstitialAdCounter);
                // commit writes synchronously, so the next screen reads the new counter.
                oPEditor.commit();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // After one ad has been shown, the rest of this screen's presses show none.
                showInterstitialAd = false;
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
            }
        });

        return interstitialAd;
    }

    private void showInterstitial() {
        // Show the ad if it's ready, otherwise reload it.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * mInterstitialAd must already exist; each call happens only where ads are not removed,
     * because showInterstitialAd stays false otherwise.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Same depth-first walk as in PsalmList: only views whose class is exactly TextView or Button
     * get the font.
     */
    void applyFontRecursively(ViewGroup aContainer, Typeface myFont) {
        for (int i = 0; i < aContainer.getChildCount(); i++) {
            View child = aContainer.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFontRecursively((ViewGroup) child, myFont); //Recursive call.
            } else if (child != null) {
                if (child.getClass() == TextView.class) {
                    ((TextView) child).setTypeface(myFont);
                }

                if (child.getClass() == Button.class) {
                    ((Button) child).setTypeface(myFont);
                }
            }
        }
    }

    /**
     * Each completed utterance replaces ttlSpeech with a new engine set to US English.
     */
    TextToSpeech.OnUtteranceCompletedListener listener = new TextToSpeech.OnUtteranceCompletedListener() {
        @Override
        public void onUtteranceCompleted(String utteranceId) {
            ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        ttlSpeech.setLanguage(Locale.US);
                    }
                }
            });
        }
    };


    @Override
    public void onBackPressed() {
        // Stops speech and releases the engine before leaving; onDestroy then shuts it down a
        // second time.
        if (ttlSpeech != null) {
            ttlSpeech.stop();
            ttlSpeech.shutdown();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These three calls leave one registration, which onPause removes. Because the
        // connectivity broadcast is sticky, the current network state arrives right away and sets
        // the banner.
        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
        unregisterReceiver(mNetworkStateIntentReceiver);
        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
    }

    @Override
    protected void onPause() {
        // Speech also stops whenever the screen leaves the foreground. The engine is kept for
        // when the screen resumes and released in onDestroy.
        if (ttlSpeech != null) {
            ttlSpeech.stop();
        }
        super.onPause();
        // Undoes the single registration left by onResume.
        unregisterReceiver(mNetworkStateIntentReceiver);
    }

    @Override
    protected void onDestroy() {
        if (ttlSpeech != null) {
            ttlSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();

        // Tag "SavePsalm", set only in the "TodaysPsalm" mode, selects the menu with the save
        // entry; any other tag gives the menu without it.
        if (v.getTag().toString().equals("SavePsalm"))
            inflater.inflate(R.menu.mnusavespsalm, menu);
        else
            inflater.inflate(R.menu.mnunosavespsalm, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are told apart by condensed title: "ps1" and "ps2" must match exactly, "ps3" and
        // "ps4" only need to be contained.
        if (item.getTitleCondensed().toString().equals("ps1")) {

            Calendar today = Calendar.getInstance();

            // Builds a day-month key such as "5-3" for 5 March; the month is zero-based, hence the
            // +1.
            String strDayMonth = String.valueOf(today.get(Calendar.DATE)) + "-" + String.valueOf(today.get(Calendar.MONTH) + 1);

            db = openOrCreateDatabase("BibleDaily", Context.MODE_PRIVATE, null);

            Cursor oCursor = db.rawQuery("Select PsalmNumber," + "PsalmText," + "VERSES" + " from "
                    + "TodayPsalm" + " where " + "DayMonth" + " = '" + strDayMonth + "'", null);

            // With no row for today, the psalm is simply added. Otherwise every row in the table
            // is deleted, not just today's, before the new row is inserted.
            if (oCursor.getCount() == 0) {

                ContentValues oContentValues = new ContentValues();

                oContentValues.put("PsalmNumber", oPsalms.iPsalmNumber);
                oContentValues.put("PsalmText", oPsalms.strPsalmText);
                oContentValues.put("VERSES", oPsalms.strVerses);
                oContentValues.put("DayMonth", strDayMonth);

                db.insert("TodayPsalm", null, oContentValues);

                db.close();

                Toast.makeText(getBaseContext(), "Psalm " + String.valueOf(oPsalms.iPsalmNumber) + " has been saved for viewing later.", Toast.LENGTH_SHORT).show();
            } else {
                db.execSQL("Delete from " + "TodayPsalm");

                ContentValues oContentValues = new ContentValues();

                oContentValues.put("PsalmNumber", oPsalms.iPsalmNumber);
                oContentValues.put("PsalmText", oPsalms.strPsalmText);
                oContentValues.put("VERSES", oPsalms.strVerses);
                oContentValues.put("DayMonth", strDayMonth);

                db.insert("TodayPsalm", null, oContentValues);

                Toast.makeText(getBaseContext(), "Psalm " + String.valueOf(oPsalms.iPsalmNumber) + " has been saved for viewing later.", Toast.LENGTH_SHORT).show();

                db.close();

            }
            oCursor.close();
        } else if (item.getTitleCondensed().toString().equals("ps2")) {

            db = openOrCreateDatabase("BibleDaily", Context.MODE_PRIVATE, null);

            // The favourite is added only if that psalm number is not already stored, so a repeat
            // just shows a message.
            Cursor oCursor = db.rawQuery("Select PsalmNumber from PsalmFavourites where PsalmNumber = " + String.valueOf(oPsalms.iPsalmNumber), null);

            if (oCursor.getCount() == 0) {
                ContentValues oContentValues = new ContentValues();
                oContentValues.put("PsalmNumber", oPsalms.iPsalmNumber);

                db.insert("PsalmFavourites", null, oContentValues);

                db.close();

                Toast toast = Toast.makeText(getBaseContext(), "Psalm " + String.valueOf(oPsalms.iPsalmNumber) + " is entered in the Favourites list.", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                db.close();

                Toast toast = Toast.makeText(getBaseContext(), "Psalm already exists in the Favourites list", Toast.LENGTH_SHORT);
                toast.show();
            }
            oCursor.close();
        } else if (item.getTitleCondensed().toString().contains("ps3")) {
            // A rate of 0.7 reads slower than the normal rate of 1.0.
            ttlSpeech.setSpeechRate((float) 0.7);

            // Long text is split into parts of at least 3900 characters, each ending at a space.
            // Example: length 9000 gives intParts 3; the parts end at the first space after 3900
            // (say 3905), after 7805 (say 7810), then at 9000.
            if (strCurrentSpeechText.length() >= 3900) {

                int intStart = 0;
                int intEnd = 3900;

                int intlenth = strCurrentSpeechText.length();

                int intParts = 0;

                //Finding out the no of parts to be spoken out.
                intParts = intlenth / 3900 + ((intlenth % 3900 != 0) ? 1 : 0);

                ArrayList<String> arrSpeech = new ArrayList<String>();

                int iCounter = 1;

                intEnd = strCurrentSpeechText.indexOf(" ", 3900);
                // No space left: the rest of the text is the last part
                if (intEnd == -1)
                    intEnd = intlenth;

                while (iCounter <= intParts) {
                    arrSpeech.add(strCurrentSpeechText.substring(intStart, intEnd));

                    intStart = intEnd;

                    // Searching only while a full 3900 characters remain keeps the last part
                    // ending at the text's end.
                    if (intEnd + 3900 < intlenth)
                        intEnd = strCurrentSpeechText.indexOf(" ", intEnd + 3900);
                    else
                        intEnd = intlenth;

                    if (intEnd == -1)
                        intEnd = intlenth;

                    iCounter++;
                }

                for (int i = 0; i < arrSpeech.size(); i++) {
                    // QUEUE_ADD plays the parts in order after anything already queued.
                    ttlSpeech.speak(arrSpeech.get(i), TextToSpeech.QUEUE_ADD, null);
                }
            } else {
                // QUEUE_FLUSH drops any queued speech and reads the whole text at once.
                ttlSpeech.speak(strCurrentSpeechText, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else if (item.getTitleCondensed().toString().contains("ps4")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Psalm from Daily Bible Scriptures App");
            // Shares the psalm text followed by the app's name and store page as plain text
            // through the system chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, strCurrentSpeechText + "\n" + " App Name : Daily Bible Scriptures \n Link: https://play.google.com/store/apps/details?id=com.mivetor.bibledaily&hl=en ");
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }

        // Every item, handled or not, returns the default result.
        return super.onContextItemSelected(item);
    }

    private AppCompatDelegate getDelegate() {
        // The delegate is created once and used only to reach the support action bar.
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null /* callback */);
        }
        return mDelegate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow runs onBackPressed, so it also stops and releases speech.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }
}
