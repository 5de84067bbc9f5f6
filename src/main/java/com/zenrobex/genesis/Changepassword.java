/*
 * Lets a parent change their password. onCreate reads school_id and student_id from the first row
 * of the local SchoolParent table. The submit button then starts the inner ChangePassword task,
 * but only if the connectivity check made at startup succeeded and both fields are filled. The
 * task posts both password entries and both ids as a form to parent-change-pwd.php. On a "success"
 * status it writes the typed password into the upwd column of the row with id 1 and returns to
 * GridActivity. The activity fields carry the ids and passwords from the click handler to the
 * task, so they must be set before execute() is called.
 */
package com.zenrobex.genesis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Changepassword extends Activity {
    EditText passwordInput, confirmInput;
	/**
	 * The click handler writes newPassword and confirmPassword, and the task reads them when it
	 * builds the form. On success, PostExicute overwrites all four ids and passwords with the
	 * server's echo.
	 */
	String status, newPassword, confirmPassword, studentId, schoolId;
    TextView submitButton, backButton;
    SQLiteDatabase database, schoolDatabase;
    String databasePath;
	/**
	 * Set only once, in onCreate. When it is false, the submit button does nothing and shows no
	 * message.
	 */
	boolean isInternentAvailable;
	String DB_PATH = "";
	String DB_NAME = "SchoolParent";
	String url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepw);

		passwordInput = (EditText) findViewById(R.id.textView2);
		confirmInput = (EditText) findViewById(R.id.textView3);
		submitButton = (TextView) findViewById(R.id.textView4);
		backButton = (TextView) findViewById(R.id.back);
        
		// check for Internet status
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternentAvailable = cd.isConnectingToInternet();
		
		// Both branches build the app's private "<data dir>/databases/" path. Below API 17 it is
		// derived from the parent of getFilesDir().
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            DB_PATH = getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = getFilesDir().getParentFile().getPath()
                    + "/databases/";
        }

		databasePath = DB_PATH + DB_NAME;
		database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		// Cursor to get data from database
		Cursor cursor = database.rawQuery("select school_id, student_id from SchoolParent", null);
		cursor.moveToFirst();
		schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
		studentId = cursor.getString(cursor.getColumnIndex("student_id"));
		cursor.close();
		// The database is closed now. onPostExecute reopens it by databasePath to store the new
		// password.
		database.close();
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Changepassword.this, GridActivity.class);
				startActivity(intent);
			}
		});

        submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				if (isInternentAvailable) {

					// Only emptiness is checked here. Whether the two entries match is decided by
					// the server, and any non-success reply is shown to the user as a mismatch.
					if (passwordInput.getText().toString().equals("") || confirmInput.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "Fields should not be empty",
							Toast.LENGTH_SHORT).show();
					} else {

						newPassword = passwordInput.getText().toString();
						confirmPassword = confirmInput.getText().toString();
						JSONObject obj = new JSONObject(); 
						
							try {
								obj.put("password", newPassword);
								obj.put("cpassword", confirmPassword);
								obj.put("school_id", schoolId);
								obj.put("school_id", studentId);


							} catch (Exception e) {
								e.printStackTrace();
							}

						// No arguments are passed. The task reads newPassword, confirmPassword and
						// the ids that were just stored in the activity's fields.
						new ChangePassword().execute();

					}

				}

			}

		});
    }
    
	/**
	 * doInBackground returns the raw response body, or null if the request failed. onPostExecute
	 * parses that body again to choose between the success and failure paths.
	 */
	public class ChangePassword extends AsyncTask<String, String, String> {

		String[] args;

		String responseStr;

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			if (progressDialog == null) {

				progressDialog = new ProgressDialog(Changepassword.this);
				progressDialog.setMessage("Loading please wait...");
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);

			}

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// If an NPE is caught, responseStr stays null and onPostExecute shows "Unable to
				// fetch the data".
				responseStr = PostExicute();
			} catch (NullPointerException e) {

				e.printStackTrace();
			}

			return responseStr;
		}

		/**
		 * Returns the body even when it is not JSON or its status is not "success". It returns
		 * null only if an exception occurs before the body has been read.
		 */
		protected String PostExicute() {
			String response = null;
			try {
				String url = getString(R.string.Link) + "parent-change-pwd.php";
			    HttpClient client = new DefaultHttpClient();    
			    HttpPost post = new HttpPost(url);

			    List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);	
			    pairs.add(new BasicNameValuePair("school_id", schoolId));
			    pairs.add(new BasicNameValuePair("password", newPassword));
			    pairs.add(new BasicNameValuePair("cpassword", confirmPassword));
			    pairs.add(new BasicNameValuePair("student_id", studentId));
			    
			    post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

				      HttpResponse execute = client.execute(post);
			            HttpEntity httpEntity = execute.getEntity();
						if (httpEntity != null) {
							response = EntityUtils.toString(httpEntity);
							try {
								JSONObject obj = new JSONObject(response);
								status = obj.getString("status");

								// If any of these keys is missing, getString throws and the catch
								// swallows it, so the fields assigned before the missing key keep
								// their new values.
								if(status.equals("success")) {
									schoolId = obj.getString("school_id");
									newPassword = obj.getString("password");
									confirmPassword = obj.getString("cpassword");
									studentId = obj.getString("stid");

								}

							} catch (JSONException e) {

							}

						}
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		public void onPostExecute(String result) {

			if (result == null) {
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(),
						"Unable to fetch the data", Toast.LENGTH_LONG).show();
			} else {

				try {
					JSONObject obj = new JSONObject(result);
					String status	 = obj		.getString(			"status"		);

					if(status.equals("success")) {

						// The stored value is the trimmed text still in the input box, not what
						// was sent. For example, " abc " is posted but "abc" is saved.
						String password	=	passwordInput.getText().toString().trim();


						ContentValues cv = new ContentValues();
						cv.put("upwd", password);
						schoolDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
						// The update targets only the row whose id is 1, whereas onCreate read
						// whichever row comes first.
						schoolDatabase.update("SchoolParent", cv, "id=" + 1, null);
						schoolDatabase.close();
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_SHORT).show();
						Intent in = new Intent(Changepassword.this, GridActivity.class);
						startActivity(in);
					} else {
                        progressDialog.cancel();
						Toast.makeText(getApplicationContext(), "Passwords not matched", Toast.LENGTH_SHORT).show();
					}



				} catch (Exception e) {
					// Reached when, for example, the body is not valid JSON: the dialog closes and
					// no message is shown.
					progressDialog.cancel();
					e.printStackTrace();
				}

			}

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so this activity is not finished and stays under
		// the new GridActivity.
		Intent intent = new Intent(Changepassword.this, GridActivity.class);
		startActivity(intent);
	}
	
}
