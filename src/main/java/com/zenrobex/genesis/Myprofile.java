/*
 * Shows the profile of the student stored locally. onCreate wires the settings and change-password
 * buttons and reads the school and student ids from the first row of the SchoolParent table. If a
 * connection is reported, it then runs MyProfileTask. The task posts the ids to
 * get-student-info.php in the background and returns the raw response text. onPostExecute parses
 * that text again to fill the name, contact, class, date-of-birth and parent-email views.
 */
package com.zenrobex.genesis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Myprofile extends Activity {
	ImageView img,settings;
	TextView firstName,lastName,contact,cname,date,mid,changePassword;
	/**
	 * status is written by the background thread in PostExicute and is not read again in this
	 * file.
	 */
	String sid,stid,status;
	 public SQLiteDatabase db;
	 String dbpath;
	 String DB_PATH = "";
		String DB_NAME = "SchoolParent";
	boolean isInternentAvailable;
	Bundle extras;
	String url = "";
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.profile);
		 firstName = (TextView)findViewById(R.id.fname);
		 lastName = (TextView)findViewById(R.id.lname);
		 contact = (TextView)findViewById(R.id.num);
		 cname = (TextView)findViewById(R.id.cname);
		 date = (TextView)findViewById(R.id.date);
		 mid = (TextView)findViewById(R.id.mid);
		 changePassword  = (TextView)findViewById(R.id.chgepass);
		 img = (ImageView)findViewById(R.id.image);
		settings = (ImageView)findViewById(R.id.settings);
		 settings.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 Intent i = new Intent(Myprofile.this,Parent_Settings.class);
				 startActivity(i);
			 }
			});
		 // Connectivity is checked here, but the result is only acted on after the database read
		 // below.
		 ConnectionDetector	cd = new ConnectionDetector(getApplicationContext());
     	 isInternentAvailable = cd.isConnectingToInternet();
     	changePassword.setOnClickListener(new View.OnClickListener(){
    		 public void onClick(View v){
    			 Intent i = new Intent(Myprofile.this,Changepassword.class);
    			 startActivity(i);
    		 }
    	 });
     	 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				DB_PATH = getApplicationInfo().dataDir + "/databases/";
			} else {
				DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase (dbpath, null);
			// At least one row must exist in SchoolParent: the result of moveToFirst is not
			// checked, and getString runs either way.
			Cursor c = db.rawQuery ("select school_id,student_id from SchoolParent", null);
			c.moveToFirst();
			stid = c.getString (c.getColumnIndex ("student_id"));
			sid = c.getString (c.getColumnIndex ("school_id"));
			c.close ();
			db.close ();
     	 if(isInternentAvailable){
     		 new MyProfileTask().execute();
     	 }
     	 else{
     		 Toast.makeText(getApplicationContext(), "No Internent", Toast.LENGTH_SHORT).show();
     	 }
	}
	 public class MyProfileTask extends AsyncTask<String, String, String>{
		 String [] args;
		 String responseStr;
		 
		 private ProgressDialog progressdialog;
		@Override
		protected void onPreExecute() {
			if (progressdialog == null) {
				progressdialog = new ProgressDialog(Myprofile.this);
				progressdialog.setMessage("Loading please wait...");
				progressdialog.show();
				progressdialog.setCanceledOnTouchOutside(false);
				progressdialog.setCancelable(false);
			}
		}
		@Override
		protected String doInBackground(String... params) {
			 try {
				 // The returned value is whatever PostExicute produced. It is null when the
				 // response had no entity or the request failed before the body was read.
				 responseStr = PostExicute();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		return responseStr;
		 }
		protected String PostExicute() {
			// This local responseStr shadows the task's field; doInBackground copies the return
			// value into the field.
			String responseStr = null;
			// Every exception is swallowed. If the body was already read into responseStr, that
			// text is still returned even when parsing fails.
			try {
				String url = getString(R.string.Link)+"get-student-info.php";
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost post = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("school_id", sid));
				nameValuePairs.add(new BasicNameValuePair("student_id",stid));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = httpclient.execute(post);
				HttpEntity messageEntity = response.getEntity();
				if (messageEntity != null) {
					responseStr = EntityUtils.toString(messageEntity);
					Log.e("respone", "Response value : " + responseStr);
					try{
					JSONObject jobj = new JSONObject(responseStr);
					// The same response is parsed twice: here for status and the ids, and again in
					// onPostExecute for the display fields.
					status = jobj.getString("status");
					
					if(status.equals("success")){
						// On success, the ids sent in the request are replaced by the ones the
						// server echoes back.
						sid = jobj.getString("school_id");
						stid = jobj.getString("student_id");
						progressdialog.cancel();
					}
					}
					catch(JSONException e){
						
					}
				}
			} catch (Exception e) {
				
			}
			return responseStr;
		}
		@Override
		public void onPostExecute(String result){
			// The dialog is closed before the result is inspected, so it disappears on both
			// success and failure.
			progressdialog.cancel();
			if(result==null){
				Toast.makeText(getApplicationContext(), "Unable to fetch the data", Toast.LENGTH_LONG).show();
			}
			else{
				try{
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					// Only a "success" status fills the views; any other status leaves them
					// unchanged without a message.
					if(status.equals("success")){
						String first_name = jsonObject.getString("first_name");
						String last_name = jsonObject.getString("last_name");
						String dob = jsonObject.getString("dob");
						String contact1 = jsonObject.getString("contact1");
						String className = jsonObject.getString("class_name");
						String parentEmail = jsonObject.getString("parent_email");
						
						cname.setText(className);
						date.setText(dob);
						mid.setText(parentEmail);
						firstName.setText(first_name);
						lastName.setText(last_name);
						contact.setText(contact1);
						
						
						
					}
				}catch(Exception e){
					// Every getString call precedes the first setText, so one missing key throws
					// before any view changes and all fields stay as they were.
					e.printStackTrace();
				}
			}
		}
	 }
}
