/*
 * Shows the school's events for the stored class as a list and opens an event's full description
 * when a row is tapped. onCreateView reads school_id and class_id from the first row of the local
 * SchoolParent table, then, when online and both are non-empty, starts ClassDataAsyncTask. The
 * task posts the two ids to getevents.php and fills the fragment's parallel lists and images list,
 * one entry per event in response order. On the UI thread it then sets a CustomAdapter over those
 * same lists. Row positions index every list alike, so the click handler reads the event id at the
 * tapped position.
 */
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

public class Events extends Fragment {

	SQLiteDatabase db;
	String dbpath;
	private static String DB_NAME = "SchoolParent";
	/**
	 * Filled in by onCreateView before the database is opened; being static, the value is shared
	 * by every instance of this fragment.
	 */
	private static String DB_PATH = "";

	ImageView iv1;
	static Drawable draw;
	/**
	 * One entry per event, null where its image could not be had. CustomAdapter takes the image
	 * for row i from images.get(i).
	 */
	ArrayList<Bitmap> images = new ArrayList<Bitmap>();

	ListView lv;

	String clsid, stu_ids, eventId, sid;
	/**
	 * Parallel lists: entry i of each list belongs to the same event as entry i of images. They
	 * are only appended to here, never cleared, so a second run of the task adds rows after the
	 * ones already present.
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
	 * School and class ids read from the local database; they stay empty when the read fails, and
	 * that keeps the request from being sent.
	 */
	String dsid = "", dclsid = "";
	
	ConnectionDetector cd;

	@Override
	public View onCreateView(LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.evholist, container, false);

		try {
			// Both branches give the app's data directory plus /databases/, so dbpath becomes that
			// directory followed by SchoolParent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DB_PATH = getActivity().getApplicationInfo().dataDir
						+ "/databases/";
			} else {
				DB_PATH = getActivity().getFilesDir().getParentFile().getPath()
						+ "/databases/";
			}

			dbpath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			Cursor cursor = db.rawQuery(
					"select " + "school_name,school_id,class_id" + " from "
							+ "SchoolParent", null);
			// Only the first row is read. On an empty table moveToFirst returns false and
			// getString throws; the catch below then leaves dsid and dclsid empty.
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

