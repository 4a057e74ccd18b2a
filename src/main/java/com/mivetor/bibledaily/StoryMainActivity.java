/*
 * Shows one Bible story passed in through the launching Intent and offers actions on it from
 * context menus: saving it for today, adding it to favourites, reading it aloud, sharing it as
 * plain text and translating it. onCreate fills the views, loads the image, applies a font from
 * preferences and sets up ads, a connectivity receiver and the text-to-speech engine. Each of the
 * two buttons tags itself and opens a context menu, whose items are handled in
 * onContextItemSelected. Saving writes a row to the local SQLite database and a JPEG copy of the
 * displayed image to external storage, asking for storage permission first where needed.
 * Translation results come back through ReplaceDescriptionText, which replaces the shown text and
 * the text used for speech and sharing.
 */
package com.mivetor.bibledaily;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Extends the plain framework Activity, so the support action bar is reached through an
 * AppCompatDelegate (see getDelegate) rather than by inheritance.
 */
public class StoryMainActivity extends Activity
{

    /**
     * Set from the "Mode" extra. The value "TodaysStory" adds the save option to the actions menu
     * and decides how a local image path is loaded.
     */
    String strMode = "";
    /**
     * The story being shown. Its book name, title, text, image and ID feed the views, the speech
     * text, the shared text and the database rows.
     */
    Story oStory;
    private AppCompatDelegate mDelegate;
    private static final String LOGTAG = "NetworkListenerActivity";

    private BroadcastReceiver mNetworkStateIntentReceiver;
    private IntentFilter mNetworkStateChangedFilter;
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    private RelativeLayout reAdview;
    private String TAG = "PGGURU";
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    /**
     * Copied from the "InAppRemovedAds" preference, where "0" means ads are shown. For any other
     * value adView and mInterstitialAd stay null, and the ad calls below are reached only when
     * this is "0".
     */
    private String strRemoveAds = "0";
    private ProgressDialog progressDialog;
    private Context oContext;
    /**
     * Opened for each save or favourite action and closed again before that action returns.
     */
    public static SQLiteDatabase db;
    private String strCurrentEnglishText = "";
    /**
     * Starts as the title sentence plus the story, and is replaced by translated speech text in
     * ReplaceDescriptionText. Both the speak and share actions read it.
     */
    private String strCurrentSpeechText = "";
    private String strTranslatedText = "";
    private String strToLanguage = "English";

    TextToSpeech ttlSpeech;

    /**
     * True only when ads are enabled and the saved counter is 0 or 6 at creation. It is cleared
     * once an interstitial is closed.
     */
    private boolean showInterstitialAd = false;

