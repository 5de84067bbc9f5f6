package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that lists a class's events. It reads school_id and class_id from the local
 * SchoolParent table, fetches events from getevents.php and shows them in a ListView; tapping a
 * row opens FulldescofEventsHolidays for that event.
 */
public class Events extends Fragment {

	SQLiteDatabase db;
	String dbpath;
	private static String DB_NAME = "SchoolParent";
	private static String DB_PATH = "";

	ImageView iv1;
	static Drawable draw;
	/**
	 * One entry per event, null where its image could not be had. CustomAdapter takes the image
	 * for row i from temp.get(i).
	 */
	ArrayList<Bitmap> temp = new ArrayList<Bitmap>();

	ListView lv;

	String clsid, stu_ids, event, sid;
	/**
	 * ar_tit, ar_start, ar_starttime, ar_end, ar_endtime, ar_desc and ar_eventid each get one
	 * entry per event in the same loop, so one index means the same event in all of them.
	 */
	ArrayList<String> ar_tit = new ArrayList<String>();
	ArrayList<String> ar_start = new ArrayList<String>();
	ArrayList<String> ar_starttime = new ArrayList<String>();
	ArrayList<String> ar_end = new ArrayList<String>();
	ArrayList<String> ar_endtime = new ArrayList<String>();
	ArrayList<String> ar_desc = new ArrayList<String>();
	ArrayList<String> ar_eventid = new ArrayList<String>();
	
	Boolean isInternetAvailable = false;
	
	/**
	 * Defaults are empty so that the length check in onCreateView skips the request when the local
	 * row could not be read.
	 */
	String dsid = "", dclsid = "";
	
	ConnectionDetector cd;

	@Override
	public View onCreateView(LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.evholist, container, false);

		try {
			// Both branches give the app's data directory plus databases/; before API 17 it is
			// taken as the parent of the files directory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DB_PATH = getActivity().getApplicationInfo().dataDir
						+ "/databases/";
			} else {
				DB_PATH = getActivity().getFilesDir().getParentFile().getPath()
						+ "/databases/";
			}