		// Connectivity is checked once, when the view is created; with no connection only a toast
		// is shown and the list stays empty.
		cd = new ConnectionDetector(getActivity());
		isInternetAvailable = cd.isConnectingToInternet();
		if (isInternetAvailable) {
			// Both ids must be non-empty, otherwise no task is started and no message is shown.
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
				Intent intent = new Intent(getActivity(),
						FulldescofEventsHolidays.class);
				// The position indexes ar_eventid directly; this holds because the adapter's rows
				// come from lists filled in the same order in the same loop.
				intent.putExtra("event_id", ar_eventid.get(position));
				startActivity(intent);
			}
		});

		return rootView;
	}

	private class RetrieveImage extends
			AsyncTask<String, String, Bitmap> {
		Bitmap bitmap;
		ImageView imageView;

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
					images.add(bitmap);
					imageView.setImageBitmap(bitmap);
				}
			}

		}

	}

	/**
	 * Loads the event list in the background. Its status and cnt fields carry the parsed result
	 * from postText to onPostExecute, and status stays null if the request or parsing fails before
	 * it is read.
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
		ImageView imageView;

		@Override
		protected void onPreExecute() {
			// Shows a modal dialog that neither a touch outside nor the back key can cancel;
			// onPostExecute dismisses it.
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Loading please wait...");
				progressDialog.show();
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
			return null;
		}

		/**
		 * Sends school_id and class_id as a UTF-8 form body and expects JSON with status, count
		 * and an events array. Every field of an event, and its image, is read before anything is
		 * appended. A JSONException on any field therefore drops that whole event and ends the
		 * loop, while events already appended stay aligned across all lists.
		 */
		private void postText() {
			try {
				String link = getString(R.string.Link);
				// The ids travel in the POST body, not in the query string, even though the URL
				// ends with a question mark.
				final String url = link + "getevents.php?";
				final HttpClient httpClient = new DefaultHttpClient();
				final HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("school_id", dsid));
				nameValuePairs.add(new BasicNameValuePair("class_id", dclsid));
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
							// count is compared as text; any value other than the exact string 0
							// leads to reading the events array.
							if (!this.cnt.equals("0")) {
								JSONArray events = json
										.getJSONArray("events");
								for (int i = 0; i < events.length(); i++) {
									JSONObject obj = events
											.getJSONObject(i);
									this.title1 = obj.getString("title");
									this.start_date1 = obj
											.getString("start_date");
									this.end_date1 = obj
											.getString("end_date");
									this.starttime = obj
											.getString("start_time");
									this.endtime = obj
											.getString("end_time");
									this.description1 = obj
											.getString("description");
									this.img = obj.getString("image");
									// eventId is the fragment's field and is overwritten for each
									// event; after the loop it holds the last event's id.
									eventId = obj.getString("event_id");

									bitmap = null;
									try {
										BitmapFactory.Options options = new BitmapFactory.Options();
								         // inSampleSize 8 keeps one pixel in eight along each
								         // axis, so an 800 by 600 image decodes as 100 by 75,
								         // about one sixty-fourth of the memory.
								         options.inSampleSize = 8;
										// The image is downloaded here on the worker thread, one
										// event at a time, before the next event is parsed.
										bitmap = BitmapFactory
												.decodeStream(
														(InputStream) new URL(
																img)
																.getContent(),
														null, options);
									} catch (FileNotFoundException e) {
										// Every failure in this block, including an
										// OutOfMemoryError while decoding, leaves bitmap null; the
										// event is still appended below.
										this.ierror = "File Not Found";
									} catch(OutOfMemoryError e){
									}


									catch (Exception e) {
										// ierror keeps only the text before the first colon, so
										// java.net.UnknownHostException: host becomes
										// java.net.UnknownHostException.
										String err = e.toString();
										if (err.contains(":")) {
											this.ierror = err.split(":")[0];
										} else {
											this.ierror = e.toString();
										}
									}
									// images and all seven lists are appended together to keep their
									// indexes aligned; a failed image adds null.
									images.add(bitmap);
									ar_tit.add(this.title1);
									ar_start.add(this.start_date1);

									ar_end.add(this.end_date1);
									ar_starttime.add(this.starttime);
									ar_endtime.add(this.endtime);
									ar_desc.add(this.description1);
									ar_eventid.add(eventId);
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
				// The dialog is closed before the result is checked, so it also closes when the
				// request failed.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			try {
				// When the request or parsing failed before status was set, status is null and
				// equals throws; the catch then shows a toast instead of setting an adapter.
				if (this.status.equals("success")) {
					// With count 0 the adapter is still set, over whatever the lists already hold.
					if (this.cnt.equals("0")) {
						Toast.makeText(getActivity(), "No events "
								, Toast.LENGTH_LONG).show();
					}

					 // The adapter stores references to the fragment's lists rather than copies,
					 // so getCount follows the current size of ar_tit.
					 lv.setAdapter(new CustomAdapter(getActivity(), images,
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
	 * Binds one row per entry of titles. The images come from the fragment's images list.
	 */
	public static class CustomAdapter extends BaseAdapter {
		Context context;
		int[] imageId;
		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> startDates = new ArrayList<String>();
		ArrayList<String> startTimes = new ArrayList<String>();
		ArrayList<String> endDates = new ArrayList<String>();
		ArrayList<String> endTimes = new ArrayList<String>();
		ArrayList<String> descriptions = new ArrayList<String>();

		/**
		 * Static, so each new adapter replaces the inflater that every instance uses with one from
		 * the latest constructor's context.
		 */
		private static LayoutInflater inflater = null;

		public CustomAdapter(Context mainActivity,
				ArrayList<Bitmap> images, ArrayList<String> titles,
				ArrayList<String> startDates,
				ArrayList<String> startTimes,
				ArrayList<String> endDates,
				ArrayList<String> endTimes,
				ArrayList<String> descriptions) {
			this.images = images;
			this.titles = titles;
			this.startDates = startDates;
			this.startTimes = startTimes;
			this.endDates = endDates;
			this.endTimes = endTimes;
			this.descriptions = descriptions;
			context = mainActivity;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public class Holder {
			TextView title, startdate, starttime, enddate, endtime, desc;
			ImageView img;

		}

		@Override
		public int getCount() {
			// The row count follows titles only; every other text list must be at least as long,
			// or getView throws for the extra positions.
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as an Integer, not the event; callers use the position
			// to index the lists.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row and Holder are built on every call; convertView is not reused, so each row
			// shown is inflated again.
			Holder holder = new Holder();
			View rowView;
			rowView = inflater.inflate(R.layout.events, null);
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.startdate = (TextView) rowView.findViewById(R.id.startdate);
			holder.starttime = (TextView) rowView.findViewById(R.id.starttime);
			holder.img = (ImageView) rowView.findViewById(R.id.iv1);

			holder.enddate = (TextView) rowView.findViewById(R.id.enddate);
			holder.endtime = (TextView) rowView.findViewById(R.id.endtime);
			holder.desc = (TextView) rowView.findViewById(R.id.desc);

			
			try
			{
				 // A null entry (no image) gives an empty drawable.
				 draw = new BitmapDrawable(
				 context.getResources(), images
				 .get(position));
				 // draw is the static field of Events, shared by all rows and adapters; each call
				 // replaces it just before it becomes this row's background.
				 holder.img.setBackgroundDrawable(draw);

			} catch (Exception e) {
				// a position past the images list keeps the default background
			}

			holder.title.setText(titles.get(position));

			// Each date and time gets a fixed label prefix, for example start date: followed by
			// the value from the response.
			holder.startdate.setText("start date:" + startDates.get(position));

			holder.starttime.setText("start time:" + startTimes.get(position));

			holder.enddate.setText("end date:" + endDates.get(position));

			holder.endtime.setText("end time:" + endTimes.get(position));

			holder.desc.setText(descriptions.get(position));

			return rowView;
		}

	}
}
