/*
 * Downloads the wallpaper category list as JSON in the background and opens the category screen
 * with a filtered subset. The constructor fixes the service method, builds the URL from the stored
 * "DomainUrl" preference and starts the AsyncTask. getCategories runs on a worker thread and fills
 * arrCategories. onPostExecute then dismisses the progress dialog and either starts the category
 * activity with the list or shows a toast when nothing was kept.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetWallpaperCategoryFromLive {
    private final String NAMESPACE = "http://tempuri.org/";
    private String URL = "http://service.example/WebService/AppsService.asmx";
    private String TAG = "PGGURU";

    private String strMethod = "";
    private String strSoapAction = "";
    private boolean bUrlExistsMode = true;
    public ProgressDialog progressDialog1 ;
    private Activity _activity;
    /**
     * Written on the worker thread and read in onPostExecute on the UI thread; it holds only the
     * entries that passed the name filter.
     */
    ArrayList<CategoryObject> arrCategories = new ArrayList<>();
    SharedPreferences SPInApp ;

    /**
     * The progress dialog must not be null, because it is dismissed whether or not categories
     * arrive. The request starts as soon as the object is built.
     */
    public GetWallpaperCategoryFromLive( Activity activity, ProgressDialog progressDialog) {
        _activity = activity;
        this.strMethod = "GetChristianWallpaperCategories";
        this.strSoapAction = "http://tempuri.org/" + this.strMethod;
        this.progressDialog1 = progressDialog;
        this.bUrlExistsMode = true;

        SPInApp = PreferenceManager.getDefaultSharedPreferences(_activity);
        // This is the full request URL; no path segments are added later.
        URL = SPInApp.getString("DomainUrl","") + strMethod;
        new AsyncCallWS().execute();

    }

    public void getCategories() {

        HttpClient httpClient = new DefaultHttpClient();
        // Allows up to 320 seconds to open the connection; no read timeout is set.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 320000);
        try {

            HttpGet request = new HttpGet(URL);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json");
            request.setHeader("securetoken", SPInApp.getString("SecureToken",""));
            HttpResponse response = httpClient.execute(request);
            if (response != null) {
                String result = EntityUtils.toString(response.getEntity());
                JSONArray jsonarray = new JSONArray(result);

                // Keep only the verse, Jesus and Mother Mary categories
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonObject = jsonarray.getJSONObject(i);
                    if (jsonObject.getString("strName").contains("Verses")) {
                        CategoryObject category = new CategoryObject(jsonObject.getString("strPath"),jsonObject.getString("strName"),jsonObject.getInt("iCount"));
                        arrCategories.add(category);
                    }

                    if (jsonObject.getString("strName").equals("Jesus")) {
                        CategoryObject category = new CategoryObject(jsonObject.getString("strPath"),jsonObject.getString("strName"),jsonObject.getInt("iCount"));
                        arrCategories.add(category);
                    }
                    if (jsonObject.getString("strName").contains("Mother Mary")) {
                        CategoryObject category = new CategoryObject(jsonObject.getString("strPath"),jsonObject.getString("strName"),jsonObject.getInt("iCount"));
                        arrCategories.add(category);
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        // Runs after the try block, so the connection manager is released on success and on
        // failure.
        httpClient.getConnectionManager().shutdown();
    }


    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            getCategories();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
           // An empty list covers both a failed request and a response in which no name passed the
           // filter.
           if (arrCategories.size() > 0)
            {
                progressDialog1.dismiss();

                Intent intent = new Intent(_activity, category.class);
                // The filtered list goes to the category screen as a single extra.
                intent.putExtra("CategoryList" , arrCategories);
                 _activity.startActivity(intent);

             }
            else
            {
                progressDialog1.dismiss();
                Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }}
