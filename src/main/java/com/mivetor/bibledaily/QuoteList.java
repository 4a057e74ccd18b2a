/*
 * Shows a list of quotes received through the launching Intent, and opens one quote in full when
 * its row button is tapped. onCreate reads the "Mode" and "QuoteData" extras and builds an adapter
 * whose row count comes from the quote IDs. It then applies the font chosen in preferences;
 * getView draws each row from the shared arrQuotes list by position. A connectivity receiver,
 * registered in onResume and removed in onPause, loads the banner ad and shows or hides its
 * container as the network changes, unless the "InAppRemovedAds" preference marks ads as removed.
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

public class QuoteList extends ListActivity {
	
	/**
	 * Row positions in the adapter index straight into this list, and the row click handler reads
	 * it to pick the quote to open.
	 */
	ArrayList<Quotes> arrQuotes;
	/**
	 * Quote IDs as strings; the adapter holds them, but getView shows the text from arrQuotes at
	 * the same position, so only their count and order matter.
	 */
	private static String[] arrQuoteList;
	 
	private AppCompatDelegate mDelegate;
	private Context oContext ;
	private AdView adView;   
	private static final String LOGTAG = "NetworkListenerActivity";
	private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	String strMode = "";
	private String mTypeName = "Unknown";
	private String mSubtypeName = "Unknown";
	private boolean mAvailable = false;
	private RelativeLayout reAdview;
	/**
	 * "0" means ads are shown; any other value hides the ad container and skips every AdView call.
	 */
	private String strRemoveAds = "0";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
   	 super.onCreate(savedInstanceState);
   	
    // Any exception during setup, such as missing extras or a null quote list, is caught below and
    // reported only by a toast.
    try 
        {
        	setContentView(R.layout.quotelist);
        	     	         
        	oContext = this;
        	
			ActionBar bar = getDelegate().getSupportActionBar();
			bar.setDisplayHomeAsUpEnabled(true);	
			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));	
            // Mode is not used for display here; it is forwarded unchanged to QuoteMainActivity
            // when a quote is opened.
            strMode = (String) getIntent().getExtras().get("Mode");         
            arrQuotes = (ArrayList<Quotes>)getIntent().getSerializableExtra("QuoteData");
            
                strRemoveAds =  PreferenceManager.getDefaultSharedPreferences( getBaseContext()).getString("InAppRemovedAds", "0");
        		
            // adView is looked up only in this case, and the receiver uses it only under the same
            // test, so the two checks must change together.
            if(strRemoveAds.equals("0"))
			{
        			
			// Look up the AdView as a resource.
			adView = (AdView) this.findViewById(R.id.bannerAdView);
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
			// Network up and ads allowed: request a fresh banner and show its container. In every
			// other case the container is hidden.
			if (mAvailable) {
			if(strRemoveAds.equals("0"))
			{
			AdRequest adRequest;
			adRequest = new AdRequest.Builder().build();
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
          
            // our adapter instance
            
            ArrayList<String> strQuoteIDs = new ArrayList<String>();
			
			for( Quotes oQuotes : arrQuotes)
			{
					strQuoteIDs.add(String.valueOf(oQuotes.iQuotesID));
			}
			
			arrQuoteList = new String[strQuoteIDs.size()]; 
			// toArray fills the presized array, so arrQuoteList and arrQuotes have the same length
			// and order.
			arrQuoteList = strQuoteIDs.toArray(arrQuoteList);    
            // create a new ArrayAdapter
            MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_list_item_1, R.id.txtPsalmItemText, arrQuoteList);
             
            // set the adapter 
            setListAdapter(adapter);                            
                                            
                              String strFontFamilyName = "fonts/lucida.ttf";
                                
                                // FontType "1" to "4" selects one of four bundled font files; any
                                // other value keeps the Lucida default.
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

                // This styles the screen's static views only; list rows get their font in getView,
                // because the adapter builds them later.
                View mRootView = findViewById(android.R.id.content).getRootView();
                applyFontRecursively((ViewGroup) mRootView, tf);
        }
        catch(Exception e)
        { 
            Toast.makeText(getBaseContext(), "Error Showing Quote List.", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Walks the view tree depth first and sets the typeface only on views whose exact class is
     * TextView or Button, so subclasses fail the getClass() test and keep their font.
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
    
     // custom ArrayAdapter
    public class MyAdapter extends ArrayAdapter<String>
    {
        // constructor
        public MyAdapter(Context context, int resource, int textViewResourceId, String[] strings)
        {
            super(context, resource, textViewResourceId, strings);
        }
        
        /**
         * Scales to newHeight density-independent pixels, keeping the aspect ratio. At density 2
         * with newHeight 50, h is 100, and a 300x200 photo gets w = 100*300/200 = 150.
         */
        public Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

            final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

            int h= (int) (newHeight*densityMultiplier);
            int w= (int) (h * photo.getWidth()/((double) photo.getHeight()));

            photo= Bitmap.createScaledBitmap(photo, w, h, true);

            return photo;
        }
         
        // a new row view is inflated on every call
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
           LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             convertView = inflater.inflate(R.layout.quoteitem, parent, false);
                
                 TextView txtQuotes;
                try
                {
                 txtQuotes = (TextView)convertView.findViewById(R.id.txtPsalmItemText);
                 // The text comes from arrQuotes by position, not from the adapter's own string,
                 // which is only the quote ID.
                 txtQuotes.setText(arrQuotes.get(position).strQuoteText);
                
                Button btnExpand = (Button) convertView.findViewById(R.id.btnExpand);
				 // The stored position is how the click handler below finds which quote this row
				 // shows.
				 btnExpand.setTag(position);
                
                
                                String strFontFamilyName = "fonts/lucida.ttf";
                                
                                // Same FontType mapping as in onCreate, read again for each row.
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
                txtQuotes.setTypeface(tf);
                
                btnExpand.setTypeface(tf);
				btnExpand.setOnClickListener( 
            					new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							Intent quoteScreen = new Intent(QuoteList.this, QuoteMainActivity.class);
							// The tag is parsed back to the row index. Only Mode and QuoteData are
							// sent, so QuoteMainActivity falls back to the quote's iGeneralQuote
							// for its type.
							quoteScreen.putExtra("QuoteData", arrQuotes.get(Integer.parseInt(v.getTag().toString())));
							quoteScreen.putExtra("Mode", strMode );
							startActivity(quoteScreen);
							}
					});
                } 
                catch(Exception e)
                { 
                    // A failure while filling the row still returns the inflated view, possibly
                    // without text or font.
                    Toast.makeText(getBaseContext(), "Error Showing Quote List.", Toast.LENGTH_SHORT).show();
                }            
          
            return convertView;
        }
    }
    
    @Override
protected void onResume() {
super.onResume();
// There is no receiver when onCreate failed before making it.
if (mNetworkStateIntentReceiver == null) {
return;
}
// Register, unregister, register: the net result is one active registration, which onPause
// removes.
this.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
this.unregisterReceiver(mNetworkStateIntentReceiver);
this.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
}

@Override
protected void onPause() {
super.onPause();
// Guarded like onResume, since a failed onCreate leaves no receiver to remove.
if (mNetworkStateIntentReceiver != null) {
this.unregisterReceiver(mNetworkStateIntentReceiver);
}
}

/**
 * Created lazily with a null callback; it is used only to reach the support action bar.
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
	// The action bar's up arrow behaves like the back key.
	if (id == android.R.id.home){
			onBackPressed();
			return true;
			}
			return super.onOptionsItemSelected(item);
			}
    
    
}
