/*
 * Shows one quote in full and offers a context menu to save it as today's quote, add it to
 * favourites, read it aloud or share it. onCreate reads the quote and mode from the Intent and
 * sets up a US-English speech engine, the banner and interstitial ads and a connectivity receiver.
 * It then fills the text view and applies the preferred font. The action button opens a context
 * menu chosen by mode, and onContextItemSelected dispatches on each item's condensed title to
 * SQLite, the speech engine or a share chooser. onResume registers the receiver and onPause
 * removes it, and speech is stopped or shut down when leaving.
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

public class QuoteMainActivity extends Activity {
 
    Button btnTranslatetoEnglish;
    TextToSpeech ttlSpeech;
    private AppCompatDelegate mDelegate;
    Quotes oQuotes;
    private Context oContext ;
    private static final String LOGTAG = "NetworkListenerActivity";
    private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	
    /**
     * Opened for each database menu action in onContextItemSelected and closed in each of its
     * branches.
     */
    public static SQLiteDatabase db;
    private ProgressDialog progressDialog;
    String strMode = "";
    private AdView adView;
    	
    private InterstitialAd mInterstitialAd;
    String strQuoteType = "";
    private String TAG = "PGGURU"; 
    private String mTypeName = "Unknown";
	private String mSubtypeName = "Unknown";
	private boolean mAvailable = false;
	private RelativeLayout reAdview;
    private String strRemoveAds = "0";
    private String strCurrentEnglishText="";
	private String strCurrentSpeechText="";
	private String strTranslatedText = "";
	private String strToLanguage = "English";
	/**
	 * Set from the stored counter in onCreate and cleared by onAdClosed. Nothing sets it again, so
	 * after one ad is dismissed, later clicks on this screen show no interstitial.
	 */
	private boolean showInterstitialAd = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
   	 super.onCreate(savedInstanceState);
    	setContentView(R.layout.quotescreen);
         
    	oContext = this;
    	
		ActionBar bar = getDelegate().getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);	
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		
       strMode = (String) getIntent().getExtras().get("Mode");
	   strQuoteType = (String) getIntent().getExtras().get("QuoteType");
       oQuotes = (Quotes)getIntent().getSerializableExtra("QuoteData");
		
		// Without a QuoteType extra, the quote's own iGeneralQuote becomes the type, which keys
		// the favourites lookup.
		if(strQuoteType==null)
    	{
    		strQuoteType = String.valueOf(oQuotes.iGeneralQuote);
    	}
       
	    ttlSpeech = new TextToSpeech(getApplicationContext(),
		new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// The locale can only be set once the engine reports it is initialised; on ERROR
				// it is left unset.
				if (status != TextToSpeech.ERROR) {
					ttlSpeech.setLanguage(Locale.US);
				
				}
			}
		});
	
		ttlSpeech.setOnUtteranceCompletedListener(listener);
		
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences( getBaseContext());
      
        strRemoveAds = prefs.getString("InAppRemovedAds", "0");
        if(strRemoveAds.equals("0"))
			{
			// Look up the AdView as a resource.
			adView = (AdView) this.findViewById(R.id.bannerAdView);
            // Create and load the interstitial ad.
			mInterstitialAd = newInterstitialAd();  
			loadInterstitial();
        
			// onAdLoaded moves the counter through 1 to 10 and wraps it back to 1. So 0 is read
			// only before the first successful load, and 6 once per ten loads; either value
			// enables the interstitial on this screen.
			int intCounter = prefs.getInt("InterstitialAdCounter", 0);
			if(intCounter==0)
			{
			showInterstitialAd = true;
			}
			else if(intCounter==6)
			{
			showInterstitialAd = true;
			}
			else
			{
			showInterstitialAd = false;
			}
		}
			
		 reAdview = (RelativeLayout) findViewById(R.id.reAdview);
			mNetworkStateChangedFilter = new IntentFilter();
			mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);        
			mNetworkStateIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					
			
			NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			mTypeName = currentNetworkInfo.getTypeName();
			mSubtypeName = currentNetworkInfo.getSubtypeName();
			mAvailable = currentNetworkInfo.isAvailable();
			if (mAvailable) {
			if(strRemoveAds.equals("0"))
			{
			AdRequest adRequest;
			adRequest = new AdRequest.Builder().build();
			// adView exists only when strRemoveAds is "0", which this branch has just checked.
			adView.loadAd(adRequest);
			reAdview.setVisibility(View.VISIBLE);
			}
			else
			{
			reAdview.setVisibility(View.GONE);
			}
			} else {
			reAdview.setVisibility(View.GONE);
			}
											
				}
				}
			};
			   
	
    	              
	   // Both start as the quote text; the speech copy is what gets spoken and shared.
	   strCurrentEnglishText = oQuotes.strQuoteText;
	   strCurrentSpeechText = oQuotes.strQuoteText;
	   
	   TextView tvQuotes = (TextView) findViewById(R.id.txtExpandReadingText);
	   tvQuotes.setMovementMethod(new ScrollingMovementMethod());
	   tvQuotes.setText(strCurrentEnglishText);
	   Button btnAction = (Button) findViewById(R.id.btnAction);
								btnAction.setOnClickListener(
								new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								  // Shown before the menu opens if the counter allowed it;
								  // showInterstitial requests another load when the ad is not
								  // ready.
								  if(showInterstitialAd) 
								  {
								  showInterstitial();
								  }

								  // The tag carries the mode into onCreateContextMenu, and only
								  // TodaysQuote gets the menu with the save item.
								  if(strMode.equals("TodaysQuote"))
								  {
								  v.setTag("SaveQuote");
								  }
								  else
								  {
								  v.setTag("");
								  }
								  // The view must be registered before openContextMenu can build a
								  // menu for it.
								  registerForContextMenu(v);
								  openContextMenu(v);
								}
								});
								
	   					String strFontFamilyName = "fonts/lucida.ttf";
                                
                                String strFontType =  PreferenceManager.getDefaultSharedPreferences( getBaseContext()).getString("FontType", "1");
                                if(strFontType.equals("1"))
                                {
                                        strFontFamilyName = "fonts/lucida.ttf";  
                                }
                                else if(strFontType.equals("2"))
                                {
                                        strFontFamilyName = "fonts/timesroman.ttf";
                                }
                                else if(strFontType.equals("3"))
                                {
                                        strFontFamilyName = "fonts/arial.ttf";                         
                                }
                                else if(strFontType.equals("4"))
                                {
                                        strFontFamilyName = "fonts/mono.ttf";                         
                                }
           
            
            Typeface tf = Typeface.createFromAsset(getAssets(),
                strFontFamilyName); 

                View mRootView = findViewById(android.R.id.content).getRootView();
                applyFontRecursively((ViewGroup) mRootView, tf);
	   
	   
    }
    
    /**
     * Recurses into groups and sets the typeface only on views whose exact class is TextView or
     * Button.
     */
    void applyFontRecursively(ViewGroup tree, Typeface tf) {
    for (int i = 0; i < tree.getChildCount(); ++i) {
        View child = tree.getChildAt(i);
        if (child instanceof ViewGroup) {
            applyFontRecursively((ViewGroup)child, tf);
        } else if (child != null) {
            if (child.getClass() == TextView.class)
                 ((TextView) child).setTypeface(tf);
            else  if (child.getClass() == Button.class)
                ((Button) child).setTypeface(tf);
        }
    }
    }
    
    /**
     * Each load advances the shared display counter, and closing the ad replaces it with a freshly
     * loaded one.
     */
    private InterstitialAd newInterstitialAd() {
    InterstitialAd interstitialAd = new InterstitialAd(oContext);
    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
    interstitialAd.setAdListener(new AdListener() {
    @Override
    public void onAdLoaded() {
	
	SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences( getBaseContext());
	int intCounter = prefs.getInt("InterstitialAdCounter", 0);
	// 9 becomes 10 and 10 becomes 1, so after the first load the counter never returns to 0.
	if(intCounter==10)
	{
	intCounter =  1;
	}
	else
	{
	intCounter++;
	}

	SharedPreferences.Editor editor = prefs.edit();
	editor.putInt("InterstitialAdCounter", intCounter );
	// commit writes synchronously, so the next screen's onCreate reads the updated counter.
	editor.commit();
			
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
	}

	@Override
	public void onAdClosed() {
	showInterstitialAd = false;
	mInterstitialAd = newInterstitialAd();  
	loadInterstitial();
	}
	});
	return interstitialAd;
	}
	
	private void showInterstitial() {
	// Show the ad if it's ready. Otherwise reload the ad.
	if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
	mInterstitialAd.show();
	} else {
	loadInterstitial();
	}
	}   
	/**
	 * Needs mInterstitialAd to be set, which happens only when ads are enabled.
	 */
	private void loadInterstitial() {
	// Make a request for a new interstitial ad.
	AdRequest adRequest = new AdRequest.Builder()
	.setRequestAgent("android_studio:ad_template").build();
	
	mInterstitialAd.loadAd(adRequest);
	}
	  
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	MenuInflater inflater = getMenuInflater();
	
	// The tag set by the action button picks the menu resource; any tag other than SaveQuote gives
	// the menu without the save item.
	if(v.getTag().toString().equals("SaveQuote"))
	{
	inflater.inflate(R.menu.mnusavesquote, menu);
	}
	else
	{
	inflater.inflate(R.menu.mnunosavesquote, menu);
	}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {     
		// quo1 and quo2 must match exactly, while quo3 and quo4 only need to appear in the
		// condensed title.
		if(item.getTitleCondensed().toString().equals("quo1"))
		{
			Calendar calendar = Calendar.getInstance();

			// Day-month without padding; Calendar.MONTH is zero based, so 5 March gives "5-3".
			String strDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))+"-"+String.valueOf(calendar.get(Calendar.MONTH)+1);
			db = openOrCreateDatabase("BibleDaily", SQLiteDatabase.OPEN_READWRITE, null);	     	  
			Cursor c = db.rawQuery("Select QuoteID,PsalmText,GeneralQuote from TodayQuote where DayMonth = '"+ strDay +"'", null);			
			// With no row for today, the quote is inserted. Otherwise every TodayQuote row is
			// deleted first, leaving this quote alone in the table.
			if(c.getCount()==0)
			{
			ContentValues oContentValues=new ContentValues();
			oContentValues.put("QuoteID", oQuotes.iQuotesID);
			oContentValues.put("PsalmText", oQuotes.strQuoteText);
			// GeneralQuote is stored as 1 here, whatever strQuoteType holds.
			oContentValues.put("GeneralQuote", 1);
			oContentValues.put("DayMonth", strDay);
			db.insert("TodayQuote", null, oContentValues);
			db.close();
			Toast.makeText(getBaseContext(), "Quote has been saved for viewing later.", Toast.LENGTH_SHORT).show();
			}
			else
			{
			db.execSQL("Delete from TodayQuote");
			ContentValues oContentValues=new ContentValues();
			oContentValues.put("QuoteID", oQuotes.iQuotesID);
			oContentValues.put("PsalmText", oQuotes.strQuoteText);
			oContentValues.put("GeneralQuote", 1);
			oContentValues.put("DayMonth", strDay);
			db.insert("TodayQuote", null, oContentValues);
			Toast.makeText(getBaseContext(), "Quote has been saved for viewing later.", Toast.LENGTH_SHORT).show();
			db.close();
			}
			c.close();
	}
		else if (item.getTitleCondensed().toString().equals("quo2")) {
			db = openOrCreateDatabase("BibleDaily", SQLiteDatabase.OPEN_READWRITE, null);	     	  
			// An ID and type pair is inserted only when absent, so the same ID can be a favourite
			// once per type.
			Cursor c = db.rawQuery("Select QuoteID from QuoteFavourites where QuoteID = " +oQuotes.iQuotesID+ " and GeneralQuote=?", new String[] { strQuoteType });			
			if(c.getCount()==0)
			{
			ContentValues oContentsValues=new ContentValues();
			oContentsValues.put("QuoteID", oQuotes.iQuotesID); 			
			oContentsValues.put("GeneralQuote", strQuoteType); 
			db.insert("QuoteFavourites", null, oContentsValues);
			db.close();
			Toast.makeText(getBaseContext(), "Quote is entered in the Favourites list.", Toast.LENGTH_SHORT).show();
			}
			else
			{
			db.close();
			Toast.makeText(getBaseContext(), "Quote already exists in the Favourites list", Toast.LENGTH_SHORT).show();
			}
			c.close();
		}
		else if (item.getTitleCondensed().toString().contains("quo3")) {		
		
			ttlSpeech.setSpeechRate((float) 0.7);	
			if(strCurrentSpeechText.length() >= 3900)
			{
			// Split long text into chunks of about 3900 characters, breaking at spaces
			int intSayLength = strCurrentSpeechText.length();
			ArrayList<String> strPlayList = new ArrayList<String>();
			
			// Ceiling of length / 3900: 8000 characters give 2 + 1 = 3 pieces.
			int count = intSayLength/3900 + (intSayLength%3900 == 0 ? 0 : 1);
			
			int intStart = 0;
			int intEnd =intStart + 3900;
			// A piece ends at the first space at or after its 3900 mark, so words stay whole; with
			// no space left, it runs to the end.
			intEnd = strCurrentSpeechText.indexOf(" ", intEnd);
			if(intEnd == -1)
			{
			intEnd = intSayLength;
			}
			
			// For 8000 characters with spaces at 3905 and 7810, the pieces are 0-3905, 3905-7810
			// and 7810-8000. The loop runs count times, so if a piece already reached the end, the
			// remaining pieces are empty strings.
			for(int intIndex= 1; intIndex<= count ; intIndex ++)
			{
			strPlayList.add(strCurrentSpeechText.substring(intStart, intEnd));
			
			intStart = intEnd;
			
			intEnd +=3900;
			
			if(intEnd< intSayLength)
		
			{
			intEnd = strCurrentSpeechText.indexOf(" ", intEnd);
			if(intEnd == -1)
			{
			intEnd = intSayLength;
			}
		
			}
			else
			{
			intEnd = intSayLength;
			}
			
			}
			
			for(int intIndex = 0 ; intIndex < strPlayList.size();intIndex++)
			{
			// QUEUE_ADD plays the pieces in order; the short case uses QUEUE_FLUSH, which drops
			// anything still being spoken.
			ttlSpeech.speak(strPlayList.get(intIndex), TextToSpeech.QUEUE_ADD, null);		
			}		
			}
			else
			{
			ttlSpeech.speak(strCurrentSpeechText, TextToSpeech.QUEUE_FLUSH, null);		
			}
		}		
		else if (item.getTitleCondensed().toString().contains("quo4")) {		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Quote from Daily Bible Scriptures App");
		share.putExtra(Intent.EXTRA_TEXT, strCurrentSpeechText + "\n App Name : Daily Bible Scriptures \n Link: https://play.google.com/store/apps/details?id=com.mivetor.bibledaily&hl=en ");
		startActivity(Intent.createChooser(share, "Share via"));
		}
		// The superclass result is returned even after an item above was handled.
		return super.onContextItemSelected(item);
		}
	
    @Override
    public void onBackPressed() {        
    // Stops speech and releases the engine before the activity finishes.
    if(ttlSpeech != null) {
    ttlSpeech.stop();
    ttlSpeech.shutdown();
	}

    super.onBackPressed();
	}
	    
	
	TextToSpeech.OnUtteranceCompletedListener listener = new TextToSpeech.OnUtteranceCompletedListener() 
	{	
	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
	
	// Each completed utterance replaces ttlSpeech with a new engine, which is set to US English
	// once it initialises.
	ttlSpeech =  new TextToSpeech(getApplicationContext(),
	new TextToSpeech.OnInitListener() {
	@Override
	public void onInit(int status) {
	if (status != TextToSpeech.ERROR) 
	{
	ttlSpeech.setLanguage(Locale.US);
			
	}
	}
	});	      	 
	}
	};
	
	@Override
protected void onResume() {
super.onResume();
// The three calls leave one active registration, which onPause removes.
this.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
this.unregisterReceiver(mNetworkStateIntentReceiver);
this.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
}

@Override
protected void onPause() {
	// Speech stops whenever the screen leaves the foreground. The engine is kept for when the
	// screen resumes and released in onDestroy.
	if(ttlSpeech != null) {
    ttlSpeech.stop();
	}
	
super.onPause();
this.unregisterReceiver(mNetworkStateIntentReceiver);
}

@Override
protected void onDestroy() {
	if(ttlSpeech != null) {
    // Final release of the engine that onPause keeps alive.
    ttlSpeech.shutdown();
	}
super.onDestroy();
}

private AppCompatDelegate getDelegate() {
    if (mDelegate == null) {
        mDelegate = AppCompatDelegate.create(this, null);
    }
    return mDelegate;
	}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();
	if (id == android.R.id.home){
			// Routing through onBackPressed means the up arrow also shuts speech down.
			onBackPressed();
			return true;
			}
			return super.onOptionsItemSelected(item);
			}
    
}
