/*
 * Shows one image from a list full screen in a zoomable view and sets it as the device wallpaper.
 * onCreate reads the list of paths, the index and a type name from the intent. It loads a larger
 * variant of the chosen image with Picasso behind a progress dialog and wires the wallpaper
 * button, which scales the shown bitmap to screen size on a worker thread. Unless ads were removed
 * in preferences, a banner follows network availability through a connectivity receiver registered
 * in onResume and removed in onPause. An interstitial is loaded up front, shown after a successful
 * set, and replaced once it is closed.
 */
package com.mivetor.bibledaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mivetor.bibledaily.helper.TouchImageView;
import com.mivetor.bibledaily.helper.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FullScreenViewActivity extends AppCompatActivity {

	public static SQLiteDatabase db;

	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static final String TAG = "FullScreenViewActivity";

	private ProgressDialog progressDialog;

	private static final String LOGTAG = "NetworkListenerActivity";
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private IntentFilter mNetworkStateChangedFilter;
	private String mTypeName = "Unknown";
	private String mSubtypeName = "Unknown";
	private String strType = "";
	private boolean mAvailable = false;
	/**
	 * Set to true by the wallpaper thread after a successful set, and reset to false in the click
	 * handler.
	 */
	boolean bSet = false;

	private RelativeLayout reAdview;

	private com.google.android.gms.ads.AdView adView;
	private String strRemoveAds = "0";

	Dialog dData;

	Context context;

	private InterstitialAd mInterstitialAd;
	private boolean showInterstitialAd = false;

	private TouchImageView imgDisplay;
	Button btnSetWallPaper, btnClose;
	private ImageView mImageView;
	WallpaperManager wallManager;

	AlertDialog.Builder builder;
	AlertDialog alert;

	private int position;
	private Utils utils;
	/**
	 * Image URLs from the "FilePaths" extra; position selects the one shown.
	 */
	private ArrayList<String> arrPaths;

	private AppCompatDelegate mDelegate;

	private File mFileTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Plain widgets, as on the app's other screens, so that applyFontRecursively, which
		// matches the exact TextView and Button classes, reaches them.
		getLayoutInflater().setFactory2(this);
		// setFactory2 has to come before super.onCreate, because AppCompatActivity installs its
		// own factory there and a LayoutInflater accepts only one factory.
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getDelegate().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		Drawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		actionBar.setBackgroundDrawable(colorDrawable);

		try
		{
			setContentView(R.layout.layout_fullscreen_image);

		} catch (Exception ex) {

		}

		context = this;

		// context is set just above because newInterstitialAd builds the ad with it. "0" means ads
		// are enabled, and only then do the banner and the interstitial exist.
		strRemoveAds = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("InAppRemovedAds", "0");
		
		if (strRemoveAds.equals("0"))
		{
		
			adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.bannerAdView);
			mInterstitialAd = newInterstitialAd();
			loadInterstitial();
		}
		reAdview = (RelativeLayout) this.findViewById(R.id.reAdview);

		// The dialog stays up until the Picasso callback dismisses it, on success or on error.
		progressDialog = ProgressDialog.show(FullScreenViewActivity.this,
				"Please Wait...", "Loading Image", true);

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

					// The ad area is shown only for an available network with ads enabled;
					// otherwise it is hidden.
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

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int w = metrics.widthPixels;
		int h = metrics.heightPixels;

		imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);

		utils = new Utils(getApplicationContext());

		Intent i = getIntent();

		// position defaults to 0 and must be a valid index into arrPaths, or the get call below
		// throws.
		position = i.getIntExtra("position", 0);
		arrPaths = i.getStringArrayListExtra("FilePaths");

		strType = (String) getIntent().getExtras().get("Type");

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int screenWidth = 0;
		int screenHeight = 0;
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		// Spaces are dropped, so a type "Daily Verse" becomes "DailyVerse". Every occurrence of it
		// in the path is then replaced, so ".../DailyVerse/a.jpg" loads ".../BigDailyVerse/a.jpg".
		String strTypeName = strType.replace(" ", "");

		Picasso.with(this).load(arrPaths.get(position).replace(strTypeName, "Big" + strTypeName)).into(imgDisplay, new Callback() {
	               
	                @Override
	                public void onSuccess() {
	                	
	                	progressDialog.dismiss();
	                	
	                	
	                }

	                @Override
	                public void onError() {
	                	
	                	progressDialog.dismiss();
	                }

	        });

		btnSetWallPaper = (Button) findViewById(R.id.btnSetWallPaper);

		btnSetWallPaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is shown on the UI thread, and the worker thread dismisses it on
				// success or failure.
				progressDialog = ProgressDialog.show(context,
						"Please Wait...", "Setting Wallpaper", true);

				// Scaling and setting the wallpaper run off the UI thread; Toast and the
				// interstitial are posted back through runOnUiThread.
				Thread t = new Thread() {

					public void run() {

						try {
							
							wallManager = WallpaperManager
									.getInstance(v.getContext());
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							// The displayed image is used as the source, so it must already be
							// loaded as a BitmapDrawable; without one, the set fails below.
							Bitmap image = ((BitmapDrawable) imgDisplay
									.getDrawable()).getBitmap();
							
							Display display = getWindowManager().getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);
							int screenWidth = size.x;
							int screenHeight = size.y;
							
							
							
							// Stretches to exactly the screen size without keeping the aspect
							// ratio, for example a 1000x1000 image on a 1080x1920 screen becomes
							// 1080x1920.
							Bitmap bm = Bitmap.createScaledBitmap(image, screenWidth, screenHeight, true);
							// Asks for the same size as the bitmap, so the launcher should not
							// rescale it.
							wallManager.suggestDesiredDimensions(bm.getWidth(),
									bm.getHeight());
							wallManager.setBitmap(bm);
							
							progressDialog.dismiss();

							bSet = true;

							runOnUiThread(new Runnable() {
								public void run() {

									Toast.makeText(
											context,
											"Wallpaper Set Successfully!!",
											Toast.LENGTH_SHORT).show();

									// Runs only after setBitmap succeeds; if no ad is loaded yet,
									// another load starts instead.
									showInterstitial();
								}
							});

						} catch (Exception e) {
							// Any exception in the steps above, including a drawable that is
							// missing or not a BitmapDrawable, ends here with a failure toast.
							progressDialog.dismiss();

							runOnUiThread(new Runnable() {
								public void run() {

									Toast.makeText(context,
											"Setting Wallpaper Failed!!",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					}

				};

				t.start();

				if (bSet) {
					bSet = false;
				}
			}
		});

		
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
		
		View parent = findViewById(android.R.id.content).getRootView();
		applyFontRecursively((ViewGroup) parent, font);
	}

	private InterstitialAd newInterstitialAd() {
		// The ad unit id comes from a string resource. After closing, the listener builds and
		// loads a fresh ad, so the next successful set can show one; load failures are ignored.
		InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				showInterstitialAd = false;

				mInterstitialAd = newInterstitialAd();
				loadInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLoaded() {
			}
		});
		return interstitialAd;
	}

	private void showInterstitial() {
		// Show the ad if it's ready, otherwise load another one.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			
			loadInterstitial();
		}
	}

	

	private void loadInterstitial() {
		// No interstitial exists when ads were removed.
		if (mInterstitialAd == null) {
			return;
		}
		
		// The request is tagged with a request agent string; loading needs no network check here.
		AdRequest adRequest = new AdRequest.Builder().setRequestAgent(
				"android_studio:ad_template").build();
		
		mInterstitialAd.loadAd(adRequest);
	}
	
	
	/**
	 * Only the size bits of screenLayout are compared.
	 */
	private static String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Example: a large, long screen carries SIZE_LARGE plus the long bits; masking leaves
        // SIZE_LARGE, giving "large". Any value outside the four sizes gives "undefined".
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            return "small";
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            return "normal";
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            return "large";
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            return "xlarge";
        default:
            return "undefined";
        }
    }

	/**
	 * Only exact TextView and Button classes get the font; subclasses, such as radio buttons, keep
	 * theirs.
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
				}

			}
		}
	}

	protected void onResume() {
		super.onResume();

		// These calls leave one registration of the receiver, which onPause removes.
		registerReceiver(mNetworkStateIntentReceiver,
				mNetworkStateChangedFilter);
		unregisterReceiver(mNetworkStateIntentReceiver);
		registerReceiver(mNetworkStateIntentReceiver,
				mNetworkStateChangedFilter);

	}

	protected void onPause() {
		super.onPause();
		// Removes the registration made in onResume, so the receiver cannot touch views while the
		// screen is paused.
		unregisterReceiver(mNetworkStateIntentReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The up arrow behaves exactly like the back button.
		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
