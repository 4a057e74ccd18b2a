/*
 * Shows one devotional text full screen, reads it aloud with the platform text-to-speech engine,
 * and shows a banner ad while a network is available. onCreate takes the text from the "TextData"
 * extra, starts a US English speech engine, builds a connectivity receiver and wires the speech
 * button. onResume and onPause register and remove that receiver. The speech engine is shared by
 * the button, the back and up actions and the lifecycle methods: onPause stops it, while back and
 * destroy shut it down. The font chosen in preferences is applied to the whole view tree once, at
 * creation.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Locale;

public class ExpandDevotionalActivity extends Activity {

	public static SQLiteDatabase db;

	private AppCompatDelegate mDelegate;

	
	 private static final String LOGTAG = "NetworkListenerActivity";
	    private BroadcastReceiver mNetworkStateIntentReceiver;
	    private IntentFilter mNetworkStateChangedFilter;
	    private String TAG = "PGGURU";
	    private String mTypeName = "Unknown";
	    private String mSubtypeName = "Unknown";
	    private boolean mAvailable = false;

	
	String strTextData = "";
	Button btnTranslatetoEnglish;

	Devotional oDevotional;

	private Context oContext;

	private String strCurrentEnglishText = "", strCurrentSpeechText = "",
			strTranslatedText = "";

	private String strToLanguage = "English";

	private ProgressDialog progressDialog;

	TextToSpeech ttlSpeech;

	private com.google.android.gms.ads.AdView adView;
	private RelativeLayout reAdview;
	private String strRemoveAds = "0";

	/**
	 * When an utterance finishes, ttlSpeech is replaced by a newly built engine set to US English;
	 * that new engine is not given this listener.
	 */
	OnUtteranceCompletedListener listener = new OnUtteranceCompletedListener() {

		@Override
		public void onUtteranceCompleted(String utteranceId) {

			ttlSpeech = new TextToSpeech(getApplicationContext(),
					new OnInitListener() {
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
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.expanddevotionalmain);

		ActionBar actionBar = getDelegate().getSupportActionBar();
		// The up arrow enabled here is handled in onOptionsItemSelected, which routes it through
		// onBackPressed.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Drawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		actionBar.setBackgroundDrawable(colorDrawable);

		oContext = this;


		// The extras must be present and hold a String under "TextData"; both the shown text and
		// the spoken text start as this value.
		strTextData = (String) getIntent().getExtras().get("TextData");

		strCurrentEnglishText = strTextData;
		strCurrentSpeechText = strTextData;

		// The language is set inside onInit because the engine is usable only after
		// initialisation; on ERROR the engine keeps its default language.
		ttlSpeech = new TextToSpeech(getApplicationContext(),
				new OnInitListener() {
					@Override
					public void onInit(int status) {

						if (status != TextToSpeech.ERROR) {
							ttlSpeech.setLanguage(Locale.US);
						}

					}
				});

		ttlSpeech.setOnUtteranceCompletedListener(listener);

		// "0" means ads are shown; adView is only looked up in that case, and the receiver checks
		// the same value before it touches adView.
		strRemoveAds = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("InAppRemovedAds", "0");
		
		if (strRemoveAds.equals("0"))
		{
			adView = (com.google.android.gms.ads.AdView) this
					.findViewById(R.id.bannerAdView);
		}

		reAdview = (RelativeLayout) this.findViewById(R.id.reAdview);

		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mNetworkStateIntentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {

					NetworkInfo ni = intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

					// The ad area is shown only when the broadcast reports an available network
					// and ads are not removed; every other case hides it.
					mTypeName = ni.getTypeName();
					mSubtypeName = ni.getSubtypeName();
					mAvailable = ni.isAvailable();

					if (mAvailable) {
						if (strRemoveAds.equals("0"))
						{
					// Start loading the ad in the background.
							AdRequest adRequest = new AdRequest.Builder().build();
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

		Button btnSpeech = (Button) this.findViewById(R.id.iSpeech);

		btnSpeech.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A rate of 0.7 is slower than the normal rate of 1.0.
				ttlSpeech.setSpeechRate((float)0.7);
			

				if (strCurrentSpeechText.length() >= 3900) {
					
					// Long text is queued in chunks of about 3900 characters, split at spaces.
					int fullTextLength = strCurrentSpeechText.length();

					ArrayList<CharSequence> arrTextRows = new ArrayList<CharSequence>();

					// Ceiling of length / 3900, for example 8000 characters gives 2 + 1 = 3 rows.
					int totalLoops = (fullTextLength / 3900)
							+ (fullTextLength % 3900 == 0 ? 0 : 1);

					int startIndex = 0;
					// The first cut falls on the first space at or after index 3900, so no word is
					// split; with no space there, the whole text becomes the first row.
					int endIndex = strCurrentSpeechText.indexOf(" ", 3900);
					if (endIndex < 0) {
						endIndex = fullTextLength;
					}

					for (int iLoop = 1; iLoop <= totalLoops; iLoop++) {

						arrTextRows.add(strCurrentSpeechText.substring(
								startIndex, endIndex));

						// The next row starts at the space where the previous row ended, so every
						// later row begins with that space.
						startIndex = endIndex;

						endIndex = endIndex + 3900;

						// Example: 8000 characters with spaces at 3905 and 7810 give rows 0–3905,
						// 3905–7810 and 7810–8000. If a search finds no space, the cut jumps to
						// the end, and any remaining loops add empty rows.
						if (endIndex < fullTextLength) {
							endIndex = strCurrentSpeechText.indexOf(" ",
									endIndex);
							if (endIndex < 0) {
								endIndex = fullTextLength;
							}

						} else {
							endIndex = fullTextLength;
						}

					}

					// QUEUE_ADD plays the rows in order, after anything already queued.
					for (int iRow = 0; iRow < arrTextRows.size(); iRow++) {
						ttlSpeech.speak((String) arrTextRows.get(iRow),
								TextToSpeech.QUEUE_ADD, null);

					}

				} else {

					// QUEUE_FLUSH drops anything still being spoken.
					ttlSpeech.speak(strCurrentSpeechText, TextToSpeech.QUEUE_FLUSH, null);
				}

			}
		});

		TextView txtFullText = (TextView) this
				.findViewById(R.id.txtExpandReadingText);

		txtFullText.setMovementMethod(new ScrollingMovementMethod());
		
		txtFullText.setText(strCurrentSpeechText);
		
		
		// Values "1" to "4" pick a font file; any other value keeps the lucida default.
		String strFontType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("FontType", "1");
		
		String strFontFile = "fonts/lucida.ttf";
		
		if (strFontType.equals("1"))
		{
			strFontFile = "fonts/lucida.ttf";
		}
		else if (strFontType.equals("2"))
		{
			strFontFile = "fonts/timesroman.ttf";
		}
		else if (strFontType.equals("3"))
		{
			strFontFile = "fonts/arial.ttf";
		}
		else if (strFontType.equals("4"))
		{
			strFontFile = "fonts/mono.ttf";
		
		}
		
		Typeface font = Typeface.createFromAsset(getAssets(), strFontFile);
		
		// Starts at the window's root view, so the action bar's views are walked too.
		View parent = findViewById(android.R.id.content).getRootView();
		applyFontRecursively((ViewGroup) parent, font);

	}

	/**
	 * Walks the tree depth first. The exact class match leaves subclasses such as EditText or
	 * CheckBox with their own typeface.
	 */
	void applyFontRecursively(ViewGroup parent, Typeface font) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				applyFontRecursively((ViewGroup) child, font);
			} else if (child != null) {

				if (child.getClass() == TextView.class) {
					TextView tv = (TextView) child;
					tv.setTypeface(font);
				} else if (child.getClass() == Button.class) {
					Button btn = (Button) child;
					btn.setTypeface(font);
				} else if (child.getClass() == RadioButton.class) {
					RadioButton btn = (RadioButton) child;
					btn.setTypeface(font);
				}

			}
		}
	}

	@Override
	public void onBackPressed() {

		// The engine is stopped and released before the screen closes; the up arrow reaches this
		// as well.
		if (ttlSpeech != null) {
			ttlSpeech.stop();
			ttlSpeech.shutdown();
		}

		super.onBackPressed();

	}

	protected void onResume() {
		super.onResume();

		// The net effect of these three calls is a single registration, which onPause removes.
		registerReceiver(mNetworkStateIntentReceiver,
				mNetworkStateChangedFilter);
		unregisterReceiver(mNetworkStateIntentReceiver);
		registerReceiver(mNetworkStateIntentReceiver,
				mNetworkStateChangedFilter);

	}

	protected void onPause() {
		if (ttlSpeech != null) {
			ttlSpeech.stop();
		}

		super.onPause();
		unregisterReceiver(mNetworkStateIntentReceiver);
	}

	/**
	 * Releases the engine. onPause only stops speech, so it still works after the screen resumes.
	 */
	protected void onDestroy() {
		if (ttlSpeech != null) {
			ttlSpeech.shutdown();
		}
		super.onDestroy();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();

		// Inflates the language menu for any view whose context menu is opened on this screen.
		inflater.inflate(R.menu.mnulanguage, menu);

	}

	/**
	 * Created lazily with no callback. A plain Activity has no delegate of its own, so this one
	 * supplies the support action bar.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();

		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
