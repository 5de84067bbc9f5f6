/*
 * Fetches the body of a GET request on a background thread and hands it to an
 * OnAsyncCompleteRequest callback. The constructor stores the URL and callback. doInBackground
 * performs the request and returns the text, then onPostExecute passes it to caller.asyncResponse
 * on the main thread. A failure or non-200 status yields an empty string instead of an exception.
 */
package com.zenrobex.genesis.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PlacesAsync extends AsyncTask<String,String,String> {

    JSONObject job;
    ProgressDialog pd = null;
    String url="", otp="", mobile="";
    OnAsyncCompleteRequest caller;
    Context con;

    public PlacesAsync(Context con, String url, OnAsyncCompleteRequest caller) {

        this.con = con;
        this.url = url;
        this.caller = caller;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String result) {
        try {

            // Exceptions thrown by the callback are printed and not rethrown.
            caller.asyncResponse(result);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        BufferedReader br = null;
        String text = "";

        try {

            URL requestUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();

            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            // Both timeouts are 60000 ms, i.e. 60 seconds.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
                    // readLine strips line terminators, so the lines are joined with no separator.
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    text = sb.toString();
                }



        } catch (Exception e) {
        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {

                }
            }

        }





        // Exceptions during connect or read are swallowed, so this is also empty after a timeout
        // or a malformed URL.
        return text;
    }
}
