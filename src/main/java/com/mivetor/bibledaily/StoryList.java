/*
 * Lists the stories passed in through the "StoryData" intent extra, each row showing title, text
 * and image, with a button that opens StoryMainActivity for that story. onCreate builds the
 * adapter, sets up the action bar and the banner-ad connectivity receiver, and applies the
 * preferred font. All of this sits inside one try block, so a failure only shows a toast. The
 * receiver is registered in onResume and removed in onPause, with null checks for the case where
 * setup failed first. Each row looks up its story in arrStory by position and stores that position
 * in the button's tag for the click handler.
 */
package com.mivetor.bibledaily;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class StoryList extends ListActivity {

	private Context oContext;
	/**
	 * Static array of story ids that only gives the adapter one entry per story; getView reads the
	 * row content from arrStory by position.
	 */
	private static String[] arrStoryList;
	/**
	 * Stories from the "StoryData" extra; row positions index directly into this list.
	 */
	ArrayList<Story> arrStory;
	private AppCompatDelegate mDelegate;
	private AdView adView;
	/**
	 * Passed on unchanged to StoryMainActivity when a story is opened.
	 */
	String strMode = "";
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private String mTypeName = "Unknown";
	private String mSubtypeName = "Unknown";
	private boolean mAvailable = false;
	private IntentFilter mNetworkStateChangedFilter;
	private static final String LOGTAG = "NetworkListenerActivity";
	private RelativeLayout reAdview;
	private String strRemoveAds="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.storylist);
			oContext = this;
			ActionBar actionBar = getDelegate().getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));


			strMode = (String) getIntent().getExtras().get("Mode");
			// Unchecked cast; the extra must be an ArrayList of Story or the loop below fails and
			// the catch shows the toast.
			arrStory = (ArrayList<Story>) getIntent().getSerializableExtra("StoryData");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			strRemoveAds = prefs.getString("InAppRemovedAds", "0");
			// adView is looked up only when ads are not removed, which is the only case in which
			// the receiver calls loadAd.
			if (strRemoveAds.equals("0")) {
				adView = (AdView) findViewById(R.id.bannerAdView);
			}
			reAdview = (RelativeLayout) findViewById(R.id.reAdview);

			mNetworkStateChangedFilter = new IntentFilter();
			mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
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
						}
						else {
							reAdview.setVisibility(View.GONE);
						}
					}
				}
			};

			ArrayList<String> arrData = new ArrayList<String>();
			for (Story value : arrStory) {
				arrData.add(String.valueOf(value.iBibleStoryID));
			}
			arrStoryList = new String[arrData.size()];
			arrStoryList = arrData.toArray(arrStoryList);
			// ArrayAdapter receives simple_list_item_1 and the label id, but getView inflates
			// storyitem itself, so only the array's size shapes the list.
			setListAdapter(new MyAdapter(this, android.R.layout.simple_list_item_1, R.id.txtExpandStoryLabel, arrStoryList));
			SharedPreferences oPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String strFontType=oPreferences.getString("FontType","1");
			String strFontLocation="fonts/lucida.ttf";
			// Same mapping as elsewhere: "1" to "4" pick a bundled font, and any other value keeps
			// Lucida.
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
			// Starts from the window's root view so every view in the window is walked.
			ViewGroup v =  (ViewGroup) findViewById(android.R.id.content).getRootView();
			applyFontRecursively(v,tf);
		} catch (Exception ex) {
			Toast.makeText(getBaseContext(), "Error Showing Story List.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Depth-first walk that changes only views whose class is exactly TextView or Button;
	 * subclasses keep their font.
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
		// The net effect is one registration, matching the single unregister in onPause. There is
		// no receiver when onCreate failed before making it.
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
		if (mNetworkStateIntentReceiver != null) {
			unregisterReceiver(mNetworkStateIntentReceiver);
		}

	}

	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
	/**
	 * Adapter whose rows draw on arrStory rather than on the id strings it holds.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int resource, int textViewResourceId, String[] strings) {
			super(context, resource, textViewResourceId, strings);

		}

		/**
		 * Scales to newHeight density-independent pixels while keeping the aspect ratio: newHeight
		 * 100 at density 2.0 gives h 200, and a 300×150 photo then gets w = 200·300/150 = 400.
		 */
		public Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

			final float densityMultiplier = context.getResources().getDisplayMetrics().density;
			int h = (int) (newHeight * densityMultiplier);
			int w = (int) (h * photo.getWidth() / (double) photo.getHeight());
			photo = Bitmap.createScaledBitmap(photo, w, h, true);
			return photo;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.storyitem, parent, false);

			try {
				TextView label = (TextView) row.findViewById(R.id.txtExpandStoryLabel);
				label.setText(arrStory.get(position).strTitle);
				TextView txtExpandStoryText = (TextView) row.findViewById(R.id.txtExpandStoryText);
				txtExpandStoryText.setText(arrStory.get(position).strStoryText);
				Button btnExpandStory = (Button) row.findViewById(R.id.btnExpand);
				// The position is stored in the tag so the click handler can find the story for
				// this row.
				btnExpandStory.setTag(position);
				ImageView oImage1 = (ImageView) row.findViewById(R.id.imgapp);
				// Paths containing "StoryTodayImage" are loaded as local files, and anything else
				// is passed to Picasso as a string; both are fitted within 400×400 without
				// cropping.
				if (arrStory.get(position).strImage.contains("StoryTodayImage")) {
					Uri uri = Uri.fromFile(new File(arrStory.get(position).strImage));
					Picasso.with(oContext).load(uri).resize(400, 400).centerInside().into(oImage1);
				} else {
					Picasso.with(oContext).load(arrStory.get(position).strImage).resize(400, 400).centerInside().into(oImage1);
				}
				//Object to retrive Preferences
				SharedPreferences oPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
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
				label.setTypeface(tf);
				txtExpandStoryText.setTypeface(tf);
				btnExpandStory.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StoryList.this, StoryMainActivity.class);
						// The tag is parsed back to the position, and that Story is sent
						// serialized along with the mode.
						intent.putExtra("StoryData", arrStory.get(Integer.parseInt(v.getTag().toString())));
						intent.putExtra("Mode", strMode);
						startActivity(intent);
					}
				});
			} catch (Exception ex) {
				// A failure in one row shows a toast, but the partly filled row is still returned.
				Toast.makeText(getBaseContext(), "Error Showing Story List.", Toast.LENGTH_SHORT).show();
			}
			return row;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
