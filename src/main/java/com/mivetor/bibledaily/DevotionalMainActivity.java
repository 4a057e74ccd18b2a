/*
 * Shows one day's devotional, passed in as a serialized Devotional extra, with radio buttons
 * switching between morning and evening panels and expand buttons opening single texts in
 * ExpandDevotionalActivity. Unless the InAppRemovedAds preference holds something other than "0",
 * it loads banner and interstitial ads; a connectivity receiver, registered in onResume and
 * removed in onPause, shows the banner only while a network is available. An action button opens a
 * context menu that saves the devotional to the local BibleDaily database or shares the selected
 * part. A font chosen in preferences is applied across the view tree.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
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
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class DevotionalMainActivity extends Activity {
	String strMode="";
	private static final String LOGTAG = "NetworkListenerActivity";
	Devotional oDevotional;
	private AdView adView;
	private RelativeLayout reAdview;
	private InterstitialAd mInterstitialAd;
	private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private String TAG = "PGGURU";

	private String mTypeName = "Unknown";
	private String mSubtypeName = "Unknown";
	private boolean mAvailable = false;
	String strDevotionalType="";
	/**
	 * Static, so one handle is shared by every instance; it is reopened on each save and closed
	 * after the insert.
	 */
	public static SQLiteDatabase db;
	/**
	 * "0" means ads are shown; any other stored value turns off both the banner and the
	 * interstitial.
	 */
	private String strRemoveAds="0";
	/**
	 * Decided once in onCreate from the stored counter and cleared when an interstitial is closed,
	 * so after one is closed no further interstitial is shown from this instance.
	 */
	private boolean showInterstitialAd;
	private Context oContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devotionalmain);
		showInterstitialAd=false;
		oContext=this;	
		ActionBar actionBar = getDelegate().getSupportActionBar();
		// Enable the Up button
		actionBar.setDisplayHomeAsUpEnabled(true);
		ColorDrawable colorDrawable
				= new ColorDrawable(Color.parseColor("#ffffff"));
		actionBar.setBackgroundDrawable(colorDrawable);
		strMode= (String) getIntent().getExtras().get("Mode");
		// Every text view and button below reads this object, so the starting intent must carry a
		// Devotional under DevotionalData.
		oDevotional = (Devotional)getIntent().getSerializableExtra("DevotionalData");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		strRemoveAds = prefs.getString("InAppRemovedAds", "0");
		if(strRemoveAds.equals("0"))
		{
			adView = (AdView) this.findViewById(R.id.bannerAdView);
			
			// The instance and its first load are created here so an ad can already be loaded by
			// the time the action button is first pressed.
			mInterstitialAd = newInterstitialAd();
			loadInterstitial();
			
			// The counter cycles 1 to 6 through onAdLoaded, and 0 means no ad has loaded yet. An
			// ad is offered on the very first visit and whenever the counter reads 6; for example,
			// a stored 6 shows an ad now, and this visit's load wraps it to 1.
			int iInterstitialAdCounter = prefs.getInt("InterstitialAdCounter", 0);
			
			if(iInterstitialAdCounter==0)
			{
				showInterstitialAd=true;
			}
			else if(iInterstitialAdCounter==6)
			{
				showInterstitialAd=true;
			}
			else
			{
				showInterstitialAd=false;
			}

			
		}

		// Container around the banner; its visibility is set only by the connectivity receiver.
		reAdview=(RelativeLayout)findViewById(R.id.reAdview);

		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// Runs on each connectivity broadcast while registered. Only an available network with ads
		// enabled sends a fresh banner request and shows the container; any other case hides it.
		mNetworkStateIntentReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		            // The type and subtype names are kept in fields, but only availability steers
		            // what is shown.
		            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		            mTypeName = networkInfo.getTypeName();
		            mSubtypeName = networkInfo.getSubtypeName();
		            mAvailable = networkInfo.isAvailable();
		            if(mAvailable)
		            {
		            	if(strRemoveAds.equals("0"))
						{
			            	AdRequest adRequest = new AdRequest.Builder().build();
							// adView is assigned only when ads are on, which is why this load sits
							// inside the same InAppRemovedAds check.
							adView.loadAd(adRequest);
		            		reAdview.setVisibility(View.VISIBLE);
						}else
						{
							reAdview.setVisibility(View.GONE);
						}
		            }
		            else
		            {
		            	reAdview.setVisibility(View.GONE);
		            }
		        } 
		    }
		};

		// The four expand buttons each send one text to ExpandDevotionalActivity under TextData:
		// morning reading, morning devotional, evening reading and evening devotional. The titles
		// are never sent.
		Button btnExpand=(Button)findViewById(R.id.btnExpand);
		btnExpand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				Intent expandverse = new Intent(DevotionalMainActivity.this, ExpandDevotionalActivity.class);
				expandverse.putExtra("TextData",oDevotional.strDevotionalMorningReading);
				startActivity(expandverse);
			}
		});
		Button btnExpand1=(Button)findViewById(R.id.btnExpand1);
		btnExpand1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent expandverse = new Intent(DevotionalMainActivity.this, ExpandDevotionalActivity.class);
				expandverse.putExtra("TextData",oDevotional.strDevotionalMorningText);
				startActivity(expandverse);
			}
		});
		Button btnExpand2=(Button)findViewById(R.id.btnExpand2);
		btnExpand2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent expandverse = new Intent(DevotionalMainActivity.this, ExpandDevotionalActivity.class);
				expandverse.putExtra("TextData",oDevotional.strDevotionalEveningReading);
				startActivity(expandverse);
			}
		});
		Button btnExpand3=(Button)findViewById(R.id.btnExpand3);
		btnExpand3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent expandverse = new Intent(DevotionalMainActivity.this, ExpandDevotionalActivity.class);
				expandverse.putExtra("TextData",oDevotional.strDevotionalEveningText);
				startActivity(expandverse);
			}
		});
		
		Button btnAction=(Button)findViewById(R.id.btnAction);
		btnAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The interstitial, if due, is requested before the menu opens, so both can follow
				// one tap. If the ad is not loaded yet, showInterstitial only reloads it and the
				// flag stays set for the next tap.
				if(showInterstitialAd)
				{
					showInterstitial();
				}
				// Registering on every tap lets the menu be opened in code from this view;
				// onCreateContextMenu then inflates mnudevotional.
				registerForContextMenu(v);
				openContextMenu(v);
			}
		});
		
		// Morning is the initial selection, matching the panel visibility set further down; the
		// share option reads this button's checked state to pick its text.
		RadioButton rdMorning=(RadioButton)findViewById(R.id.rdMorning);
		rdMorning.setChecked(true);
		RadioButton rdEvening=(RadioButton)findViewById(R.id.rdEvening);
		rdEvening.setChecked(false);
		
		// Each listener shows its own panel and hides the other, so exactly one of rlMorning and
		// rlEvening is visible at a time.
		OnClickListener morningListener = new OnClickListener() {
		    public void onClick(View v) {
		    	
		    	RelativeLayout rlMorning=(RelativeLayout)findViewById(R.id.rlMorning);
		    	rlMorning.setVisibility(View.VISIBLE);
		    	RelativeLayout rlEvening=(RelativeLayout)findViewById(R.id.rlEvening);
		    	rlEvening.setVisibility(View.GONE);
		    }
		};
		
		OnClickListener eveningListener = new OnClickListener() {
		    public void onClick(View v) {
		    	
		    	RelativeLayout rlMorning=(RelativeLayout)findViewById(R.id.rlMorning);
		    	rlMorning.setVisibility(View.GONE);
		    	RelativeLayout rlEvening=(RelativeLayout)findViewById(R.id.rlEvening);
		    	rlEvening.setVisibility(View.VISIBLE);
		    }
		};
