/*
 * Shows a grid of image paths fetched from a web service for the "Type" named in the launching
 * intent. onCreate sizes the grid, reads the domain URL, ad-removal flag and font choice from
 * default preferences, applies the font to the window's view tree, and builds a connectivity
 * receiver. onResume registers that receiver and onPause unregisters it. When a broadcast reports
 * a network and no paths are loaded yet, the receiver shows a progress dialog and starts
 * AsyncCallWS. That task runs getImageUrls off the UI thread to fill arrImagePaths, then binds
 * gallerygridviewappadapter to the grid. Losing the network empties the grid and shows an alert.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivetor.bibledaily.helper.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryMainActivity extends Activity {
	private Utils utils;
	/**
	 * Not read or written by any of the methods shown here; the grid is fed from arrImagePaths.
	 */
	private ArrayList<Integer> imagePaths = new ArrayList<Integer>();	
	private gallerygridviewappadapter adapter;
	private GridView gridView;
	private int columnWidth;
	/**
	 * Set from the most recent connectivity broadcast; only mAvailable decides what the receiver
	 * does.
	 */
	private static final String LOGTAG    = "NetworkListenerActivity";
	private IntentFilter mNetworkStateChangedFilter;
	private BroadcastReceiver mNetworkStateIntentReceiver;
	private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    public static SQLiteDatabase db;
    public String strType="";
    private ProgressDialog progressDialog;
	/**
	 * Written by getImageUrls on the background thread and read in onPostExecute; an empty list is
	 * what lets a connectivity broadcast start a new fetch.
	 */
	ArrayList<String> arrImagePaths;
	ArrayList<Integer> arrImageFavourites;
	private boolean bUrlExistsMode=true;
	private final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Replaced in onCreate by the "DomainUrl" preference plus METHOD_NAME; getImageUrls then
	 * appends "/" and the type.
	 */
	private String URL = "http://apps.example/WebService/AppsService.asmx";
    private final String SOAP_ACTION = "http://tempuri.org/GetWallpaperData";
    private final String METHOD_NAME = "GetWallpaperData";
    private String TAG = "PGGURU";
    AlertDialog.Builder builder;
    AlertDialog alert;
    SharedPreferences SPInApp;
    private AppCompatDelegate mDelegate;
    
    private AdView adView;
    private RelativeLayout reAdview;
    /**
     * "0" means ads are shown; adView is only looked up in that case, so the receiver checks the
     * same flag before using it.
     */
    private String strRemoveAds="0";