			dbpath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			// Only the first row is used. On an empty table getString throws, the catch below
			// swallows it, the ids stay empty and no request is sent.
			Cursor cursor = db.rawQuery(
					"select " + "school_name,school_id,class_id" + " from "
							+ "SchoolParent", null);
			cursor.moveToFirst();
			String sn = cursor.getString(cursor.getColumnIndex("school_name"));
			dsid = cursor.getString(cursor.getColumnIndex("school_id"));
			dclsid = cursor.getString(cursor.getColumnIndex("class_id"));
			cursor.close();
			db.close();
		} catch (Exception se) {
			se.printStackTrace();
		}

		lv = (ListView) rootView.findViewById(R.id.evhlist);

		cd = new ConnectionDetector(getActivity());
		isInternetAvailable = cd.isConnectingToInternet();
		if (isInternetAvailable) {
			// The request needs both a school id and a class id.
			if (dsid.length() > 0 && dclsid.length() > 0) {
				new ClassDataAsyncTask().execute();
			}
		} else {
			Toast.makeText(getActivity(), "Please Check your internet connection",
					Toast.LENGTH_LONG).show();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, final int position,
					long id) {
				Intent g = new Intent(getActivity(),
						FulldescofEventsHolidays.class);
				// The position indexes ar_eventid, which is filled in the same order as the
				// adapter's rows.
				g.putExtra("event_id", ar_eventid.get(position));
				startActivity(g);
			}
		});

		return rootView;
	}

	/**
	 * Downloads one bitmap from the URL in params[0]. The bitmap is only shown when ierror is
	 * still "noerror".
	 */
	private class RetrieveImage extends
			AsyncTask<String, String, Bitmap> {
		Bitmap bitmap;
		ImageView invoice;

		String ierror = "noerror";

		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				bitmap = BitmapFactory
						.decodeStream((InputStream) new URL(params[0]).getContent());

			} catch (FileNotFoundException e) {
				this.ierror = "File Not Found";
			} catch (Exception e) {
				String err = e.toString();
				// Keeps only the text before the first colon of the exception string. For example
				// "java.net.UnknownHostException: host" becomes "java.net.UnknownHostException".
				if (err.contains(":")) {
					this.ierror = err.split(":")[0];
				} else {
					this.ierror = e.toString();
				}
			}

			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) {

			if (ierror.equals("noerror")) {
				if (bitmap != null) {
					temp.add(bitmap);
					invoice.setImageBitmap(bitmap);
				}
			}

		}

	}

	/**
	 * Posts school_id and class_id and fills the parallel lists on the background thread.
	 * onPostExecute then builds the adapter on the UI thread.
	 */
	public class ClassDataAsyncTask extends
			AsyncTask<String, String, String> {

		private ProgressDialog progressDialog = null;

		String title1, start_date1, end_date1, starttime, endtime, description1,
				img, status;
		String[] args;
		String cnt = "0";
		String ierror = "noerror";
		Bitmap bitmap;
		String cid;
		ImageView invoice;

		@Override
		protected void onPreExecute() {
			// Only one dialog is created per task instance.
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Loading please wait...");
				progressDialog.show();
				// The dialog cannot be dismissed by the user; only onPostExecute closes it.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);

			}
		}

		@Override
		protected String doInBackground(String... res) {
			try {
				postText();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null; the outcome reaches onPostExecute through the status and
			// cnt fields.
			return null;
		}

		private void postText() {
			try {
				String link = getString(R.string.Link);
				final String url = link + "getevents.php?";
				final HttpClient httpClient = new DefaultHttpClient();
				final HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("school_id", dsid));
				nameValuePairs.add(new BasicNameValuePair("class_id", dclsid));
				// The ids are sent as a UTF-8 form body.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				final HttpResponse response = httpClient.execute(httpPost);
				final HttpEntity result = response.getEntity();

				if (result != null) {
					String responseString = EntityUtils.toString(result);
					JSONObject json = null;
					try {
						json = new JSONObject(responseString);
						this.status = json.getString("status");
						if (this.status.equals("success")) {
							this.cnt = json.getString("count");
							// count is compared as a string, so only the exact text "0" skips
							// reading the events array.
							if (!this.cnt.equals("0")) {
								JSONArray jcusary = json
										.getJSONArray("events");
								for (int ai = 0; ai < jcusary.length(); ai++) {
									JSONObject jcid = jcusary
											.getJSONObject(ai);
									this.title1 = jcid.getString("title");
									this.start_date1 = jcid
											.getString("start_date");
									this.end_date1 = jcid
											.getString("end_date");
									this.starttime = jcid
											.getString("start_time");
									this.endtime = jcid
											.getString("end_time");
									this.description1 = jcid
											.getString("description");
									this.img = jcid.getString("image");
									event = jcid.getString("event_id");

									bitmap = null;
									try {
										BitmapFactory.Options options = new BitmapFactory.Options();
								         // A sample size of 8 decodes at one eighth of the width
								         // and height, which is 1/64 of the pixels. For example,
								         // 1600x1200 becomes 200x150.
								         options.inSampleSize = 8;
										bitmap = BitmapFactory
												.decodeStream(
														(InputStream) new URL(
																img)
																.getContent(),
														null, options);
									} catch (FileNotFoundException e) {
										this.ierror = "File Not Found";
									} catch(OutOfMemoryError e){
									}


									catch (Exception e) {
										String err = e.toString();
										if (err.contains(":")) {
											this.ierror = err.split(":")[0];
										} else {
											this.ierror = e.toString();
										}
									}
									// temp and all seven lists are appended together to keep their
									// indexes aligned; a failed image adds null.
									temp.add(bitmap);
									ar_tit.add(this.title1);
									ar_start.add(this.start_date1);

									ar_end.add(this.end_date1);
									ar_starttime.add(this.starttime);
									ar_endtime.add(this.endtime);
									ar_desc.add(this.description1);
									ar_eventid.add(event);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			try {
				// If the request failed before status was set, status is null and the catch below
				// shows the toast.
				if (this.status.equals("success")) {
					if (this.cnt.equals("0")) {
						Toast.makeText(getActivity(), "No events "
								, Toast.LENGTH_LONG).show();
					}

					 // With a count of "0" the adapter is still set, over whatever the lists
					 // already hold.
					 lv.setAdapter(new CustomAdapter(getActivity(), temp,
					 ar_tit, ar_start, ar_starttime, ar_end, ar_endtime,
					 ar_desc));
				
				
				}
			} catch (Exception e) {
				

				Toast.makeText(getActivity(), "Null Pointer Exception",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Binds one row per entry of result2 (titles). The images come from result1 (temp).
	 */
	public static class CustomAdapter extends BaseAdapter {
		Context context;
		int[] imageId;
		ArrayList<Bitmap> result1 = new ArrayList<Bitmap>();
		ArrayList<String> result2 = new ArrayList<String>();
		ArrayList<String> result3 = new ArrayList<String>();
		ArrayList<String> result4 = new ArrayList<String>();
		ArrayList<String> result5 = new ArrayList<String>();
		ArrayList<String> result6 = new ArrayList<String>();
		ArrayList<String> result7 = new ArrayList<String>();

		/**
		 * Static, so each new adapter replaces the inflater used by all adapters.
		 */
		private static LayoutInflater inflater = null;

		/**
		 * The argument order, as passed by ClassDataAsyncTask, is images, titles, start dates,
		 * start times, end dates, end times, descriptions.
		 */
		public CustomAdapter(Context mainActivity,
				ArrayList<Bitmap> bitmap_extra1, ArrayList<String> orderdate12,
				ArrayList<String> orderamount_date1,
				ArrayList<String> orderdate_ar1,
				ArrayList<String> orderamount_ar1,
				ArrayList<String> orderamount_end,
				ArrayList<String> desc_date1) {
			result1 = bitmap_extra1;
			result2 = orderdate12;
			result3 = orderamount_date1;
			result4 = orderdate_ar1;
			result5 = orderamount_ar1;
			result6 = orderamount_end;
			result7 = desc_date1;
			context = mainActivity;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public class Holder {
			TextView tv1, tv2, tv3, tv4, tv5, tv6;
			ImageView img;

		}

		@Override
		public int getCount() {
			// The row count follows the titles list; every other list must be at least this long
			// or getView throws.
			return result2.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = new Holder();
			View rowView;
			// A new row is inflated on every call; convertView and Holder are not reused.
			rowView = inflater.inflate(R.layout.events, null);
			holder.tv1 = (TextView) rowView.findViewById(R.id.title);
			holder.tv2 = (TextView) rowView.findViewById(R.id.startdate);
			holder.tv3 = (TextView) rowView.findViewById(R.id.starttime);
			holder.img = (ImageView) rowView.findViewById(R.id.iv1);

			holder.tv4 = (TextView) rowView.findViewById(R.id.enddate);
			holder.tv5 = (TextView) rowView.findViewById(R.id.endtime);
			holder.tv6 = (TextView) rowView.findViewById(R.id.desc);

			
			try
			{
				 // A null entry (no image) gives an empty drawable.
				 draw = new BitmapDrawable(
				 context.getResources(), result1
				 .get(position));
				 holder.img.setBackgroundDrawable(draw);

			} catch (Exception e) {
				// a position past the images list keeps the default background
			}

			holder.tv1.setText(result2.get(position));

			holder.tv2.setText("start date:" + result3.get(position));

			holder.tv3.setText("start time:" + result4.get(position));

			holder.tv4.setText("end date:" + result5.get(position));

			holder.tv5.setText("end time:" + result6.get(position));

			holder.tv6.setText(result7.get(position));

			return rowView;
		}

	}
}
