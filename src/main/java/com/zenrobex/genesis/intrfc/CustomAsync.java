/*
 * Posts a JSON object to a fixed URL on a background thread and hands the response text to a
 * callback, with a blocking progress dialog shown while it runs. onPreExecute opens the dialog.
 * doInBackground writes job.toString() as the POST body and reads the reply only when the status
 * is 200. onPostExecute gives the text to caller and then closes the dialog. Any failure gives an
 * empty string rather than an exception, so the callback always receives a non-null result.
 */
package com.zenrobex.genesis.intrfc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CustomAsync extends AsyncTask<String, String, String> {

    Context con;
    JSONObject job;
    String url = "";
    String otp = "";
    String mobile = "";
    /**
     * Stays null until onPreExecute creates it, and is set back to null after each dismiss so the
     * null checks stop a second dismiss.
     */
    ProgressDialog pd = null;
    OnAsyncCompleteRequest caller;

    public CustomAsync(Context con,
                       JSONObject job, String url, OnAsyncCompleteRequest caller) {
        this.con = con;
        this.job = job;
        this.url = url;
        this.caller = caller;
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback runs before the dialog is dismissed; an empty result means an exception
        // occurred or the status was not 200.
        caller.asyncResponse(result);
        try {
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        if (pd == null) {
            pd = new ProgressDialog(con);
            pd.setMessage("Please Wait...");
            pd.show();
            // Together with setCancelable(false), neither an outside touch nor the back key can
            // close the dialog, so it stays up until the task dismisses it.
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Starting from "" means every error path, including the empty catch below, returns an
        // empty string.
        String text = "";
        BufferedReader reader = null;
        try {
            // The URL comes from the constructor; the varargs passed to execute are ignored.
            URL url = new URL(this.url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            // Fifty seconds each for connecting and for waiting on a read.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);

            conn.setDoOutput(true);

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(job.toString());
            osw.flush();
            osw.close();


            // Get the server response
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are appended with no separator, so a body "a\nb" becomes "ab".
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                text = sb.toString();
                Log.e("text", text);
            }
        } catch (Exception ex) {

        } finally {
            try {

                if (reader != null) {
                    reader.close();
                }
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }

            } catch (Exception ex) {
            }
        }
        return text;
    }

}
