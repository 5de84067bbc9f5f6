/*
 * Shows a splash screen with fade and slide animations while a background task opens the local
 * SQLite database, creates the SchoolParent table if it is absent and reads the first row's
 * ulogin, school_id and student_id. If a row exists and the device is online, a second task posts
 * those ids to a remote endpoint and, on a "success" JSON status, writes the returned class_id
 * back into the table. Separately, a thread waits about 3.5 seconds and then calls jump(), which
 * picks the login or grid screen from ul. The fields ul, scId, stu_id, cnt and db are shared
 * between these threads, and routing uses whatever ul holds when the wait ends.
 */
package com.zenrobex.genesis;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SplashActivity extends Activity{
Thread splashTread;
SQLiteDatabase db;
/**
 * Defaults to "0", so if the database task has not set it by the time the wait ends, jump() opens
 * ParentLogin.
 */
String ul="0";
String stu_id="",scId="";
/**
 * Row count from the startup query; MyProfileTask inserts when it is 0 and updates otherwise.
 */
int cnt;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.splashscreen);
	new CreateDb().execute();
	StartAnimations();
}
private void StartAnimations() {
	
	  Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout linLay=(LinearLayout) findViewById(R.id.lin_lay);
		linLay.clearAnimation();
		linLay.startAnimation(anim);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim2.reset();
		ImageView iv = (ImageView) findViewById(R.id.splash);
		iv.clearAnimation();
		iv.startAnimation(anim2);
		// Waits 3500 ms in 100 ms steps, and an interrupt ends the wait early; jump() is reached
		// from try, catch and finally and relies on its isFinishing() check to open only one
		// screen.
		splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    while(waited < 3500) {
                        sleep(100);
                        waited += 100;
                    }
                    jump();
                    
                } catch (InterruptedException e) {
                	jump();
                } finally {
                	jump();
                }
            }
        };
       
        splashTread.start();
}
/**
 * Called from the splash thread, so it runs off the UI thread. On a normal finish it is called
 * twice, once after the loop and again in finally; each branch calls finish() before
 * startActivity, so the second call sees isFinishing() and returns and one screen opens. Any ul
 * other than "0" or "1" opens nothing.
 */
private void jump() {
	if(isFinishing())
		return;
	if(ul.equals("0")){
		finish();
		startActivity(new Intent(SplashActivity.this,ParentLogin.class));
	}
	else if(ul.equals("1")){
		// As for "0": finish() first, so the repeat call from finally returns.
		finish();
		startActivity(new Intent(SplashActivity.this,GridActivity.class));
	}
	
}
private class CreateDb extends AsyncTask<String, Void, String>{

	@Override
	protected String doInBackground(String... params) {
		try
		{
			db=openOrCreateDatabase("SchoolParent",MODE_PRIVATE,null);
			db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
		
			String login="select ulogin,school_id,student_id from SchoolParent";
			Cursor cursor=db.rawQuery(login, null);

			if(cursor!=null)
			{

				if(cursor.getCount()==0)
				{

					ul="0";
					cnt=0;

				}
				else
				{
					// Only the first row is read: its ulogin decides the screen jump() opens and
					// its ids become the profile request's form values.
					cursor.moveToFirst();
					cnt=cursor.getCount();
					ul=cursor.getString(0);
					scId=cursor.getString(1);
					stu_id=cursor.getString(2);
					Log.e("studentid",""+stu_id);
					Log.e("schoolid",""+scId);
					ConnectionDetector cd = new ConnectionDetector(SplashActivity.this);
					if( cd.isConnectingToInternet()==true)
					{
						// The profile task is started through the UI thread because AsyncTask must
						// be executed there.
						runOnUiThread(new Runnable() {
			
							public void run() {
								new MyProfileTask().execute();							
							}
						});
					}
					else
					{
						// a toast needs a looper, so show it on the UI thread
						runOnUiThread(new Runnable() {

							public void run() {
								Toast.makeText(getApplicationContext(), "No Internent", Toast.LENGTH_SHORT).show();
							}
						});
					}
			
		          
			}
		    }
		
     } 
		catch(Exception e)
		{
			// A failure before ul is assigned leaves it at "0", so the splash routes to login.
			e.printStackTrace();
		}
		return null;
	}
@Override
		protected void onPostExecute(String result) {
		}
	}
public  class MyProfileTask extends AsyncTask<String, String, String> {
	String responseStr;
	String[] args;	
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected String doInBackground(String... param) 
	{
		try 
		{
			// Only a NullPointerException is caught here, and responseStr then stays null.
			responseStr = PostExicute();
		    return responseStr;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return responseStr;
	}
	/**
	 * Posts school_id and student_id, form-encoded in UTF-8, to get-student-info.php under the
	 * R.string.Link base. It returns null on a missing entity or any network or I/O error, and
	 * otherwise the raw body, even when the body is not valid JSON or its status is not success.
	 */
	protected String PostExicute() 
	{
		String response=null;
		HttpEntity entity = null;
		try {
			String link=getString(R.string.Link)+"get-student-info.php";
		    HttpClient client = new DefaultHttpClient();
		    HttpPost post = new HttpPost(link);
		    List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
		    pairs.add(new BasicNameValuePair("school_id", scId));
		    pairs.add(new BasicNameValuePair("student_id", stu_id));
		   
		    post.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
	
		
		    HttpResponse httpResponse = client.execute(post) ;
		    entity = httpResponse.getEntity();
		    if(entity==null)
		    {
				return response;
		    }
		
	
			response = EntityUtils.toString(entity);
		} catch (Exception e) {
			return response ; 
		}
		
		try 
		{
			Log.e("respone", "Response value : "+ response);
			try {
				// A missing key throws JSONException, which is swallowed, so the table is left
				// unchanged.
				JSONObject object = new JSONObject(response);
				
				if(object.getString("status").equals("success"))
				{
					
					// The scId and stu_id fields are overwritten with the server's values.
					scId=object.getString("school_id");
					stu_id=object.getString("student_id");
					String classId=object.getString("class_id");					
					String std_id=object.getString("student_id");					
					ContentValues values=new ContentValues();
					// Only class_id is written. For example, a response of
					// {"status":"success","school_id":"4","student_id":"17","class_id":"9"} sets
					// class_id to 9 on rows whose student_id is 17.
					values.put("class_id",classId);					
					
					if(cnt==0)
					{
						db.insert("SchoolParent", null, values);
						// The shared db is closed after the write, so it cannot be used again
						// without reopening.
						db.close();
						Log.e("insert","insert");
					}
					else
					{
						String selection="student_id=?";
						Log.e("ContentValueData","177    "+values);
						db.update("SchoolParent",values,selection, new String[]{std_id});
						db.close();
						
					}
					
				}
				
			} catch (JSONException e) {
				
			}
			
		} catch (Exception es) {
			es.printStackTrace();
		}

		return response;
	
		
	}
}
}
