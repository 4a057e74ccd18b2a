/*
 * Fetches Bible readings from a web service and opens a screen to show them. The constructor
 * chooses the service method from the mode, builds the URL from the "DomainUrl" preference and
 * starts AsyncCallWS at once. On the worker thread, getReadings adds a date or favourites path to
 * the URL and parses the JSON array into ReadingType or Reading objects. Back on the UI thread,
 * onPostExecute dismisses the caller's progress dialog. It then opens ReadingMainActivity with the
 * first ReadingType or ReadingList with all readings, or shows a toast when nothing came back.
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

public class GetBibleReadingFromLive {
	
	private final String NAMESPACE = "http://tempuri.org/";
	
	private String URL = "";
	
	private String TAG = "PGGURU", strPsalmText = "";

    public String strMode="";
	private Integer iBookID = 0, iCategoryID = 0, iOccasionID = 0, iNumber=0;
	private String strReadingsandTypes = "";
	private String strMethod="", strSoapAction="";
    /**
     * Created only in "TodaysReading" mode and filled by getReadings.
     */
    ArrayList<ReadingType> arrReadingType;           
    /**
     * Created only in "GetNewReadingsbyFavourites" mode and filled by getReadings.
     */
    ArrayList<Reading> arrReadings;
    private boolean bUrlExistsMode=true;

    public ProgressDialog progressDialog1;
    
    private Activity _activity;
   

    SharedPreferences SPInApp;
    
    
   
    /**
     * Building the object starts the request, so the constructor must be called on the UI thread
     * where AsyncTask.execute is allowed. The caller keeps the progress dialog showing;
     * onPostExecute dismisses it on every path.
     */
    public GetBibleReadingFromLive(String strMod, String strAPITypesandIDs, Activity activity, ProgressDialog progressDialog) {

  	  	
    	strMode = strMod;
    	_activity = activity;
    	progressDialog1 = progressDialog;
    	
    	SPInApp = PreferenceManager.getDefaultSharedPreferences(_activity);
    	// Only the list for the matching mode is created; any other mode leaves strMethod empty,
    	// so the URL is just the domain prefix.
    	if(strMode=="TodaysReading")
	    {
			 arrReadingType = new ArrayList<ReadingType>();                
			 strMethod="GetNewTodaysReading";
			 strSoapAction="http://tempuri.org/GetNewTodaysReading";
	    }
		else 
		{									
			if(strMode=="GetNewReadingsbyFavourites")
		    {
				 arrReadings = new ArrayList<Reading>();					
				 strMethod="GetNewReadingsbyFavourites";
				 strSoapAction="http://tempuri.org/GetNewReadingsbyFavourites";
				 strReadingsandTypes=strAPITypesandIDs;
		    }
		}	
    	bUrlExistsMode=true;
		// The URL is the stored "DomainUrl" prefix plus the method name. getReadings then appends
		// the mode-specific path.
		URL = SPInApp.getString("DomainUrl", "")+strMethod;
 	  	
        //Create object for AsyncCallWS class
        AsyncCallWS task = new AsyncCallWS();
        //execute asynctask
        task.execute();  
    	
    }
      
    /**
     * Extends URL in place, so it relies on running once per instance, as the constructor
     * arranges.
     */
    public void getReadings()
    {
		if(strMethod == "GetNewTodaysReading")
		{
			Calendar c = Calendar.getInstance(); 
			// Calendar.MONTH counts from zero, hence the +1; on 5 March the path becomes "/5/3",
			// day before month.
			URL = URL + "/" + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(c.get(Calendar.MONTH)+1);
		}
		else
		{
			if(strMethod == "GetNewReadingsbyFavourites")
			{
				// strReadingsandTypes is the caller's strAPITypesandIDs, added unchanged as the
				// last path part.
				URL = URL + "/" +strReadingsandTypes;
			}
		}
        
        HttpClient httpClient = new DefaultHttpClient();
		// The connection timeout is in milliseconds, 320 seconds here.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 320000);
		try {
				
					HttpGet httpGet= new HttpGet(URL);
			        httpGet.setHeader("Accept", "application/json");
			        httpGet.setHeader("Content-Type", "application/json");
			        httpGet.setHeader("securetoken", SPInApp.getString("SecureToken", ""));
				  HttpResponse response=httpClient.execute(httpGet);
				  String resCode = "";
				  if(response!=null)
				  {
			        resCode= EntityUtils.toString(response.getEntity());
			        JSONArray mainJSONArray = new JSONArray(resCode);
			        

			        for (int i = 0; i < mainJSONArray.length(); i++) {
			        		JSONObject jsonObject = mainJSONArray.getJSONObject(i);
			        		if(strMode=="TodaysReading")
			    		    {
			        		// Today's reading objects need "BibleReadingID",
			        		// "strBibleReadingOldText" and "strBibleReadingNewText"; a missing key
			        		// ends the loop through the catch below.
			        		ReadingType io= new ReadingType(jsonObject.getInt("BibleReadingID"), jsonObject.getString("strBibleReadingOldText"), jsonObject.getString("strBibleReadingNewText"));
			        		arrReadingType.add(io);
			    		    }
			        		else 
			        		{									
			        			if(strMode=="GetNewReadingsbyFavourites")
			        		    {
			        					// Favourite readings need "BibleReadingID",
			        					// "strBibleReadingText" and "strReadingType".
			        					Reading io= new Reading(jsonObject.getInt("BibleReadingID"), jsonObject.getString("strBibleReadingText"), jsonObject.getString("strReadingType"));
			        					arrReadings.add(io);
					    		 }
			        		} 
			        	             
			        }
			  	  
				  }
				  
			}
			catch (Exception e) {
				   // Errors are printed and swallowed; items parsed before the error stay, and
				   // onPostExecute decides the outcome from the list sizes.
				   e.printStackTrace();
			   }
			httpClient.getConnectionManager().shutdown();
		
 		
    }
	
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
        		getReadings();  
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // Only the first ReadingType is passed on, even when the server returns more than one.
            if(strMode == "TodaysReading" && arrReadingType.size()>0)
	    	{	
            		progressDialog1.dismiss();
	    		Intent obj_Intent = new Intent(_activity, ReadingMainActivity.class);
				obj_Intent.putExtra("ReadingData", arrReadingType.get(0));
	    		obj_Intent.putExtra("Mode", strMode);	
	    		_activity.startActivity(obj_Intent);	    		
	    	}
	    	else
	    	{  		
		       	 if(strMode == "GetNewReadingsbyFavourites" && arrReadings.size()>0 )
			    	{	
		       		progressDialog1.dismiss();
		    		Intent obj_Intent1 = new Intent(_activity, ReadingList.class);
		    		// The whole favourites list goes to ReadingList under the same "ReadingData"
		    		// key used for today's reading.
		    		obj_Intent1.putExtra("ReadingData", arrReadings);
		    		obj_Intent1.putExtra("Mode", strMode);
		    		_activity.startActivity(obj_Intent1);
		    	}
		       	 else
		       	 {
		       		// Reached when the list is empty or the mode matched neither branch; the
		       		// dialog is still dismissed so the caller's screen does not stay blocked.
		       		progressDialog1.dismiss();	
		       		Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
		       		return;
		       	 }
	    	}
        }
        
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
   }	
}
