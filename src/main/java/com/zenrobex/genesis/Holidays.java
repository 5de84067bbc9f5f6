/*
 * Lists holidays for the class recorded on the device, and a tap opens a detail screen. When the
 * view is created, the fragment reads the school and class ids from the first row of the local
 * SQLite table SchoolParent. If the device is online and both ids are non-empty, a background task
 * posts them to the server and parses the reply into five parallel lists held by the fragment.
 * After the task finishes, those lists feed a row adapter, and the id list maps a tapped row to
 * the holiday id passed to Full_desc_holidays.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Holidays extends Fragment
{
	ListView lv;
	TextView title, startdate, enddate,desc;
	/**
	 * holidayId is overwritten for each parsed item, so after a load it holds the last holiday's
	 * id.
	 */
	String clsid, sid,stu_ids,holidayId;

	/**
	 * These five lists are parallel: index i of each describes the same holiday, in server order.
	 * They only grow, and only inside the background loop.
	 */
	ArrayList<String> ar_tit = new ArrayList<String>();
	ArrayList<String> ar_start = new ArrayList<String>();
	ArrayList<String> ar_end = new ArrayList<String>();
	ArrayList<String> ar_desc = new ArrayList<String>();
	ArrayList<String> ar_holidayid = new ArrayList<String>();
	ConnectionDetector cd;
	Boolean isInternetAvailable = false;
	static ArrayList<Bitmap> temp = new ArrayList<Bitmap>();
	private static String DB_PATH = "";
	private static String DB_NAME = "SchoolParent";
	SQLiteDatabase db;
	/**
	 * Both ids start as "", so the check before the request skips it when the table had no row or
	 * the read failed.
	 */
	String dsid = "", dclsid = "", dbpath;

	public Holidays()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.evholist, container, false);

		try {

			// Both branches resolve to the app's private data directory, where SQLite keeps the
			// "databases" folder.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
			} else {
				DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			// openOrCreateDatabase makes an empty file if none exists. The query then fails for
			// lack of the table, the catch prints it, and the ids stay "".
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			// Only the first row is read. With an empty table the reads are skipped,
			// leaving dsid and dclsid as "".
			Cursor cur = db.rawQuery(
					"select school_name,school_id,class_id from SchoolParent",
					null);
			if (cur.moveToFirst()) {

				String sname = cur.getString(cur
						.getColumnIndex("school_name"));
				dsid = cur.getString(cur.getColumnIndex("school_id"));
				dclsid = cur.getString(cur.getColumnIndex("class_id"));
			}

			cur.close();
			// Cursor and database are closed here; the task later uses only the copied id strings.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lv = (ListView) view.findViewById(R.id.evhlist);

		cd = new ConnectionDetector(getActivity());
		isInternetAvailable = cd.isConnectingToInternet();
		if (isInternetAvailable) {

			// The request needs both ids. Without them the list simply stays empty, and no message
			// is shown.
			if (dsid.length()>0&&dclsid.length()>0) {
				new ClassDataAsyncTask().execute();
			}
		} else {
			Toast.makeText(getActivity(),
					"Please Check your internet connection",
					Toast.LENGTH_LONG).show();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id)
			{
				Intent full=new Intent(getActivity(),Full_desc_holidays.class);
				// position indexes ar_holidayid directly, which lines up with the adapter rows
				// because both are filled in the same loop iteration.
				full.putExtra("holiday_id", ar_holidayid.get(position));
				startActivity(full);

			}
		});
		return view;
	}

	/**
	 * Adapts the title, date and description lists into rows; getCount uses the title list, so all
	 * four lists are expected to be the same length.
	 */
	public static class CustomAdapter extends BaseAdapter
	{
		Context context;
		ArrayList<String> title;
		ArrayList<String> startdate;
		ArrayList<String> enddate;
		ArrayList<String> desc;
		/**
		 * The static inflater is replaced by each new adapter's context.
		 */
		private static LayoutInflater inflater=null;

		public CustomAdapter(Context mainActivity, ArrayList<String> tit, ArrayList<String> start, ArrayList<String> end, ArrayList<String> des)
		{
			context=mainActivity;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			title=tit;
			startdate=start;
			enddate=end;
			desc = des;
		}

		@Override
		public int getCount() 
		{
			return title.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// The position itself stands in as the item; no holiday object is built.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		public class Holder
		{
			TextView title, startdate, enddate, desc;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Holder holder=new Holder();
			View rowView;
			// Each call inflates a new row and fills it from the lists at this position.
			rowView = inflater.inflate(R.layout.holidays, null);
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.startdate = (TextView) rowView.findViewById(R.id.startdate);
			holder.enddate = (TextView) rowView.findViewById(R.id.enddate);
			holder.desc = (TextView) rowView.findViewById(R.id.desc);
			
			holder.title.setText(title.get(position));
			// The dates are shown as received, with only a "Start date: " or "End date: " prefix.
			holder.startdate.setText("Start date: "+startdate.get(position));
			holder.enddate.setText("End date: "+enddate.get(position));
			holder.desc.setText(desc.get(position));
			
			return rowView;
		}
	}

	/**
	 * Loads the holidays off the main thread. Results reach the UI through status, cnt and the
	 * fragment's parallel lists, not through the task's return value, which is always null.
	 */
	public class ClassDataAsyncTask extends AsyncTask<String, String, String>
	{
		String title1, start_date1, end_date1, description1, cid;
		String[] args;
		String status, cnt = "0";
		private ProgressDialog progressDialog;
		String ierror = "noerror";

		@Override
		protected void onPreExecute()
		{
			// The dialog is built only while the field is null. onPostExecute dismisses it and
			// resets the field to null.
			if (progressDialog == null) 
			{
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Loading please wait...");
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			} 

		}
		
		

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// postText catches its own network and parse errors, so these catches only cover
				// what escapes it.
				postText();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private void postText() 
		{

			try
			{
				// The endpoint is the string resource Link with "getholidays.php" appended, so
				// Link must end with a path separator.
				String uri= getString(R.string.Link)+"getholidays.php";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(uri);
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("school_id", dsid));
				nameValuePairs.add(new BasicNameValuePair("class_id", dclsid));
				// The request is a form-encoded UTF-8 POST with the two ids read from the local
				// database.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					String result = EntityUtils.toString(entity);

					try
					{
						JSONObject jo=new JSONObject(result);
						status = jo.getString("status");
						// The reply is expected to carry "status", a "count" string and a
						// "holidays" array whose objects each have title, start_date, end_date,
						// description and holiday_id. count is compared as text, so "0" skips
						// parsing.
						if (status.equals("success"))
						{
							cnt=jo.getString("count");
							if(!cnt.equals("0")){
							JSONArray ja=jo.getJSONArray("holidays");
							for (int i = 0; i < ja.length(); i++)
							{
								JSONObject jos=ja.getJSONObject(i);
								title1=jos.getString("title");
								start_date1=jos.getString("start_date");
								end_date1=jos.getString("end_date");
								description1=jos.getString("description");
								holidayId=jos.getString("holiday_id");
							
								// The five values are appended only after all five reads succeed,
								// so the lists keep equal lengths. If a key is missing, the item
								// throws and the empty catch ends the loop, keeping the earlier
								// items.
								ar_tit.add(title1);
								ar_start.add(start_date1);
								ar_end.add(end_date1);
								ar_desc.add(description1);
								ar_holidayid.add(holidayId);
								
							}
							}

						}
					}
					catch (Exception e)
					{
						
					}
				}
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return; 

		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try 
			{
				// If the request failed, status is still null, and equals throws. The catch then
				// shows the exception text as a toast. Any status other than "success" leaves the
				// list untouched.
				if(status.equals("success")){
					if(cnt.equals("0")){
						Toast.makeText(getActivity(), "No Holidays",	Toast.LENGTH_LONG).show();
					}
					// The adapter is set even when count is "0"; the lists are then empty, so the
					// list shows no rows after the toast.
					lv.setAdapter(new CustomAdapter(getActivity(), ar_tit, ar_start, ar_end, ar_desc));
				}	
				
			} 
			catch (Exception e)
			{
				Toast.makeText(getActivity(), e.toString(),	Toast.LENGTH_LONG).show();
			}

		}
	}
}
