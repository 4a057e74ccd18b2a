/*
 * Fetches Bible quotes as JSON from a web service in the background and then shows them. The
 * constructor maps the mode to a service method name, builds the base URL from the stored
 * "DomainUrl" preference and starts the AsyncTask straight away. On a worker thread, getQuotes
 * adds the mode's path segments, sends a GET with the stored token and fills arrQuotes. Back on
 * the UI thread, onPostExecute dismisses the progress dialog. It then either shows the first quote
 * in the given TextView and button, or opens the list screen with every quote; if the list is
 * empty it shows a toast.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

public class GetQuotesFromLive {
    private final String NAMESPACE = "http://tempuri.org/";
    private String URL = "http://service.example/WebService/AppsService.asmx";
    private String TAG = "PGGURU";

    private String strMethod = "";
    private String strSoapAction = "";
    private String strPsalmText = "";
    public String strMode = "";
    private boolean bUrlExistsMode = true;
    public ProgressDialog progressDialog1 ;
    private Integer iBookID= 0;
    private Integer iCategoryID= 0;
    private Integer iOccasionID= 0;
    private Integer iNumber= 0;
    private String strQuoteCriteriaText = "";
    private String strQuoteNumbers = "";
    private String strQuoteCategoryNumbers = "";
    private Activity _activity;
    /**
     * Filled on the worker thread and read on the UI thread after the task finishes. It is never
     * cleared, so it only holds the results of this instance's one request.
     */
    ArrayList<Quotes> arrQuotes = new ArrayList<>();
    SharedPreferences SPInApp ;
    public Button fab1 ;
    public TextView oTextView1 ;
    /**
     * ModeData carries the category ID, the search text or the favourite quote numbers, depending
     * on the mode; ModeData2 is used only for favourites. The progress dialog must not be null,
     * because it is dismissed in every outcome.
     */
    public GetQuotesFromLive(String Mode, String ModeData,String ModeData2, Activity activity, ProgressDialog progressDialog,Button fab,TextView oTextView) {
        strMode = Mode;
        _activity = activity;
        progressDialog1 = progressDialog;
        fab1 = fab;
        oTextView1 = oTextView;
        SPInApp = PreferenceManager.getDefaultSharedPreferences(_activity);
        // Each mode picks the method name that ends the URL. An unmatched mode leaves strMethod
        // empty, so the GET goes to the bare DomainUrl with no path segments.
        if (this.strMode == "TodaysQuote" || this.strMode == "TodaysQuoteNew") {
            strMethod = "GetNewTodaysQuote";
            strSoapAction = "http://tempuri.org/" + strMethod;
        } else if (this.strMode == "QuotesfromCategory") {
            strMethod = "GetNewQuotesfromCategory";
            strSoapAction = "http://tempuri.org/"+ strMethod;
            // Parsed here on the calling thread, so a non-numeric ModeData throws before any
            // request is started.
            iCategoryID = Integer.parseInt(ModeData);
        } else if (this.strMode == "GetNewQuotesbySpeech") {
            strMethod = "GetNewQuotesbySpeech";
            strSoapAction = "http://tempuri.org/"+ strMethod;
            strQuoteCriteriaText = ModeData;
        } else if (this.strMode == "GetQuotesbyFavourites") {
            strMethod = "GetNewQuotesbyFavourites";
           strQuoteNumbers=ModeData;
            strQuoteCategoryNumbers=ModeData2;
            strSoapAction = "http://tempuri.org/"+ strMethod;
        }

        bUrlExistsMode = true;
        // With no stored "DomainUrl", the URL is just the method name, for example
        // "GetNewQuotesfromCategory".
        URL = SPInApp.getString("DomainUrl","") + strMethod;

        // Started last so that every field the background work reads is already set. The
        // constructor returns before any quotes arrive.
        new AsyncCallWS().execute();
    }




    /**
     * Returns null until the background request has added at least one quote.
     */
    public Quotes GetTodaysQuote() {
        Quotes quote=null;

        if (arrQuotes.size() > 0)
        {
            quote = arrQuotes.get(0);
        }


        return quote;
    }

    /**
     * Appends to the URL field in place, so it expects to run once per instance.
     */
    public void getQuotes() {

        JSONObject jsonObject = new JSONObject();

        // Append the method-specific path parameters to the service URL
        if (strMethod == "GetNewTodaysQuote" )
        {
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the +1: on 5 March the URL gains "/5/3".
            URL = URL + "/" + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(c.get(Calendar.MONTH) + 1);
       }
        else if (strMethod == "GetNewQuotesfromCategory")
        {
            URL = URL + "/" + iCategoryID ;
        }
        else if (strMethod == "GetNewQuotesbySpeech")
        {
            // The criteria text is appended exactly as given, as a single path segment.
            URL = URL + "/" + strQuoteCriteriaText ;
        }
        else if (strMethod == "GetNewQuotesbyFavourites")
        {
            // Both lists become consecutive path segments, for example "/12,40/3,7" for the inputs
            // "12,40" and "3,7".
            URL = URL + "/" + strQuoteNumbers +"/" + strQuoteCategoryNumbers ;
        }
        HttpClient httpClient = new DefaultHttpClient();
        // 320000 ms is a 320-second limit on opening the connection only.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 320000);
        try {

            HttpGet request = new HttpGet(URL);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json");
            // An empty token is sent when none is stored.
            request.setHeader("securetoken", SPInApp.getString("SecureToken",""));
            HttpResponse response = httpClient.execute(request);
           if (response != null) {
                String result = EntityUtils.toString(response.getEntity());
                // The body must be a JSON array. Anything else throws, is caught below, and leaves
                // the list empty, which leads to the toast.
                JSONArray jsonarray = new JSONArray(result);

                for (int i = 0; i < jsonarray.length(); i++) {
                   jsonObject = jsonarray.getJSONObject(i);
                    Quotes oNewQuote;
                    // Category and speech results take their ID from "iQuotesCategoryID"; the
                    // other modes use "iQuotesID".
                    if (strMethod == "GetNewQuotesfromCategory" || strMethod == "GetNewQuotesbySpeech" )
                    {
                        oNewQuote = new Quotes(jsonObject.getInt("iQuotesCategoryID"), jsonObject.getString("strPsalmText"),jsonObject.getInt("iGeneralQuote"));
                    }
                    else {
                        oNewQuote = new Quotes(jsonObject.getInt("iQuotesID"), jsonObject.getString("strPsalmText"),jsonObject.getInt("iGeneralQuote"));
                    }


                    arrQuotes.add(oNewQuote);
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        // Placed after the try block, so the connection manager is shut down on success and on
        // failure.
        httpClient.getConnectionManager().shutdown();
    }


    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            getQuotes();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // Runs on the UI thread once getQuotes returns. "TodaysQuoteNew" updates the current
            // screen; every other mode opens QuoteList.
            if (strMode == "TodaysQuoteNew" )
            {
                if (arrQuotes.size() > 0)
                {
                    progressDialog1.dismiss();
                    if (fab1 != null)
                    {

                        // The listener reads arrQuotes.get(0) at click time, and any exception
                        // while starting the activity is ignored.
                        fab1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view1) {
                                try {
                                    Intent intent = new Intent(_activity, QuoteMainActivity.class);
                                    intent.putExtra("QuoteData" , arrQuotes.get(0));
                                    intent.putExtra("QuoteType" , "1");
                                    intent.putExtra("Mode" , "TodaysQuote");
                                    _activity.startActivity(intent);
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                    // Runs even when fab1 is null, so oTextView1 must be supplied in this mode.
                    oTextView1.setText(arrQuotes.get(0).strQuoteText);
                }
                else
                {
                    progressDialog1.dismiss();
                    Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                if (arrQuotes.size() > 0)
                {
                    progressDialog1.dismiss();
                    Intent intent = new Intent(_activity, QuoteList.class);
                    // The whole list is passed as one extra, together with the mode, so QuoteList
                    // can tell how it was reached.
                    intent.putExtra("QuoteData" , arrQuotes);
                    intent.putExtra("Mode" , strMode);
                    _activity.startActivity(intent);
              }
                else
                {
                    progressDialog1.dismiss();
                    Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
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
