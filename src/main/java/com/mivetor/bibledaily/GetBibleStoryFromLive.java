/*
 * Fetches Bible stories from a JSON web service and opens the screen that shows them. The
 * constructor picks a service method from the mode, builds the base URL from the DomainUrl
 * preference and then starts an AsyncTask. Its background step calls getStories, which finishes
 * the URL, sends a GET request and fills arrStories. Its UI-thread step dismisses the caller's
 * progress dialog and then starts StoryMainActivity, starts StoryList or shows a toast.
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

public class GetBibleStoryFromLive {
	
	// soap properties
	private final String NAMESPACE = "http://tempuri.org/";
	private String URL = "http://service.example/WebService/AppsService.asmx";
	private String TAG = "PGGURU";
	private String strPsalmText = "";
	public String strMode = "";
	private String strStories = "";
	private String strMethod = "", strSoapAction="";
	private boolean bUrlExistsMode = true;
	/**
	 * Filled on the worker thread by getStories and read only afterwards, in onPostExecute on the
	 * UI thread.
	 */
	ArrayList<Story> arrStories	= new ArrayList<Story>();
	private Activity _activity;
	SharedPreferences SPInApp;
	
	/**
	 * Dismissed in every branch of onPostExecute, so the caller must pass a non-null dialog.
	 */
	public ProgressDialog progressDialog1;
	
	public GetBibleStoryFromLive(String _strMode, String strCriteriaText, Activity a, ProgressDialog pDialog1)
	{
		this.strMode = _strMode;
		_activity = a;
		progressDialog1 = pDialog1;
		SPInApp = PreferenceManager.getDefaultSharedPreferences(_activity);
		
		// Any other mode leaves strMethod empty, so the URL is just the DomainUrl value and
		// getStories adds no path parameter.
		if (strMode == "TodaysStory")
		{
			strMethod = "GetNewTodaysStory";	
			strSoapAction = "http://tempuri.org/GetNewTodaysStory";	
			
		}
		else if (strMode == "GetNewStoriesbyFavourites")
		{
			strMethod = "GetNewStoriesbyFavourites";	
			strSoapAction = "http://tempuri.org/GetNewStoriesbyFavourites";	
			strStories = strCriteriaText;
		}

			bUrlExistsMode = true;
			URL = SPInApp.getString("DomainUrl", "");
			// The method name is appended with no separator, so DomainUrl must already end with
			// one.
			URL = URL + strMethod;
		
		// Constructing the object is what sends the request; callers need nothing else.
		new AsyncCallWS().execute();
	}		

	/**
	 * It appends to the URL field in place, so it runs once per instance, from the task the
	 * constructor starts.
	 */
	public void getStories() {
    	
        // get todays story
		if (strMethod == "GetNewTodaysStory")
		{
			Calendar cal = Calendar.getInstance();
			
	        // Calendar.MONTH counts from 0, hence the +1; on 7 March this appends /7/3, day first,
	        // then month, in the device's time zone.
	        URL = URL + "/" + String.valueOf(cal.get(Calendar.DATE)) + "/"
	        		+ String.valueOf(cal.get(Calendar.MONTH)+1);
		}
		else if (strMethod == "GetNewStoriesbyFavourites")
		{
			// The favourites text is appended unchanged, so the caller must pass it in a form that
			// fits a URL path.
			URL = URL + "/" + strStories;
			
		}
    	
		
		
		
		// Instantiate Http Client	
		HttpClient client = new DefaultHttpClient();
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
        	
        	 // The body must be a JSON array; any other body, a missing field or a network error
        	 // throws and lands in the catch below.
        	 JSONArray json = new JSONArray(strData);
       		 
       		 for (int i = 0; i < json.length(); i++) 
       			{
       				JSONObject e = json.getJSONObject(i);       
       				
       				Story stor = new Story(
       						e.getInt("BibleStoryID"),
       						e.getString("strBookName"),
       						e.getString("strTitle"),
       						e.getString("strStoryText"),
       						e.getString("strBibleStoryImage")
       						);
       				// Stories parsed before a failure stay in the list, so a partly bad response
       				// can still count as success in onPostExecute.
       				arrStories.add(stor);
       			}
            	
   	    	 }
		}
		catch(Exception e) {
			 // Errors are only logged; an empty arrStories is how onPostExecute learns of them.
			 e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
	}
	
	
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
	    @Override
	    protected Void doInBackground(String... params) {
	        getStories();
	        return null;
	    }
	
	
	    @Override
	    protected void onPostExecute(Void result) {
	    	// Today's story passes only the first element to the next screen, even when the
	    	// service returns more.
	    	if (strMode == "TodaysStory" && arrStories.size() > 0)
            {
	    		progressDialog1.dismiss();	    					    		
	    		Intent intent = new Intent(_activity, StoryMainActivity.class);
            	intent.putExtra("StoryData", arrStories.get(0));
            	intent.putExtra("Mode", strMode);
            	_activity.startActivity(intent);
            }
            else if (strMode == "GetNewStoriesbyFavourites" && arrStories.size() > 0)
            {
            	progressDialog1.dismiss();	    					    		
	    		Intent intent = new Intent(_activity, StoryList.class);
            	intent.putExtra("StoryData", arrStories);
            	intent.putExtra("Mode", strMode);
            	_activity.startActivity(intent);
            }
            else
            {
            	// Reached for an empty list and also for any unmatched mode, which therefore
            	// always ends in the toast.
            	progressDialog1.dismiss();
            	
    			// show empty msg
	    		Toast.makeText(_activity.getBaseContext(), 
	                    "No Response from server. Please try again later." , Toast.LENGTH_SHORT).show();
            }	    	
        }
	
	    @Override
	    protected void onPreExecute() {}
	
	
	    @Override
	    protected void onProgressUpdate(Void... values) {}
	}
	
		
}