// Click event handlers
		rdMorning.setOnClickListener(morningListener);
		rdEvening.setOnClickListener(eveningListener);
		
		
		TextView txtMorningReadingLabel=(TextView)findViewById(R.id.txtMorningReadingLabel);
		// ScrollingMovementMethod lets each text view scroll its own content when the text is
		// longer than the view.
		txtMorningReadingLabel.setMovementMethod(new ScrollingMovementMethod());
		txtMorningReadingLabel.setText(oDevotional.strDevotionalMorningReadingTitle);
		TextView txtMorningReadingText=(TextView)findViewById(R.id.txtMorningReadingText);
		txtMorningReadingText.setMovementMethod(new ScrollingMovementMethod());
		txtMorningReadingText.setText(oDevotional.strDevotionalMorningReading);
		
		TextView txtMorningDevotional=(TextView)findViewById(R.id.txtMorningDevotional);
		txtMorningDevotional.setMovementMethod(new ScrollingMovementMethod());
		txtMorningDevotional.setText(oDevotional.strDevotionalMorningText);
		
		TextView txtEveningReadingLabel=(TextView)findViewById(R.id.txtEveningReadingLabel);
		txtEveningReadingLabel.setMovementMethod(new ScrollingMovementMethod());
		txtEveningReadingLabel.setText(oDevotional.strDevotionalEveningReadingTitle);
		TextView txtEveningReadingText=(TextView)findViewById(R.id.txtEveningReadingText);
		txtEveningReadingText.setMovementMethod(new ScrollingMovementMethod());
		txtEveningReadingText.setText(oDevotional.strDevotionalEveningReading);
		
		TextView txtEveningDevotional=(TextView)findViewById(R.id.txtEveningDevotional);
		txtEveningDevotional.setMovementMethod(new ScrollingMovementMethod());
		txtEveningDevotional.setText(oDevotional.strDevotionalEveningText);
		
		// Initial panel state, set to agree with the checked morning radio button.
		RelativeLayout rlMorning=(RelativeLayout)findViewById(R.id.rlMorning);
    	rlMorning.setVisibility(View.VISIBLE);
    	RelativeLayout rlEvening=(RelativeLayout)findViewById(R.id.rlEvening);
    	rlEvening.setVisibility(View.GONE);
    	
    	//Apply font to screen
    	
				SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				// FontType values "1" to "4" pick an asset font; "1", a missing preference and any
				// unknown value all fall back to lucida.ttf.
				String strFontType = sharedprefs.getString("FontType", "1");
					Typeface font;
					
					  if (strFontType.equals("1")) //DefaultFont
					  {
						 font = Typeface.createFromAsset( getAssets(),"fonts/lucida.ttf");
					  }
					  else if(strFontType.equals("2"))
					  {
						  font = Typeface.createFromAsset( getAssets(), "fonts/timesroman.ttf" );
					  }
					  else if(strFontType.equals("3"))
					  {
						  font = Typeface.createFromAsset( getAssets(), "fonts/arial.ttf" );
					  }
					  else if(strFontType.equals("4"))
					  {
						  font = Typeface.createFromAsset( getAssets(), "fonts/mono.ttf" );
					  }
					  else //Unknown type: default font
					  {
						  font = Typeface.createFromAsset( getAssets(),"fonts/lucida.ttf");
					  }
					  //Apply fonts Start
					 View v = findViewById(android.R.id.content).getRootView();
					 applyFontRecursively((ViewGroup)v,font);
	
	}
	/**
	 * Builds a new interstitial bound to the configured ad unit. Its listener advances the stored
	 * InterstitialAdCounter on each successful load. When the ad is closed, the listener clears
	 * showInterstitialAd and replaces the ad with a freshly loading instance, because a shown
	 * interstitial is not shown again.
	 */
	private InterstitialAd newInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(oContext);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				int iInterstitialAdCounter=prefs.getInt("InterstitialAdCounter", 0);
				int iFinalCount=iInterstitialAdCounter;
				// The counter goes 0, 1 and on up to 6, then 6 wraps to 1 and never returns to 0;
				// for example, 5 becomes 6 and 6 becomes 1.
				if(iInterstitialAdCounter!=6)
				{
					iInterstitialAdCounter+=1;
					iFinalCount=iInterstitialAdCounter;
				}
				else //6
				{
					iFinalCount=1;
				}
				
				SharedPreferences.Editor edit = prefs.edit();
		        edit.putInt("InterstitialAdCounter", iFinalCount);
		        // commit writes synchronously, so the next onCreate reads the updated count.
		        edit.commit();

			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				
			}
			@Override
			public void onAdClosed() {
				// Clearing the flag stops the action button from showing another interstitial
				// during this visit; the reload still runs, so the counter advances again when
				// that ad loads.
				showInterstitialAd=false;
				mInterstitialAd = newInterstitialAd();
				loadInterstitial();
			}
		});
		return interstitialAd;
	}
	/**
	 * Shows only an ad that has finished loading; otherwise it starts another load and the press
	 * passes without an ad.
	 */
	private void showInterstitial() {
		// Show the ad if it's ready. Otherwise reload the ad.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			loadInterstitial();
		}
	}
	/**
	 * Requires mInterstitialAd to be set, which holds only when ads are enabled, because it is
	 * created in that branch of onCreate.
	 */
	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.setRequestAgent("android_studio:ad_template").build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	//APPLY font start
	
		void applyFontRecursively(ViewGroup root, Typeface font) { //Apply font to entire activity
			// Walks the children depth-first and recurses into view groups. Only views whose exact
			// class is TextView, Button or RadioButton get the font, so subclasses such as
			// EditText or CheckBox keep their own.
			for (int i = 0; i < root.getChildCount(); i++) { 
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup)
			// recurse
			applyFontRecursively((ViewGroup) child, font);
			else if (child != null)
			{ 
				if(child.getClass()==TextView.class)
				{
					((TextView) child).setTypeface(font);
				}
				else if(child.getClass()==Button.class)
				{
					((Button) child).setTypeface(font);
				}
				else if(child.getClass()==RadioButton.class)
				{
					((RadioButton) child).setTypeface(font);
				}
			}
			}
			}
		
		//Apply Fonts end
	
	@Override
	protected void onResume() {
	    super.onResume();
		// Register, unregister, register leaves exactly one active registration. The connectivity
		// broadcast is sticky, so the receiver runs right after registering and the banner state
		// is refreshed on each resume.
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
		unregisterReceiver(mNetworkStateIntentReceiver);
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
	}

