/*
 * Fetches psalms from a JSON web service, by one of seven query modes, and opens the screen that
 * shows them. The constructor maps the mode to a service method and stores the criteria text,
 * either as a parsed number or unchanged. It then builds the base URL from the DomainUrl
 * preference and starts an AsyncTask. Its background step calls getPsalms, which appends the
 * criteria, sends a GET request and fills arrPsalms. Its UI-thread step dismisses the caller's
 * progress dialog and then opens the single-psalm screen, opens the list screen or shows a toast.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPsalmsFromLive {

	// soap properties
	private final String NAMESPACE = "http://tempuri.org/";
	private String URL = "http://service.example/WebService/AppsService.asmx";
	private String TAG = "PGGURU";
	private String strPsalmText = "";
	public String strMode = "";
	/**
	 * Each of these criteria fields is set only in its own mode and appended to the URL only for
	 * the matching method; the rest stay at their defaults.
	 */
	private Integer iBookID = 0;
	private Integer iCategoryID = 0;
	private Integer iOccasionID = 0;
	private Integer iNumber = 0;
	private String strPsalmCriteriaText = "";
	private String strPsalmFavourites = "";
	
	private String strMethod = "", strSoapAction="";
	private boolean bUrlExistsMode = true;
	/**
	 * Filled on the worker thread by getPsalms, then read in onPostExecute on the UI thread.
	 */
	ArrayList<Psalms> arrPsalms	= new ArrayList<Psalms>();
	private Activity _activity;
	SharedPreferences SPInApp;
	
	/**
	 * Every branch of onPostExecute dismisses this dialog, so the caller must pass one.
	 */
	public ProgressDialog progressDialog1;
	
	public GetPsalmsFromLive(String _strMode, String strCriteriaText, Activity a, ProgressDialog pDialog1)
	{
		this.strMode = _strMode;
		_activity = a;
		progressDialog1 = pDialog1;
		SPInApp = PreferenceManager.getDefaultSharedPreferences(_activity);
		
		// An unmatched mode leaves strMethod empty, so the URL is the bare DomainUrl value with no
		// path parameter.
		if (strMode == "TodaysPsalm")
		{
			strMethod = "GetNewTodaysPsalm";	
			strSoapAction = "http://tempuri.org/GetNewTodaysPsalm";	
			
		}
		else if (strMode == "PsalmsfromBook")
		{
			strMethod = "GetNewPsalmsfromBook";
			strSoapAction = "http://tempuri.org/GetNewPsalmsfromBook";
			// Integer.parseInt throws NumberFormatException for non-numeric text, here in the
			// constructor, before any task is started.
			iBookID = Integer.parseInt(strCriteriaText);
		}
		else if (strMode == "PsalmsfromCategory")
		{
			strMethod = "GetNewPsalmsfromCategory";	
			strSoapAction = "http://tempuri.org/GetNewPsalmsfromCategory";	
			iCategoryID = Integer.parseInt(strCriteriaText);
		}
		else if (strMode == "PsalmsfromSpecialOccasion")
		{
			strMethod = "GetNewPsalmsfromSpecialOccasion";	
			strSoapAction = "http://tempuri.org/GetNewPsalmsfromSpecialOccasion";	
			iOccasionID = Integer.parseInt(strCriteriaText);
		}
		else if (strMode == "GetPsalmsbyNumber")
		{
			strMethod = "GetNewPsalmsbyNumber";	
			strSoapAction = "http://tempuri.org/GetNewPsalmsbyNumber";	
			iNumber = Integer.parseInt(strCriteriaText);
		}
		else if (strMode == "GetPsalmsbySpeech")
		{
			strMethod = "GetNewPsalmsbySpeech";	
			strSoapAction = "http://tempuri.org/GetNewPsalmsbySpeech";	
			// The speech text is stored unparsed and later appended to the URL unchanged.
			strPsalmCriteriaText = strCriteriaText;
		}
		else if (strMode == "GetPsalmsbyFavourites")
		{
			strMethod = "GetNewPsalmsbyFavourites";	
			strSoapAction = "http://tempuri.org/GetNewPsalmsbyFavourites";	
			strPsalmFavourites = strCriteriaText;
		}

			bUrlExistsMode = true;
			URL = SPInApp.getString("DomainUrl", "");
			// No separator is added, so DomainUrl must already end with one.
			URL = URL + strMethod;
		
		// Creating the object is what starts the request.
		new AsyncCallWS().execute();
	}		

	/**
	 * This method changes the URL field in place, so it runs once per instance, from the task the
	 * constructor starts.
	 */
	public void getPsalms() {
    	
        // get todays psalm
		if (strMethod == "GetNewTodaysPsalm")
		{
			Calendar cal = Calendar.getInstance();
			
	        // Calendar.MONTH is zero-based, hence the +1; on 7 March this adds /7/3, day before
	        // month.
	        URL = URL + "/" + String.valueOf(cal.get(Calendar.DATE)) + "/"
	        		+ String.valueOf(cal.get(Calendar.MONTH)+1);
		}
		// psalms from book
		else if (strMethod == "GetNewPsalmsfromBook")
		{
			// The integer is turned into text by string concatenation, so a book ID of 12 gives
			// /12.
			URL = URL + "/" + iBookID;
		}
		// psalms from category
		else if (strMethod == "GetNewPsalmsfromCategory")
		{
			URL = URL + "/" + iCategoryID;
		}
		// psalms from special occasion
		else if (strMethod == "GetNewPsalmsfromSpecialOccasion")
		{
			URL = URL + "/" + iOccasionID;
		}
		// psalms by number
		else if (strMethod == "GetNewPsalmsbyNumber")
		{
			URL = URL + "/" + iNumber;
		}
		// psalms by speech
		else if (strMethod == "GetNewPsalmsbySpeech")
		{
			// The speech text is appended as is, so the caller must give text that fits a URL
			// path.
			URL = URL + "/" + strPsalmCriteriaText;
		}
		// psalms by favourites
		else if (strMethod == "GetNewPsalmsbyFavourites")
		{
			URL = URL + "/" + strPsalmFavourites;
		}
    	
		
		
		
		// Instantiate Http Client	
		HttpClient client = new DefaultHttpClient();
		// The value is in milliseconds, that is 320 seconds, and applies only to connecting.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),320000);
			
		HttpResponse response = null;
		try {
			HttpGet httpGet = new HttpGet(URL);
			httpGet.setHeader("Accept", "application/json");
	    	httpGet.setHeader("Content-Type","application/json");
	    	httpGet.setHeader("securetoken",SPInApp.getString("SecureToken", ""));
			
	    	response = client.execute(httpGet);	         
	    	if (response != null) {
   	    	 String strData = EntityUtils.toString(response.getEntity());
        	
        	 // The body must be a JSON array; any other body, a missing field or a network failure
        	 // throws into the catch below.
        	 JSONArray json = new JSONArray(strData);
       		 
       		 for (int i = 0; i < json.length(); i++) 
       			{
       				JSONObject e = json.getJSONObject(i);       
       				
       				Psalms psa = new Psalms(
       						e.getInt("iPsalmNumber"), 
       						e.getString("strPsalmText"),
       						e.getString("strVERSES")
       						);
       				// Psalms parsed before a failure remain in the list, so onPostExecute can
       				// still take the success path.
       				arrPsalms.add(psa);
       			}
            	
   	    	 }
		}
		catch(Exception e) {
			 // Errors are only logged; onPostExecute sees them as an empty list and shows the
			 // toast.
			 e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
	}
	
	
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
	    @Override
	    protected Void doInBackground(String... params) {
	        getPsalms();
	        return null;
	    }
	
	
	    @Override
	    protected void onPostExecute(Void result) {
            // Today's psalm passes only the first element on; every other mode goes to the list
            // screen.
            if (strMode == "TodaysPsalm" && arrPsalms.size() > 0)
            {
            	progressDialog1.dismiss();
            	    					    		
	    		Intent intent = new Intent(_activity, PsalmMainActivity.class);
            	intent.putExtra("PsalmData", arrPsalms.get(0));
            	intent.putExtra("Mode", strMode);
            	_activity.startActivity(intent);
            }
            else
            {
            	// Also reached by TodaysPsalm when the list is empty, which then falls through to
            	// the toast.
            	if (arrPsalms.size() > 0)
            	{
            	
            		progressDialog1.dismiss();	    					    		
            		// The whole list and the mode string go to PsalmList.
            		Intent intent = new Intent(_activity, PsalmList.class);
            		intent.putExtra("PsalmData", arrPsalms);
            		intent.putExtra("Mode", strMode);
            		_activity.startActivity(intent);
            	}
            	else
            	{
            		progressDialog1.dismiss();
            		
        			// show empty msg
    	    		Toast.makeText(_activity.getBaseContext(), 
    	                    "No Response from server. Please try again later." , Toast.LENGTH_SHORT).show();
            	}
            }
        }
	
	    @Override
	    protected void onPreExecute() {}
	
	
	    @Override
	    protected void onProgressUpdate(Void... values) {}
	}
}