    /**
     * Remote folder prefix for story images. Removing it from oStory.strImage leaves the bare file
     * name used for the saved copy.
     */
    String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storyscreen);
        oContext = this;
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry a "Mode" string and a serializable "StoryData" Story.
        // Without any extras this line fails.
        strMode = (String) extras.get("Mode");

        oStory = (Story) getIntent().getSerializableExtra("StoryData");

        // The action bar comes from the delegate. Its up arrow is handled in
        // onOptionsItemSelected.
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        imageUrl = preferences.getString("Host", "") + "Images/AllBibleStoryImages/";

        strRemoveAds = preferences.getString("InAppRemovedAds", "0");

        if (strRemoveAds.equals("0"))
        {
            adView = (AdView) this.findViewById(R.id.bannerAdView);
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
            // The counter is advanced in onAdLoaded and cycles back after 6. On a first run it is
            // 0, so the ad is eligible; the next loads take it to 1 through 5, and the screen
            // shows the ad again only when it reads 6.
            int iCounter = preferences.getInt("InterstitialAdCounter", 0);
            if (iCounter == 0)
            {
                showInterstitialAd = true;
            } else if (iCounter == 6)
            {
                showInterstitialAd = true;
            } else
            {
                showInterstitialAd = false;
            }
        }
        reAdview = (RelativeLayout) findViewById(R.id.reAdview);

        // The engine starts asynchronously. US English is set only when initialisation does not
        // report ERROR.
        ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status != TextToSpeech.ERROR)
                {
                    ttlSpeech.setLanguage(Locale.US);
                }
            }
        });
        // When an utterance finishes, this listener swaps in a newly created engine.
        ttlSpeech.setOnUtteranceCompletedListener(listener);

        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Shows and loads the banner while a network is available and ads are enabled, and hides
        // the banner container in every other case. The hidden branches never touch adView, which
        // is null when ads are removed.
        mNetworkStateIntentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    mTypeName = info.getTypeName();
                    mSubtypeName = info.getSubtypeName();
                    mAvailable = info.isAvailable();

                    if (mAvailable)
                    {
                        if (strRemoveAds.equals("0"))
                        {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);
                            reAdview.setVisibility(View.VISIBLE);
                        } else
                        {
                            reAdview.setVisibility(View.GONE);
                        }

                    } else
                    {
                        reAdview.setVisibility(View.GONE);
                    }
                }
            }
        };


        TextView tvBookName = (TextView) this.findViewById(R.id.txtBookName);
        tvBookName.setText("Book : " + oStory.strBookName);

        TextView tvTitle = (TextView) this.findViewById(R.id.txtExpandStoryTitle);
        tvTitle.setMovementMethod(new ScrollingMovementMethod());
        tvTitle.setText(oStory.strTitle);

        strCurrentEnglishText = oStory.strStoryText;
        // The spoken and shared text opens with a sentence naming the title, then a blank line,
        // then the story.
        strCurrentSpeechText = "The title of the story is " + oStory.strTitle + "\n\n" + oStory.strStoryText;

        TextView tvStoryText = (TextView) this.findViewById(R.id.txtExpandStoryText);
        tvStoryText.setMovementMethod(new ScrollingMovementMethod());
        tvStoryText.setText(strCurrentEnglishText);

        // The actions button may first show an interstitial, then tags itself so
        // onCreateContextMenu picks the save menu in TodaysStory mode and the no-save menu
        // otherwise.
        Button btnOptions = (Button) findViewById(R.id.btnAction);
        btnOptions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (showInterstitialAd)
                {
                    showInterstitial();
                }

                if (strMode.equals("TodaysStory"))
                {
                    v.setTag("SaveStory");

                } else
                {
                    v.setTag("");
                }

                // The view is registered again on every click and the menu opened at once. The tag
                // must already be set at this point, because onCreateContextMenu reads it.
                registerForContextMenu(v);
                openContextMenu(v);
            }
        });
        // The translate button opens the language menu; its tag picks that menu in onCreateContextMenu.
        Button btnTranslate = (Button) findViewById(R.id.btnTranslate);
        btnTranslate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setTag("Translate");
                registerForContextMenu(v);
                openContextMenu(v);
            }
        });

        de.hdodenhof.circleimageview.CircleImageView imgStory = (de.hdodenhof.circleimageview.CircleImageView) findViewById(R.id.imgStory);

        // Saved stories store a local path under the "StoryTodayImage" folder (see the
        // ContentValues for TodayStory). That path is read as a file, offline in TodaysStory mode
        // or not (the screen may be recreated once the network is back).
        if (oStory.strImage.contains("StoryTodayImage"))
        {
            if (strMode.equals("TodaysStory") && !haveNetworkConnection())
            {
                File imgFile = new File(oStory.strImage);
                Uri myUri = Uri.fromFile(imgFile);
                Picasso.with(this).load(myUri).resize(400, 400).centerInside().into(imgStory);
            } else
            {
                Picasso.with(this).load(new File(oStory.strImage)).resize(400, 400).centerInside().into(imgStory);
            }
        } else
        {
            // Any other image value is treated as a URL and fetched by Picasso. All three branches
            // scale the image to fit inside 400 by 400 pixels while keeping its aspect ratio.
            Picasso.with(this).load(oStory.strImage).resize(400, 400).centerInside().into(imgStory);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "FontType" values 1 to 4 pick lucida, Times Roman, Arial and mono. Any other value,
        // including a missing one, falls back to lucida.
        String strFontType = prefs.getString("FontType", "1");
        Typeface typeface = null;
        if (strFontType.equals("1"))
        {
            typeface = Typeface.createFromAsset(this.getAssets(), "fonts/lucida.ttf");
        } else if (strFontType.equals("2"))
        {
            typeface = Typeface.createFromAsset(this.getAssets(), "fonts/timesroman.ttf");
        } else if (strFontType.equals("3"))
        {
            typeface = Typeface.createFromAsset(this.getAssets(), "fonts/arial.ttf");
        } else if (strFontType.equals("4"))
        {
            typeface = Typeface.createFromAsset(this.getAssets(), "fonts/mono.ttf");
        } else
        {
            typeface = Typeface.createFromAsset(this.getAssets(), "fonts/lucida.ttf");
        }

        // Walks the whole window view tree, not just this layout, so every plain TextView and
        // Button gets the chosen typeface.
        applyFontRecursively((ViewGroup) findViewById(android.R.id.content).getRootView(), typeface);
    }

    /**
     * Builds an interstitial with a listener that keeps the shared preference counter and reloads
     * after each close. It is called again from onAdClosed, so every shown ad is followed by a
     * fresh instance.
     */
    private InterstitialAd newInterstitialAd()
    {
        InterstitialAd interstitialAd = new InterstitialAd(oContext);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                int iCounter = preferences.getInt("InterstitialAdCounter", 0);
                // Each successful load advances the counter by one, and 6 wraps to 1. For example,
                // 5 becomes 6, then 6 becomes 1, so 0 is seen only before the first load.
                if (iCounter == 6)
                {
                    iCounter = 1;
                } else
                {
                    ++iCounter;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("InterstitialAdCounter", iCounter);
                // commit writes synchronously, so the next screen opened reads the updated
                // counter.
                editor.commit();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {

            }

            // Reloading here also advances the counter once the new ad loads. Clearing the flag
            // stops a second interstitial on this screen.
            @Override
            public void onAdClosed()
            {
                showInterstitialAd = false;
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
            }
        });
        return interstitialAd;
    }

    /**
     * If no ad has loaded yet, this only starts a load and nothing is shown. showInterstitialAd
     * stays true, so the next button tap tries again.
     */
    private void showInterstitial()
    {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        } else
        {
            loadInterstitial();
        }
    }

    /**
     * Needs mInterstitialAd to be non-null, which holds only when ads are enabled.
     */
    private void loadInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Matches exact classes only, so subclasses of TextView or Button keep their own typeface.
     * Nested groups are handled by recursion, depth first.
     */
    void applyFontRecursively(ViewGroup mainView, Typeface tf)
    {
        for (int i = 0; i < mainView.getChildCount(); i++)
        {
            View view = mainView.getChildAt(i);
            if (view instanceof ViewGroup)
            {
                applyFontRecursively((ViewGroup) view, tf);
            } else if (view != null)
            {
                if (view.getClass() == TextView.class)
                {
                    ((TextView) view).setTypeface(tf);
                } else if (view.getClass() == Button.class)
                {
                    ((Button) view).setTypeface(tf);
                }
            }
        }
    }

    /**
     * After these three calls the receiver is registered once. The unregister call in onPause
     * pairs with that registration.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        this.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
        this.unregisterReceiver(mNetworkStateIntentReceiver);
        this.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
    }

    @Override
    protected void onPause()
    {
        // Stops speech when the screen is left, so reading does not continue in the background.
        // The engine is kept for when the screen resumes and released in onDestroy.
        if (ttlSpeech != null)
        {
            ttlSpeech.stop();
        }
        super.onPause();
        // Matches the registration in onResume, so the receiver only runs while the screen is in
        // the foreground.
        unregisterReceiver(mNetworkStateIntentReceiver);
    }

    @Override
    protected void onDestroy()
    {
        if (ttlSpeech != null)
        {
            ttlSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Returns true only for PERMISSION_GRANTED. Any other result counts as missing.
     */
    private boolean checkIfAlreadyhavePermission()
    {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private void requestForSpecificPermission()
    {
        // Request code 101 is the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Reached after the save action asked for storage permission. The TodayStory row was
            // already inserted with the path this block now fills.
            case 101:
                //if user granted the permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    String extr = Environment.getExternalStorageDirectory().toString();
                    File mFolder = new File(extr + "/StoryTodayImage");
                    mFolder.mkdirs();

                    // For example, an image URL of imageUrl plus "abc.jpg" gives "abc.jpg". A
                    // value without that prefix is used whole as the file name.
                    String strFile = oStory.strImage.replace(imageUrl, "");
                    ImageView imgStory = (ImageView) findViewById(R.id.imgStory);
                    // Takes the bitmap that is on screen now rather than downloading the image
                    // again.
                    Bitmap bm = ((BitmapDrawable) imgStory.getDrawable()).getBitmap();
                    File f = new File(mFolder, strFile);
                    FileOutputStream fos = null;
                    try
                    {
                        fos = new FileOutputStream(f);
                        // Always encoded as JPEG at quality 100, whatever extension the file name
                        // has.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (java.io.FileNotFoundException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                //if permission is not granted ask it again
                else
                {
                    // A denied or cancelled request shows a dialog from which the user can ask
                    // again.
                    ShowDialog("Dear User , Permission required only to download story image and to access it in offline mode");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The positive button, labelled "Cancel", only closes the dialog. The negative button requests
     * the permission again, which brings the result back to onRequestPermissionsResult.
     */
    private void ShowDialog(String strMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(oContext);
        // Add the buttons
        builder.setMessage(strMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Request Again", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                requestForSpecificPermission();
                dialog.cancel();
            }
        });


        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        String strTypedToSpeech = "";
        if (item.getTitleCondensed().toString().equals("ps1"))
        {
            Calendar cal = Calendar.getInstance();
            String strDate = String.valueOf(cal.get(Calendar.DATE));
            String strMonthsValue = String.valueOf(cal.get(Calendar.MONTH) + 1);
            // The key is day and month without padding or year. For example, 5 March gives "5-3",
            // so one saved story per calendar day is kept across years.
            String strDayMonth = strDate + "-" + strMonthsValue;
            db = openOrCreateDatabase("BibleDaily", MODE_PRIVATE, null);
            Cursor oCursor = db.rawQuery("Select BibleStoryID,BookName,Title,StoryText from TodayStory where DayMonth = '" + strDayMonth + "'", null);
            // Only when no story is stored for today's key are the row and image written.
            // Otherwise the user is told it is already saved.
            if (oCursor.getCount() == 0)
            {
                String extr = Environment.getExternalStorageDirectory().toString();
                String strFile = oStory.strImage.replace(imageUrl, "");
                // When permission is missing (asked for at run time from API 23), the row below is
                // still inserted now with the expected image path. The file itself is written
                // later, in onRequestPermissionsResult. Up to API 22 the permission is granted at
                // install, so the file is written now.
                if (Build.VERSION.SDK_INT > 22 && !checkIfAlreadyhavePermission())
                {
                    requestForSpecificPermission();
                } else
                {
                    File mFolder = new File(extr + "/StoryTodayImage");
                    mFolder.mkdirs();

                    ImageView imgStory = (ImageView) findViewById(R.id.imgStory);
                    Bitmap bm = ((BitmapDrawable) imgStory.getDrawable()).getBitmap();
                    File f = new File(mFolder, strFile);
                    FileOutputStream fos = null;
                    try
                    {
                        fos = new FileOutputStream(f);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (java.io.FileNotFoundException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                ContentValues values = new ContentValues();
                values.put("BibleStoryID", oStory.iBibleStoryID);
                values.put("BookName", oStory.strBookName);
                values.put("Title", oStory.strTitle);
                values.put("StoryText", oStory.strStoryText);
                values.put("DayMonth", strDayMonth);
                // The stored path is built here whether or not the file was written yet, matching
                // the folder and name used in both write branches.
                values.put("StoryImage", extr + "/StoryTodayImage/" + strFile);


                db.insert("TodayStory", null, values);
                db.close();
                Toast.makeText(getBaseContext(), "Story has been saved for viewing later.", Toast.LENGTH_SHORT).show();

            } else
            {
                db.close();
                Toast.makeText(getBaseContext(), "Story has been saved already.", Toast.LENGTH_SHORT).show();
            }
            // The cursor is closed after the database, in both branches.
            oCursor.close();


        } else if (item.getTitleCondensed().toString().equals("ps2"))
        {
            db = openOrCreateDatabase("BibleDaily", MODE_PRIVATE, null);
            // The favourites table holds only story IDs. A second add of the same ID is reported
            // and not inserted.
            Cursor oCursor = db.rawQuery("Select BibleStoryID from StoryFavourites where BibleStoryID = " + String.valueOf(oStory.iBibleStoryID), null);
            if (oCursor.getCount() == 0)
            {
                ContentValues values = new ContentValues();
                values.put("BibleStoryID", oStory.iBibleStoryID);
                db.insert("StoryFavourites", null, values);
                db.close();

                Toast.makeText(getBaseContext(), "Story is entered in the Favourites list.", Toast.LENGTH_SHORT).show();
            } else
            {
                db.close();
                Toast.makeText(getBaseContext(), "Story already exists in the Favourites list", Toast.LENGTH_SHORT).show();
            }
            oCursor.close();

        } else if (item.getTitleCondensed().toString().contains("ps3"))
        {
            // Each "ps3" tap sets a slower rate, 0.7 of normal, before speaking.
            ttlSpeech.setSpeechRate((float) 0.7);
            strTypedToSpeech = strCurrentSpeechText;

            // Long text is queued in pieces of about 3900 characters, each cut at a space
            if (strTypedToSpeech.length() >= 3900)
            {
                int iNextSearch = 0;
                int limit = 0;
                ArrayList<String> arrPieces = new ArrayList<String>();
                limit = strTypedToSpeech.length();
                // Counts the pieces by rounding up. For example, 8000 characters give 8000 / 3900
                // = 2 with remainder 200, so loop = 3.
                int loop = limit / 3900;
                if (limit % 3900 != 0)
                    loop = loop + 1;

                int iStart = 0;
                // The first cut is at the first space at or after index 3900. For example, a space
                // at 3903 gives a first piece of [0, 3903).
                int iEnd = strTypedToSpeech.indexOf(" ", 3900);

                for (int iPiece = 1; iPiece <= loop; iPiece++)
                {
                    // No space left: the rest of the text is the last piece.
                    if (iEnd == -1)
                        iEnd = limit;
                    // Each piece after the first begins with the space it was cut at, because
                    // iStart takes the previous iEnd.
                    arrPieces.add(strTypedToSpeech.substring(iStart, iEnd));
                    // Continuing the example: the next search starts at 3903 + 3900 = 7803, a
                    // space at 7805 ends piece two, and then 7805 + 3900 is past 8000, so the last
                    // piece is [7805, 8000).
                    iNextSearch = iEnd + 3900;
                    iStart = iEnd;
                    if (iNextSearch < limit)
                        iEnd = strTypedToSpeech.indexOf(" ", iNextSearch);
                    else
                        iEnd = limit;
                }
                for (int i = 0; i < arrPieces.size(); i++)
                {
                    // QUEUE_ADD appends each piece after whatever is already playing, so the
                    // pieces play in order.
                    ttlSpeech.speak(arrPieces.get(i), TextToSpeech.QUEUE_ADD, null);
                }
            } else
            {
                // QUEUE_FLUSH drops any queued speech and starts this text at once.
                ttlSpeech.speak(strTypedToSpeech, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else if (item.getTitleCondensed().toString().contains("ps4"))
        {

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Story from Daily Bible Scriptures App");
            String strSharedData = "\n App Name : " + "Daily Bible Scriptures" + " \n " + "Link: https://play.google.com/store/apps/details?id=com.mivetor.bibledaily&hl=en" + " ";
            // The shared text is the current speech text, translated if a translation was applied,
            // followed by the app name and its store link.
            strSharedData = strCurrentSpeechText + strSharedData;
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, strSharedData);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } else if (item.getGroupId() == R.id.grpLanguage)
        {
            // The item's condensed title is the language code; the result comes back through
            // ReplaceDescriptionText. Both texts are the English ones built in onCreate.
            progressDialog = ProgressDialog.show(this, "Please Wait...", "Translating", true);
            // Translation always starts from English ("en"). The speech text passed here is
            // rebuilt from the story, so a second translation does not start from an earlier
            // translated result.
            new LanguageTranslateApi(strCurrentEnglishText, "The title of the story is " + oStory.strTitle + "\n\n" + oStory.strStoryText, "en",
                    item.getTitleCondensed().toString(), this, progressDialog, "Story");
        }


        // Every handled branch still falls through to the superclass, and its result is returned.
        return super.onContextItemSelected(item);
    }


    /**
     * After each completed utterance the engine is replaced by a new one set to US English. The
     * replacement is not given this listener again.
     */
    TextToSpeech.OnUtteranceCompletedListener listener = new TextToSpeech.OnUtteranceCompletedListener()
    {
        @Override
        public void onUtteranceCompleted(String utteranceId)
        {
            ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
            {
                @Override
                public void onInit(int status)
                {
                    if (status != TextToSpeech.ERROR)
                    {
                        ttlSpeech.setLanguage(Locale.US);
                    }
                }
            });
        }

    };

    /**
     * Called with the translated story. strText goes into the story view, and strSpeechText feeds
     * later speaking and sharing.
     */
    public void ReplaceDescriptionText(String strText, String strSpeechText)
    {
        TextView tv = (TextView) findViewById(R.id.txtExpandStoryText);
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setText(strText);

        // From here on, strSpeechText is what gets spoken and shared, not the strText shown on
        // screen.
        strCurrentSpeechText = strSpeechText;
        // A new engine is created and the listener is attached again, because onBackPressed shuts
        // the engine down.
        ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status != TextToSpeech.ERROR)
                {
                    ttlSpeech.setLanguage(Locale.US);
                }
            }
        });
        ttlSpeech.setOnUtteranceCompletedListener(listener);
    }


    /**
     * Created lazily on first use with no callback, then reused for the life of the activity.
     */
    private AppCompatDelegate getDelegate()
    {
        if (mDelegate == null)
        {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in onCreate goes through onBackPressed, so speech is released the
        // same way as with the back key.
        if (item.getItemId() == android.R.id.home)
        {
            // Do work to handle up navigation here
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Speech is stopped and released before leaving.
        if (ttlSpeech != null)
        {
            ttlSpeech.stop();
            ttlSpeech.shutdown();
        }
        super.onBackPressed();
        return;
    }

    /**
     * Returns true if any network whose type name is WIFI or MOBILE, in any letter case, is
     * connected. Other network types are ignored.
     */
    private boolean haveNetworkConnection()
    {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo)
        {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The tag set by the clicked button picks the menu: "Translate" gives the language list,
        // "SaveStory" the menu with the save option, and anything else the menu without it. A view
        // with no tag fails here.
        if (v.getTag().toString().equals("Translate"))
        {
            inflater.inflate(R.menu.mnulanguage, menu);
        } else if (v.getTag().toString().equals("SaveStory"))
        {
            inflater.inflate(R.menu.mnusavesstory, menu);
        } else
        {
            inflater.inflate(R.menu.mnunosavespsalm, menu);
        }
    }
}