@Override
	protected void onPause() {
	    super.onPause();
	    // Paired with onResume so the receiver stays registered only while the activity is in the
	    // foreground.
	    unregisterReceiver(mNetworkStateIntentReceiver);
	}
	private AppCompatDelegate mDelegate;

	/**
	 * Creates the AppCompat delegate on first use, with no callback; onCreate relies on it to
	 * obtain the action bar.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The Up button enabled in onCreate simply behaves like Back.
		case android.R.id.home:
			// app icon in action bar clicked; goto parent activity.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}
	
	//context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater oMenuInflater=getMenuInflater();
		// Inflates the save and share items; onContextItemSelected tells them apart by their
		// condensed titles.
		oMenuInflater.inflate(R.menu.mnudevotional, menu);

	}



	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// ds1 must match exactly, while ds2 is matched by contains.
		if(item.getTitleCondensed().toString().equals("ds1"))
		{
			Calendar cal = Calendar.getInstance();
			// Day and month without padding or year; MONTH is zero-based, hence the +1. For
			// example, 5 March gives "5-3".
			String strDayMonth=String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) +"-"+String.valueOf(cal.get(Calendar.MONTH)+1);
			
			db = openOrCreateDatabase("BibleDaily", SQLiteDatabase.OPEN_READWRITE, null);
			// Looks for an entry already saved for today's day and month.
			Cursor c=db.rawQuery("Select DevotionalID,DevotionalMorningReadingTitle,DevotionalMorningReading,DevotionalMorningText,"+
							"DevotionalEveningReadingTitle,DevotionalEveningReading,DevotionalEveningText from TodayDevotional "+
							"where DayMonth = '"+strDayMonth+"'", null);
			// No entry for today, so the devotional is added next to any rows saved on other days.
			if(c.getCount()==0)
			{
				
				ContentValues values = new ContentValues();
				values.put("DevotionalID",oDevotional.iDevotionalID);
				values.put("DevotionalMorningReadingTitle",oDevotional.strDevotionalMorningReadingTitle);
				values.put("DevotionalMorningReading",oDevotional.strDevotionalMorningReading);
				values.put("DevotionalMorningText",oDevotional.strDevotionalMorningText);
				values.put("DevotionalEveningReadingTitle",oDevotional.strDevotionalEveningReadingTitle);
				values.put("DevotionalEveningReading",oDevotional.strDevotionalEveningReading);
				values.put("DevotionalEveningText",oDevotional.strDevotionalEveningText);
				values.put("DayMonth",strDayMonth);
				 db.insert("TodayDevotional", null, values);
				db.close();
				Toast.makeText(getBaseContext(), "Devotional has been saved for viewing later.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// An entry for today exists, so every row of the table is deleted, not just
				// today's, before the new one is inserted; the table then holds only this
				// devotional.
				db.execSQL("Delete from TodayDevotional");
				
				ContentValues values = new ContentValues();
				values.put("DevotionalID",oDevotional.iDevotionalID);
				values.put("DevotionalMorningReadingTitle",oDevotional.strDevotionalMorningReadingTitle);
				values.put("DevotionalMorningReading",oDevotional.strDevotionalMorningReading);
				values.put("DevotionalMorningText",oDevotional.strDevotionalMorningText);
				values.put("DevotionalEveningReadingTitle",oDevotional.strDevotionalEveningReadingTitle);
				values.put("DevotionalEveningReading",oDevotional.strDevotionalEveningReading);
				values.put("DevotionalEveningText",oDevotional.strDevotionalEveningText);
				values.put("DayMonth",strDayMonth);
				 db.insert("TodayDevotional", null, values);
				 Toast.makeText(getBaseContext(), "Devotional has been saved for viewing later.", Toast.LENGTH_SHORT).show();
				db.close();
			}
			c.close();
		
	}
		else if(item.getTitleCondensed().toString().contains("ds2"))
		{
		//Share
		String strText="";
		String strPartOfDay="";
		RadioButton rdMorning=(RadioButton)findViewById(R.id.rdMorning);
		// The shared text and subject follow the panel chosen by the radio buttons, and only the
		// devotional text is shared, not the reading.
		if(rdMorning.isChecked())
		{
			strText=oDevotional.strDevotionalMorningText;
			strPartOfDay="Morning";
		}
		else
		{
			strText=oDevotional.strDevotionalEveningText;
			strPartOfDay="Evening";
		}
			
		    Intent share = new Intent(Intent.ACTION_SEND);

		    share.setType("text/plain");
		    share.putExtra(Intent.EXTRA_SUBJECT, strPartOfDay+" Devotional for Today from Daily Bible Scriptures App");
		    share.putExtra(Intent.EXTRA_TEXT, strText+"\n App Name : Daily Bible Scriptures \n Link: https://play.google.com/store/apps/details?id=com.mivetor.bibledaily&hl=en ");
		    
		    // A chooser lets the user pick the receiving app every time.
		    startActivity(Intent.createChooser(share, "Share via"));
		}
		// Both branches fall through to the superclass result rather than returning true.
		return super.onContextItemSelected(item);
	}
//context menu end
}
