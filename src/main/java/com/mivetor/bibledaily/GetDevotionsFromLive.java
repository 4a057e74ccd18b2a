/*
 * Fetches today's devotional from a JSON web service and opens the screen that shows it. The
 * constructor fixes the service method, builds the base URL from the DomainUrl preference and
 * starts an AsyncTask. The task's background step calls getDevotions, which appends the date,
 * sends a GET request and fills arrDevotionals. Its UI-thread step dismisses the caller's progress
 * dialog and then either opens DevotionalMainActivity or shows a toast.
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

public class GetDevotionsFromLive {

	// soap properties
	private final String NAMESPACE = "http://tempuri.org/";
	private String URL = "http://service.example/WebService/AppsService.asmx";
	private String TAG = "PGGURU";
	private String strPsalmText = "";
	public String strMode = "";

	private String  strMethod = "", strSoapAction="";
	private boolean bUrlExistsMode = true;
	/**
	 * Written on the worker thread by getDevotions and read only after it returns, in
	 * onPostExecute.
	 */
	ArrayList<Devotional> arrDevotionals	= new ArrayList<Devotional>();
	private Activity _activity;
	SharedPreferences SPInApp;
	
	/**
	 * Both branches of onPostExecute dismiss this dialog, so it must not be null.
	 */
	public ProgressDialog progressDialog1;
	
	public GetDevotionsFromLive(Activity a, ProgressDialog pDialog1)
	{
		
		_activity = a;
		progressDialog1 = pDialog1;
		
		strMethod = "GetNewTodaysDevotional";	
		strSoapAction = "http://tempuri.org/GetNewTodaysDevotional";

			bUrlExistsMode = true;
			SPInApp = PreferenceManager.getDefaultSharedPreferences(_activity);
			
			URL = SPInApp.getString("DomainUrl", "");
			// The method name is joined with no separator, so DomainUrl must already end with one.
			URL = URL + strMethod;
		
		// Creating the object starts the request at once.
		new AsyncCallWS().execute();
	}		

	public void getDevotions() {
    	
        // get todays devotional
		if (strMethod == "GetNewTodaysDevotional")
		{
			Calendar cal = Calendar.getInstance();
			
	        // Calendar.MONTH starts at 0, hence the +1; on 25 December this adds /25/12, using the
	        // device's local date.
	        URL = URL + "/" + String.valueOf(cal.get(Calendar.DATE)) + "/"
	        		+ String.valueOf(cal.get(Calendar.MONTH)+1);
		}
		
		
		
		// Instantiate Http Client	
		HttpClient client = new DefaultHttpClient();
		// In milliseconds, so 320 seconds, and it limits only the time spent connecting.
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
        	
        	 // Anything other than a JSON array, or a missing field in any element, throws into
        	 // the catch below.
        	 JSONArray json = new JSONArray(strData);
       		 
       		 for (int i = 0; i < json.length(); i++) 
       			{
       				JSONObject e = json.getJSONObject(i);       
       				
       				Devotional deve = new Devotional(
       						e.getInt("iDevotionalID"),
       						e.getString("strDevotionalMorningReadingTitle"),
       						e.getString("strDevotionalMorningReading"),
       						e.getString("strDevotionalMorningText"),
       						e.getString("strDevotionalEveningReadingTitle"),
       						e.getString("strDevotionalEveningReading"),
       						e.getString("strDevotionalEveningText")       						
       						);
       				// Entries added before a parse failure are kept, so a partly bad response
       				// still reaches the success branch.
       				arrDevotionals.add(deve);
       			}
            
            	
   	    	 }
		}
		catch(Exception e) {
			 // Failures are only logged; onPostExecute sees them as an empty list and shows the
			 // toast.
			 e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
	}
	
	
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
	    @Override
	    protected Void doInBackground(String... params) {
	    	getDevotions();
	        return null;
	    }
	
	
	    @Override
	    protected void onPostExecute(Void result) {
	    	
	    		if (arrDevotionals.size() > 0)
	    		{
	    			
	    			progressDialog1.dismiss();
	    			
	    		Intent intent = new Intent(_activity, DevotionalMainActivity.class);
            	// Only the first devotional is passed on, even when the array holds more.
            	intent.putExtra("DevotionalData", arrDevotionals.get(0));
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
	
	    @Override
	    protected void onPreExecute() {}
	
	
	    @Override
	    protected void onProgressUpdate(Void... values) {}
	}
}
