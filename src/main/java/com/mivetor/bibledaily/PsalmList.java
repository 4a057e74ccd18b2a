/*
 * Shows a list of psalms received from the launching intent, one row per psalm with its number,
 * its text and a button that opens it in PsalmMainActivity. onCreate reads the "Mode" and
 * "PsalmData" extras, builds an array of psalm numbers that only sizes the adapter, and applies
 * the font chosen in preferences to the view tree. MyAdapter builds each row from arrPsalms by
 * position, so both collections must keep the same size and order. A connectivity receiver,
 * registered in onResume and removed in onPause, loads the banner ad and shows or hides its
 * container on each network change. Any exception in onCreate is caught and reported with a short
 * toast.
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

public class PsalmList extends ListActivity 
{
	/**
	 * Created lazily by getDelegate and used only to reach the support action bar.
	 */
	private AppCompatDelegate mDelegate;
	
	private Context oContext;
	/**
	 * Mode from the launching intent, passed unchanged to PsalmMainActivity when a row's button is
	 * clicked.
	 */
	String strMode="";
	private AdView adView;
	private RelativeLayout reAdview;
	private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private static final String LOGTAG = "NetworkListenerActivity";
	private String mTypeName = "Unknown";
	private String mSubtypeName = "Unknown";
	private boolean mAvailable = false;
	/**
	 * "0" means ads are shown; any other stored value keeps the ad container hidden on every
	 * connectivity change.
	 */
	private String strRemoveAds="0";	
	/**
	 * Row data that getView indexes by list position.
	 */
	ArrayList<Psalms> arrPsalms;
	/**
	 * Static, so every instance shares it and each onCreate replaces it; its length gives the
	 * adapter its row count.
	 */
	private static String[] arrPsalmList;
			
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.psalmlist);
			
			oContext=this;
						
			//Action bar related code
			ActionBar actionBar = getDelegate().getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
						
            //set BackgroundDrawable
			actionBar.setBackgroundDrawable(colorDrawable);
			
			
			Intent calledIntent;
			calledIntent = getIntent();
			Bundle oBundle = calledIntent.getExtras();
			// If the intent carries no extras, getExtras returns null, and the exception lands in
			// the catch below, so no adapter is set.
			strMode=(String) oBundle.get("Mode");
											
			// Unchecked cast: the extra must be a serialized ArrayList of Psalms.
			arrPsalms = (ArrayList<Psalms>) getIntent().getSerializableExtra("PsalmData");
						
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			strRemoveAds=prefs.getString("InAppRemovedAds", "0");
			
			if(strRemoveAds.equals("0"))
			{
				// The banner view is looked up only when ads are not removed; the receiver touches
				// adView only under the same test.
				adView=findViewById(R.id.bannerAdView);
			}
			reAdview=findViewById(R.id.reAdview);
			mNetworkStateChangedFilter = new IntentFilter();
			mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			mNetworkStateIntentReceiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					String action = intent.getAction();
					
					if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
					{
						// The network info extra describes the network whose state changed.
						NetworkInfo info =(NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

						mTypeName = info.getTypeName();
						mSubtypeName = info.getSubtypeName();
						mAvailable = info.isAvailable();
													
						// Example: network available and strRemoveAds "0" loads an ad and shows
						// the container; available with "1", or any unavailable network, hides it.
						if(mAvailable==true)					
						{
							if(strRemoveAds.equals("0"))
							{
								//Start of Ad code
								AdRequest adRequest = new AdRequest.Builder().build();
							    adView.loadAd(adRequest);
									
								reAdview.setVisibility(View.VISIBLE);
							}
							else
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
								
			// Collects each psalm number as text, e.g. psalms 23 and 91 give {"23", "91"}.
			ArrayList<String> list = new ArrayList<String>();
			
			for (Psalms s : arrPsalms) 
			{
			    list.add(String.valueOf(s.iPsalmNumber));
			}
			
			arrPsalmList = new String[list.size()];
			// toArray fills the presized array, so no second array is allocated.
			arrPsalmList= list.toArray(arrPsalmList);
			
		   // Instantiating an adapter to store each items
		   // R.layout.psalmitem defines the layout of each item
			MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_list_item_1,R.id.txtPsalmItemLabel, arrPsalmList);

			// The string array only sets how many rows exist; getView ignores those strings and
			// fills each row from arrPsalms.
			setListAdapter(adapter);
			
			//Font Related Code
			SharedPreferences oSPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// Values "1" to "4" pick one of four bundled fonts; any other value falls back to the
			// same font as "1".
			String strFontType=oSPreferences.getString("FontType", "1");
			
			Typeface myFont;
			
			if(strFontType.equals("1"))
			{
				myFont = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
			}
			else if(strFontType.equals("2"))
			{
				myFont = Typeface.createFromAsset(getAssets(), "fonts/timesroman.ttf");
			}
			else if(strFontType.equals("3"))
			{
				myFont = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
			}
			else if(strFontType.equals("4"))
			{
				myFont = Typeface.createFromAsset(getAssets(), "fonts/mono.ttf");
			}
			else
			{
				myFont = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
			}
			
			// Only views that already exist are changed here; list rows created later get their
			// font inside getView.
			applyFontRecursively((ViewGroup)findViewById(android.R.id.content).getRootView(),myFont);
		}
		catch(Exception ex)
		{
			Toast toast = Toast.makeText(getBaseContext(), "Error Showing Psalm List.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	
	/**
	 * Depth-first walk over every descendant of aContainer. The exact class tests skip subclasses,
	 * so views whose class is a subclass of TextView or Button keep their typeface.
	 */
	void applyFontRecursively(ViewGroup aContainer, Typeface myFont)
	{
		for (int i=0; i<aContainer.getChildCount(); i++)
		{
			View child = aContainer.getChildAt(i);
		    if (child instanceof ViewGroup)
		    {
		            applyFontRecursively((ViewGroup)child, myFont); //Recursive call.
		    }
		    else if(child!=null)
		    {
		            if(child.getClass() == TextView.class)
		            {
		                    ((TextView)child).setTypeface(myFont);
		            }
		            
		            // Button extends TextView, so it needs its own test because the exact TextView
		            // check above does not match it.
		            if(child.getClass() == Button.class)
		            {
		                    ((Button)child).setTypeface(myFont);
		            }
		    }
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The net result of these three calls is one registration, which onPause undoes, so the
		// receiver runs only while the screen is in the foreground. CONNECTIVITY_ACTION is sticky,
		// so registering delivers the current state at once and sets the banner without waiting
		// for a change. There is no receiver when onCreate failed before making it.
		if (mNetworkStateIntentReceiver == null)
			return;
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
		unregisterReceiver(mNetworkStateIntentReceiver);
        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
	}
	
	@Override
	protected void onPause() 
	{
		
		super.onPause();
		// Matches the early return in onResume: when onCreate failed before making the receiver,
		// there is nothing to unregister.
		if (mNetworkStateIntentReceiver != null)
			unregisterReceiver(mNetworkStateIntentReceiver);
	}
	
	private AppCompatDelegate getDelegate() 
	{
        if (mDelegate == null) 
        {
            // No callback is passed, so the delegate only gives access to the action bar.
            mDelegate = AppCompatDelegate.create(this, null /* callback */);
        }
        return mDelegate;
    }
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// Only the Up arrow is handled here, and it behaves like the back button; other items go
		// to the default handling.
		if (id != android.R.id.home) 
		{
				return super.onOptionsItemSelected(item);
		}

		onBackPressed();
		return true;       
	}
	
	 /**
	  * Each row shows the psalm at its position in arrPsalms, not the adapter's own string for
	  * that position.
	  */
	 public class MyAdapter extends ArrayAdapter<String>
 {
		 public MyAdapter(Context context, int resource,int textViewResourceId, String[] objects) 
		 {
			 super(context, resource, textViewResourceId, objects);				
		 }
		 
		 /**
		  * Converts a height in dp to pixels and keeps the aspect ratio: newHeight 50 at density
		  * 2.0 gives h 100, and a 300x150 photo then gets w 200.
		  */
		 public Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context)
		   {
		  
		   final float densityMultiplier = context.getResources().getDisplayMetrics().density;        
		  
		   int h= (int) (newHeight*densityMultiplier);
		   int w= (int) (h * photo.getWidth()/((double) photo.getHeight()));
		  
		   photo=Bitmap.createScaledBitmap(photo, w, h, true);
		  
		    return photo;
		  
		   }
		 @Override
		public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 // A new psalmitem row is inflated on every call, so convertView plays no part in the
			 // result.
			 View row = inflater.inflate(R.layout.psalmitem, parent, false);
			 	 
			 try{	
			 	 TextView title = (TextView) row.findViewById(R.id.txtPsalmItemLabel);
			 		
			 	 title.setText("Psalm "+String.valueOf(arrPsalms.get(position).iPsalmNumber));
			 	 			 	 			 
			 	 TextView description = (TextView) row.findViewById(R.id.txtPsalmItemText);
			 	 description.setText(arrPsalms.get(position).strPsalmText);
			 	 			 	 
			 	 Button oButton = (Button) row.findViewById(R.id.btnExpand);
			 	 // The position travels with the button so the click handler can find the psalm
			 	 // again by parsing the tag.
			 	 oButton.setTag(position);
			 	 
			 	//Font Related Code
     			SharedPreferences oSPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
     			// The font is looked up again for each row because the tree walk in onCreate ran
     			// before any row existed.
     			String strFontType=oSPreferences.getString("FontType", "1");
     			
     			Typeface myFont;
     			
     			
     			if(strFontType.equals("1"))
     			{
     				myFont = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
     			}
     			else if(strFontType.equals("2"))
     			{
     				myFont = Typeface.createFromAsset(getAssets(), "fonts/timesroman.ttf");
     			}
     			else if(strFontType.equals("3"))
     			{
     				myFont = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
     			}
     			else if(strFontType.equals("4"))
     			{
     				myFont = Typeface.createFromAsset(getAssets(), "fonts/mono.ttf");
     			}
     			else
     			{
     				myFont = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
     			}
     			
     			title.setTypeface(myFont);
     			description.setTypeface(myFont);
     			oButton.setTypeface(myFont);
     			
    			oButton.setOnClickListener(new View.OnClickListener() 
			 	{
    				@Override
    				public void onClick(View v) 
    		        {
    					
    					Intent oIntent= new Intent(PsalmList.this, PsalmMainActivity.class);
						// The whole Psalms object goes to the detail screen as a serializable
						// extra, together with the current mode.
						oIntent.putExtra("PsalmData", arrPsalms.get(Integer.parseInt(v.getTag().toString())));		
						oIntent.putExtra("Mode", strMode);
    					//Start an intent with appropriate class passed as parameter
    					startActivity(oIntent);    					
					
    		        }
    			});
			 }
			 catch(Exception ex)
			 {
				 // A failure while filling one row shows a toast and still returns the partly
				 // filled row.
				 Toast toast = Toast.makeText(getBaseContext(), "Error Showing Psalm List.", Toast.LENGTH_SHORT);
				 toast.show();
			 }			 	 			 	
		 	 
		 	 return row;
		 }		 
	}
}
