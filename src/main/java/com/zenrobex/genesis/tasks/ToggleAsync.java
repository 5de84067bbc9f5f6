/*
 * Posts a JSON object as the request body on a background thread and delivers the response text to
 * an OnAsyncCompleteRequest callback. The constructor captures the JSON, URL and callback.
 * doInBackground writes job.toString() to the connection, reads a 200 response line by line with
 * line breaks dropped, and returns it. onPostExecute then hands that string to
 * caller.asyncResponse on the main thread. An error anywhere in the request produces an empty
 * string.
 */
package com.zenrobex.genesis.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ToggleAsync extends AsyncTask<String,String,String> {

    JSONObject job;
    ProgressDialog pd = null;
    String url="", otp="", mobile="";
    OnAsyncCompleteRequest caller;
    Context con;

    /**
     * job must be non-null, since doInBackground calls job.toString(). A null job ends in the
     * swallowed exception and an empty result.
     */
    public ToggleAsync(Context con, JSONObject job, String url, OnAsyncCompleteRequest caller) {

        this.con = con;
        this.job = job;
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
            conn.setRequestMethod("POST");
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);


            // setDoOutput must precede getOutputStream. The body is written and the writer closed
            // before getResponseCode, which sends the request and waits for the reply.
            conn.setDoOutput(true);
            // No charset is given, so the JSON body is encoded with the platform default charset.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(job.toString());
            wr.flush();
            wr.close();

            // Any status other than 200 leaves text empty.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String output;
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




        // Exceptions during connect, write or read are swallowed and leave this empty.
        return text;
    }
}