@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryactivity_main);
		
	
        
		gridView = (GridView) findViewById(R.id.grid_view);

		// The launching intent must carry extras with a "Type" value, or this line fails before
		// the screen is built.
		strType = (String) getIntent().getExtras().get("Type");
		arrImagePaths = new ArrayList<String>();
        arrImageFavourites = new ArrayList<Integer>();
        
        // The delegate supplies the AppCompat action bar to this plain Activity; its up arrow is
        // handled in onOptionsItemSelected.
        ActionBar actionBar = getDelegate().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")) );
		utils = new Utils(this);
		
		bUrlExistsMode=true;
		SPInApp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// If DomainUrl is stored as "X/", URL becomes "X/GetWallpaperData"; with no stored value
		// it is just the method name.
		URL = SPInApp.getString("DomainUrl", "")+METHOD_NAME;			
	    
	    // Initilizing Grid View
        InitilizeGridLayout();
        
        strRemoveAds = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("InAppRemovedAds", "0");
        if(strRemoveAds.equals("0"))
        {
        	adView = (AdView) this.findViewById(R.id.bannerAdView);
        }
        reAdview = (RelativeLayout) this.findViewById(R.id.reAdview);

        mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);        
		
		mNetworkStateIntentReceiver = new BroadcastReceiver() {
        	
            @Override
            public void onReceive(Context context, Intent intent) {
            		String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The network details come from the broadcast's extra, not from a fresh query
                    // of the connectivity service.
                    NetworkInfo  info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    mTypeName = info.getTypeName();
                    mSubtypeName = info.getSubtypeName();
                    mAvailable = info.isAvailable();
                    
                    if(mAvailable)
                    {
                    		if(strRemoveAds.equals("0"))
                        {
                    			// Initiate a generic request to load it with an ad.
        		        		AdRequest adRequest = new AdRequest.Builder()
        		          .build();
        		    			adView.loadAd(adRequest);
        		    			reAdview.setVisibility(View.VISIBLE);
                        }
                    		else
                    		{
                    			reAdview.setVisibility(View.GONE);
                    		}

                    		 // A fetch starts only while nothing is loaded, so later reconnect
                    		 // broadcasts after a successful load leave the grid as it is.
                    		 if (arrImagePaths.size()==0)
                     		{
                         	  progressDialog = ProgressDialog.show(gridView.getContext(), "Please Wait...",
                         			  "Loading Images", true);
                         	// Starts from a new list, so paths from this fetch are not added to
                         	// any earlier list.
                         	arrImagePaths = new ArrayList<String>();
                         	
                         	AsyncCallWS task = new AsyncCallWS();
                    	    task.execute();	   
                     } 
                    }
                    else {
                    	reAdview.setVisibility(View.GONE);
                    	 // Clearing the list and binding an empty adapter blanks the grid and also
                    	 // makes the next "available" broadcast fetch again.
                    	 arrImagePaths = new ArrayList<String>();
                    	 adapter = new gallerygridviewappadapter(GalleryMainActivity.this, arrImagePaths,GalleryMainActivity.this);
          				gridView.setAdapter(adapter); 
          			// The dialog cannot be cancelled by back or outside taps; only its Ok button
          			// closes it.
          			builder = new AlertDialog.Builder(GalleryMainActivity.this);
          			   	builder.setCancelable(false);
      		        	builder.setPositiveButton("Ok",
      		                      new DialogInterface.OnClickListener() {
      		                    	  @Override
      		                    	  public void onClick(DialogInterface arg0, int arg1) {
      		                    		  alert.dismiss();   		           
      		                    	  }
      		                      });
      		        	builder.setMessage("No network found.");
      		        	alert = builder.create();
      		        	alert.show();
                    }
                }
            }
        };

        
		SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Font codes "1" to "4" select an asset font; any other value falls back to lucida, the
		// same as "1".
		String strFontType = mPreference.getString("FontType", "1");

        Typeface tf;
		if(strFontType.equals("1"))
		{
			tf = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
		}
		else
		{
			if(strFontType.equals("2"))
			{
				tf = Typeface.createFromAsset(getAssets(), "fonts/timesroman.ttf");
			}
			else
			{
				if(strFontType.equals("3"))
				{
					tf = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
				}
				else
				{
					if(strFontType.equals("4"))
					{
						tf = Typeface.createFromAsset(getAssets(), "fonts/mono.ttf");
					}
					else
					{
						tf = Typeface.createFromAsset(getAssets(), "fonts/lucida.ttf");
					}
				}	
			}	
		}
		// getRootView climbs to the window's top view, so the font reaches every TextView and
		// Button in the window, not only this layout.
		final ViewGroup parent = (ViewGroup) findViewById(android.R.id.content).getRootView();	
			applyFontRecursively(parent, tf);
	}
	
	// Sets the typeface on every plain TextView and Button below the given group
	void applyFontRecursively(ViewGroup _v, Typeface _tf) {
		  for (int i = 0; i < _v.getChildCount(); i++) {
		    View v = _v.getChildAt(i);

		    // Groups are walked before any type test, so nested layouts of any depth are covered.
		    if (v instanceof ViewGroup)
		    	  applyFontRecursively((ViewGroup) v, _tf);
		    else
		    {
		    	if(v==null)
		    		  continue;
                    // The exact class is compared, so subclasses such as EditText or AppCompat
                    // widget classes keep their own font.
                    if(v.getClass() == TextView.class)
                    {
                	  TextView textView = (TextView)v;
		    	    textView.setTypeface(_tf);
                    }
                    else
                    {
                    	// Button extends TextView, but the exact-class test above misses it, so it
                    	// needs its own branch.
                    	if(v.getClass() == Button.class)
                    	{
                    		Button btn = (Button)v;
    			    	    btn.setTypeface(_tf);
                    	}
                    	
                    }			    	
		    }
		  }
		}
    /**
     * Returns true when any reported network named WIFI or MOBILE (case ignored) is connected;
     * other types such as ethernet do not count.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
        		if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
	private void InitilizeGridLayout() {
		Resources r = getResources();
		// 6 dp converted to pixels, used for the column width and the grid spacing; at density 3
		// it is 18 px.
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				6.0F, r.getDisplayMetrics());

		// Sized for three columns with four gaps: a 1080 px screen at 18 px padding gives (1080 -
		// 72) / 3 = 336 px.
		columnWidth = (int) ((utils.getScreenWidth() - (4 * padding)) / 3);
		float densityDpi = r.getDisplayMetrics().density * 100;
		// The column count is worked out separately from columnWidth: width in px / (density ×
		// 100), then halved. At 1080 px and density 3 that is 3 / 2 = 1, which is raised to 2; at
		// 1280 px and density 1 it is 12 / 2 = 6.
		int nCol = (int)(getWindowManager().getDefaultDisplay().getWidth() / densityDpi);
		nCol = nCol / 2;
		if(nCol==1 || nCol==0)
			nCol =2;
		gridView.setNumColumns(nCol);
		

		gridView.setColumnWidth(columnWidth);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
		gridView.setFastScrollEnabled(true);
	}
	/**
	 * Runs on the AsyncCallWS worker thread and appends to arrImagePaths. Any failure (network,
	 * HTTP body, JSON parse, missing key) is printed and swallowed, and paths added before it stay
	 * in the list.
	 */
	public void getImageUrls(){
		
		HttpClient httpClient = new DefaultHttpClient();
		// The connection timeout is in milliseconds, so 320000 allows 320 seconds to connect.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 320000);
		try {
				
			    // Spaces are stripped from the type, so "Good Morning" requests URL +
			    // "/GoodMorning".
			    HttpGet httpGet= new HttpGet(URL+"/"+strType.replace(" ", ""));
		        httpGet.setHeader("Accept", "application/json");
		        httpGet.setHeader("Content-Type", "application/json");
		        // The token saved as "SecureToken" is sent with every request; when none is saved
		        // the header is empty.
		        httpGet.setHeader("securetoken", SPInApp.getString("SecureToken", ""));
			  HttpResponse response=httpClient.execute(httpGet);
			  String resCode = "";
			  if(response!=null)
			  {
		        resCode= EntityUtils.toString(response.getEntity());
		        // The body must be a JSON array of objects, each with a "strPath" string; the
		        // paths keep the server's order.
		        JSONArray mainJSONArray = new JSONArray(resCode);
		        
		        for (int i = 0; i < mainJSONArray.length(); i++) {
			   		JSONObject jsonObject = mainJSONArray.getJSONObject(i);
			   		arrImagePaths.add(jsonObject.getString("strPath"));
		        }
		  	  
			  }
			  
		}
		catch (Exception e) {
			   e.printStackTrace();
		   }
		// Runs after both success and a caught exception, releasing the client's connections.
		httpClient.getConnectionManager().shutdown();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
		unregisterReceiver(mNetworkStateIntentReceiver);
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNetworkStateIntentReceiver);
	}
	
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action-bar up arrow behaves like the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
       	 getImageUrls();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
	       	     // An empty list means the request failed or the server returned nothing; either
	       	     // way only a toast is shown and the grid is not rebound.
	       	     if(arrImagePaths.size()==0)
	       	     {
	       	    	 Toast.makeText(getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
	       	    	 progressDialog.dismiss();
	       	    	 return;
	       	     }	       	     
	       	     else
	       	     {	       	    	 	       	    	
	       	    	 progressDialog.dismiss();	       	    		       	    
	       	    	 // The adapter is given the same list that getImageUrls filled.
	       	    	 adapter = new gallerygridviewappadapter(GalleryMainActivity.this, arrImagePaths,GalleryMainActivity.this);
	       	    	 gridView.setAdapter(adapter); 
	       	     }
            } catch (Exception e) {
            		Toast.makeText(getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
            		e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog.dismiss();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
   }
}
