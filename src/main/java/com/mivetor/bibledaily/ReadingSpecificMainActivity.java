/*
 * Shows one Bible reading passed in through the launching intent, and lets the user save it to
 * favourites, hear it read aloud or share it from a context menu opened by the action button.
 * onCreate sets the title from the reading type and sets up banner and interstitial ads unless the
 * "InAppRemovedAds" preference is set. It also creates the text-to-speech engine and a
 * connectivity receiver, then applies the font chosen in preferences to plain TextViews and
 * Buttons. The receiver is registered in onResume and removed in onPause, and it loads the banner
 * only while a network is available. Speech is stopped on pause and back, and the engine is shut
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
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.List;
import java.util.Locale;

public class ReadingSpecificMainActivity extends Activity {

	/**
	 * Static, so the handle is shared by all instances; it is reopened and closed inside each
	 * favourites action.
	 */
	public static SQLiteDatabase db;
	/**
	 * Mode value taken from the launching intent; nothing else in this class reads it.
	 */
	String strMode = "";

	/**
	 * The reading being shown; its text, type and id feed the title, speech, sharing and the
	 * favourites row.
	 */
	Reading oReading;
	private Context oContext;
	private AdView adView;
	private AppCompatDelegate mDelegate;

	TextToSpeech ttlSpeech;
	Button btnTranslatetoEnglish;
	private String TAG = "PGGURU";
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private String mTypeName = "Unknown";
	private String mSubtypeName = "Unknown";
	private boolean mAvailable = false;
	private IntentFilter mNetworkStateChangedFilter;
	private static final String LOGTAG = "NetworkListenerActivity";
	private RelativeLayout reAdview;
	/**
	 * "0" means ads are shown; read in onCreate from preferences and checked again by the
	 * connectivity receiver.
	 */
	private String strRemoveAds="0";
	private String strCurrentEnglishText="";
	/**
	 * Text shown on screen, spoken by the "ps3" action and shared by the "ps4" action.
	 */
	private String strCurrentSpeechText="";
	private String strTranslatedText="";
	private String strToLanguage="English";
	private InterstitialAd mInterstitialAd;
	private ProgressDialog progressDialog;
	/**
	 * Decides whether tapping the action button first shows an interstitial; cleared once an ad is
	 * closed, so later taps on this screen skip it.
	 */
	private boolean showInterstitialAd=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandreading);
		oContext = this;

		// Both extras are required: getExtras() and the Reading must be non-null or onCreate
		// throws.
		strMode = (String) getIntent().getExtras().get("Mode");
		oReading = (Reading) getIntent().getSerializableExtra("ReadingData");
		// Any type other than "O" is treated as New Testament.
		if (oReading.strReadingType.equals("O"))
		{
			setTitle("Old Testament Reading");
		}
		else
		{
			setTitle("New Testament Reading");
		}

		// The delegate supplies the support action bar that a plain Activity does not have.
		ActionBar actionBar = getDelegate().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		strRemoveAds = prefs.getString("InAppRemovedAds", "0");
		// adView, the interstitial and the counter check are set up only here, so with ads removed
		// adView stays null and the receiver takes its other branch.
		if (strRemoveAds.equals("0")) {
			adView = (AdView) findViewById(R.id.bannerAdView);
			mInterstitialAd = newInterstitialAd();
			loadInterstitial();
			// onAdLoaded advances this counter and wraps it from 6 to 1. So an ad is shown on the
			// first run (0) and again whenever the stored value is 6: starting at 0 it shows,
			// loads raise it through 1..6, a screen opened at 6 shows again, and the next load
			// resets it to 1.
			int intPreviousValues = prefs.getInt("InterstitialAdCounter", 0);
			if (intPreviousValues == 0) {
				showInterstitialAd=true;
			}
			else if (intPreviousValues == 6) {
				showInterstitialAd=true;
			} else {
				showInterstitialAd=false;
			}

		}

		reAdview = (RelativeLayout) findViewById(R.id.reAdview);
		// The US locale is set only after init reports a status other than ERROR.
		ttlSpeech = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							ttlSpeech.setLanguage(Locale.US);

						}
					}
				});

		// Each finished utterance makes the listener replace ttlSpeech with a new engine.
		ttlSpeech.setOnUtteranceCompletedListener(listener);
		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Built here but registered only in onResume; each CONNECTIVITY_ACTION broadcast refreshes
		// the network fields and shows or hides the ad bar.
		mNetworkStateIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

					mTypeName = networkInfo.getTypeName();
					mSubtypeName = networkInfo.getSubtypeName();
					mAvailable = networkInfo.isAvailable();
					if (mAvailable) {
						if (strRemoveAds.equals("0")) {
							AdRequest adRequest = new AdRequest.Builder()
									.build();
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
		strCurrentSpeechText=oReading.strReadingText;
		TextView tvReading = (TextView)findViewById(R.id.txtExpandReadingText);
		// Lets long readings scroll inside the TextView itself.
		tvReading.setMovementMethod(new ScrollingMovementMethod());
		tvReading.setText(strCurrentSpeechText);
		Button btn = (Button)findViewById(R.id.btnAction);
		// The menu is registered on each tap and opened at once, so onCreateContextMenu inflates
		// it and onContextItemSelected handles the choice.
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showInterstitialAd)
				{
					showInterstitial();
				}
				registerForContextMenu(v);
				openContextMenu(v);
			}
		});
		//Object to retrive Preferences
		SharedPreferences oPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Values "1" to "4" pick a bundled font; any other value keeps the Lucida default.
		String strFontType=oPreferences.getString("FontType","1");
		String strFontLocation="fonts/lucida.ttf";
		if (strFontType.equals("1"))
		{
			strFontLocation="fonts/lucida.ttf";
		}
		else if (strFontType.equals("2"))
		{
			strFontLocation="fonts/timesroman.ttf";
		}
		else if (strFontType.equals("3"))
		{
			strFontLocation="fonts/arial.ttf";
		}
		else if (strFontType.equals("4"))
		{
			strFontLocation="fonts/mono.ttf";
		}
		Typeface tf=Typeface.createFromAsset(getAssets(),strFontLocation);
		// Starts from the window's root view rather than the content frame, so every view in the
		// window is walked.
		ViewGroup v =  (ViewGroup) findViewById(android.R.id.content).getRootView();
		applyFontRecursively(v,tf);
	}
	/**
	 * Builds an interstitial for the ad unit in resources; its listener keeps the shared counter
	 * and replaces the ad after each close.
	 */
	private InterstitialAd newInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(oContext);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Each successful load advances the stored counter, wrapping 6 to 1, so after the
				// first load it cycles 1..6; onCreate reads it to decide whether to show.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				int intPreviousValues = prefs.getInt("InterstitialAdCounter", 0);
				if (intPreviousValues == 6) {
					intPreviousValues = 1;
				} else {
					intPreviousValues = intPreviousValues + 1;
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("InterstitialAdCounter", intPreviousValues);
				editor.commit();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				showInterstitialAd=false;
				mInterstitialAd = newInterstitialAd();
				loadInterstitial();
			}
		});
		return interstitialAd;
	}

	private void showInterstitial() {
		// Show the ad if it's ready. Otherwise load the ad again.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

			mInterstitialAd.show();
		} else {
			loadInterstitial();
		}
	}

	/**
	 * Loads into whatever mInterstitialAd currently holds, so that field must be set first.
	 */
	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.setRequestAgent("android_studio:ad_template").build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Replaces ttlSpeech with a freshly initialised engine, again set to US English once init
	 * succeeds.
	 */
	OnUtteranceCompletedListener listener = new OnUtteranceCompletedListener() {
		@Override
		public void onUtteranceCompleted(String utteranceId) {
			ttlSpeech = new TextToSpeech(getApplicationContext(),
					new TextToSpeech.OnInitListener() {
						@Override
						public void onInit(int status) {
							if (status != TextToSpeech.ERROR) {
								ttlSpeech.setLanguage(Locale.US);
							}
						}
					});
		}
	};

	/**
	 * Walks the view tree depth-first and sets the typeface only on views whose class is exactly
	 * TextView or Button, so subclasses such as EditText or CheckBox keep their own font.
	 */
	void applyFontRecursively(ViewGroup v,Typeface tf)
	{
		for (int i=0; i < v.getChildCount(); ++i)
		{
			View c = v.getChildAt(i);
			if (c instanceof ViewGroup)
			{
				applyFontRecursively((ViewGroup)c,tf);
			}
			else
			{
				if (null != c)
				{
					if (c.getClass() == TextView.class || c.getClass() == Button.class) {
						((TextView) c).setTypeface(tf);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaves the receiver registered once, which matches the single unregister in onPause.
		registerReceiver(mNetworkStateIntentReceiver,
				mNetworkStateChangedFilter);
		unregisterReceiver(mNetworkStateIntentReceiver);
		registerReceiver(mNetworkStateIntentReceiver,
				mNetworkStateChangedFilter);
	}

	@Override
	protected void onPause() {
		// Speech is stopped whenever the screen leaves the foreground. The engine is kept for when
		// the screen resumes and released in onDestroy.
		if(ttlSpeech !=null){
			ttlSpeech.stop();
		}
		super.onPause();
		unregisterReceiver(mNetworkStateIntentReceiver);
	}

	@Override
	protected void onDestroy() {
		if(ttlSpeech !=null){
			ttlSpeech.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Created lazily with no callback and used only to reach the support action bar.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Items are told apart by condensed title; "ps2" must match exactly, while "ps3" and "ps4"
		// only need to appear in the title.
		if(item.getTitleCondensed().toString().equals("ps2")) 
		{
			db = openOrCreateDatabase("BibleDaily", SQLiteDatabase.OPEN_READWRITE, null);
			// The id is concatenated into the SQL while the type is a bound argument; a row counts
			// as existing only when both match.
			String SQL = "Select BibleReadingID from ReadingFavourites where BibleReadingID = " + oReading.iBibleReadingID + " and ReadingType = ?";
			Cursor cursor = db.rawQuery(SQL, new String[]{oReading.strReadingType});
			// A row is inserted only when none exists, so each id and type pair is stored at most
			// once; the database is closed in both branches.
			if (cursor.getCount()==0)
			{
				ContentValues cv=new ContentValues();
				cv.put("BibleReadingID",oReading.iBibleReadingID);
				cv.put("ReadingType",oReading.strReadingType);
				db.insert("ReadingFavourites",null,cv); 
				db.close(); 
				Toast.makeText(getBaseContext(),"Reading is entered in the Favourites list.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				db.close();
				Toast.makeText(getBaseContext(),"Reading already exists in the Favourites list", Toast.LENGTH_SHORT).show();	
			}
			cursor.close();
		}
		else if (item.getTitleCondensed().toString().contains("ps3"))
		{	
			// 0.7 slows speech to 70% of the normal rate.
			ttlSpeech.setSpeechRate((float) 0.7);

			String strFinalText = "";
			String strHeaderTitle="";

			if (oReading.strReadingType.equals("O"))
			{
				strHeaderTitle="This is reading from Old Testament\n\n";
			}
			else
			{
				strHeaderTitle="This is reading from New Testament\n\n";
			}

			// The header is prepended, then question marks and every digit are stripped, so no
			// numbers are read aloud.
			strFinalText=strHeaderTitle+strCurrentSpeechText.replaceAll("\\?", "");
			strFinalText=strFinalText.replaceAll("[0-9]","");


			// Long text is split into pieces so each speak call stays under the engine's per-call
			// input length limit.
			if (strFinalText.length() >= 3900)
			{
				// Split long text at spaces into chunks queued one after another
				int textLength = strFinalText.length();
				List<String> texts = new ArrayList<String>();

				// count is the ceiling of length / 3900; for example, 8000 characters gives 2 + 1
				// = 3 pieces.
				int count = (textLength / 3900)
						+ ((textLength % 3900 == 0) ? 0 : 1);
				// Each cut is made at the first space at or after the next 3900-character mark.
				// With spaces at 3905 and 7810 in 8000 characters, the pieces are 0–3905,
				// 3905–7810 and 7810–8000, and every piece after the first begins with its space.
				int nextSpaceIndex = strFinalText.indexOf(" ", 3900);
				int lastNextSpaceIndex = 0;

				for (int i = 1; i <= count; i++) {
					// No space left: the rest of the text is the last chunk.
					if (nextSpaceIndex == -1)
						nextSpaceIndex = textLength;
					String temp = strFinalText.substring(lastNextSpaceIndex, nextSpaceIndex);

					texts.add(temp);

					lastNextSpaceIndex = nextSpaceIndex;
					// Once the next mark would reach the end, the end of the text becomes the cut.
					nextSpaceIndex = (nextSpaceIndex + 3900) < textLength ? strFinalText
							.indexOf(" ", (nextSpaceIndex + 3900))
							: textLength;
				}
				for (int j = 0; j < texts.size(); j++) {
					// QUEUE_ADD plays the pieces one after another, behind anything already
					// queued.
					ttlSpeech.speak(texts.get(j), TextToSpeech.QUEUE_ADD,null);
				}

			}
			else
			{
				// QUEUE_FLUSH drops whatever is still being spoken before reading this text.
				ttlSpeech.speak(strFinalText, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
		else if (item.getTitleCondensed().toString().contains("ps4"))
		{
			// Shares the on-screen text plus an app line through the system chooser.
			final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
					"Reading from Daily Bible Scriptures App");
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, strCurrentSpeechText + "\n App Name : Daily Bible Scriptures \n Link: https://play.google.com/store/apps/details?id=com.mivetor.bibledaily&hl=en");
			startActivity(Intent.createChooser(sendIntent, "Share via"));
		}


		// Returns the superclass result whichever item ran.
		return super.onContextItemSelected(item);
	}


	/**
	 * A callback method invoked when the application context menu is created.
	 * This method is used to inflate the application context menu. You can use
	 * the menu parameter to add items to the menu
	 * 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuInflater = getMenuInflater();
		// Inflates the menu whose items onContextItemSelected matches by condensed title.
		menuInflater.inflate(R.menu.mnunosavespsalm, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar up arrow goes through onBackPressed, so speech is stopped there too.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Stops and releases the engine before leaving; onDestroy later calls shutdown on the same
		// instance.
		if(ttlSpeech !=null){
			ttlSpeech.stop();
			ttlSpeech.shutdown();
		}
		super.onBackPressed();
	}
}
