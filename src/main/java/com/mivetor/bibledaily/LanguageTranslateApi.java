/*
 * Translates a display text and a speech text between the given languages through an HTTP GET
 * service, running both requests one after the other on an AsyncTask that the constructor starts.
 * Each request parses the JSON body and keeps its translationText field, and a failed request
 * leaves its response as the empty string. Back on the UI thread, Story mode dismisses the
 * caller's progress dialog and passes both translations to StoryMainActivity, or shows a toast if
 * either is empty.
 */
package com.mivetor.bibledaily;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LanguageTranslateApi {
    public ProgressDialog progressDialog1;
    private Activity _activity;
    private String URL1 = "http://www.transltr.org/api/translate";
    private String strFrom1 = "";
    private String strTo1 = "";
    private String strText1 = "";
    private String strSpeechText1 = "";
    private String strMode1 = "";
    private String strResponse = "";
    private String strSpeechResponse = "";
    private String strSoapAction = "";

    /**
     * Construction alone starts the network work, so every field the task reads is assigned before
     * execute is called.
     */
    public LanguageTranslateApi(String strText, String strSpeechText, String strFrom, String strTo, Activity activity, ProgressDialog _progressDialog, String strMode) {
        // start the translation requests in the background
        strText1 = strText;
        strSpeechText1 = strSpeechText;
        strTo1 = strTo;
        strFrom1 = strFrom;
        _activity = activity;
        progressDialog1 = _progressDialog;
        strMode1 = strMode;

        strSoapAction = URL1;
        new AsyncCallWS().execute();
    }

    public void getTranslation() {
        URL url;
        HttpURLConnection urlConnection = null;
        try {

            // Only the text is URI-encoded; strTo1 and strFrom1 are appended as given, so they
            // must already be URL-safe language codes.
            url = new URL(URL1 + "?text=" + Uri.encode(strText1) + "&to=" + strTo1 + "&from=" + strFrom1);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // Each line is rejoined with a newline so the whole body reaches the JSON parser.
            while ((line = rd.readLine()) != null)
                sb.append(line).append("\n");
            rd.close();
            JSONObject object = new JSONObject(sb.toString());
            // A missing translationText key throws JSONException, which is caught below and leaves
            // strResponse empty.
            strResponse = object.getString("translationText");

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // Disconnect runs whether the request succeeded or failed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Same request as getTranslation, but for the speech text, with the result stored in
     * strSpeechResponse.
     */
    public void getSpeechTranslation() {
        URL url;
        HttpURLConnection urlConnection = null;
        try {

            url = new URL(
                    URL1 + "?text=" + Uri.encode(strSpeechText1) + "&to=" + strTo1 + "&from=" + strFrom1);

            urlConnection = (HttpURLConnection) url
                    .openConnection();
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
                sb.append(line).append("\n");
            rd.close();
            JSONObject object = new JSONObject(sb.toString());
            strSpeechResponse = object.getString("translationText");

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            // Both run in sequence on the worker thread; the second starts only after the first
            // finishes or fails.
            getTranslation();
            getSpeechTranslation();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after both requests have completed.
            try {
                // Only "Story" mode acts on the results. When either of the two responses is
                // empty, the no-response branch runs.
                if (strMode1 == "Story") {
                    if ((strResponse.length() > 0) && (strSpeechResponse.length() > 0)) {
                        // The dialog is dismissed on both outcomes, before the activity cast.
                        progressDialog1.dismiss();
                        ((StoryMainActivity) _activity).ReplaceDescriptionText(strResponse, strSpeechResponse);
                    } else {
                        progressDialog1.dismiss();
                        Toast.makeText(_activity.getBaseContext(),
                                "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } catch (Exception e) {
                // Reached, for example, when _activity is not a StoryMainActivity, because the
                // cast then throws ClassCastException.
                Toast.makeText(_activity.getBaseContext(),
                        "Error Occured.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
