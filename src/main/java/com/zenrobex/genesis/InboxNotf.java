/*
 * Shows the parent's notification inbox as a list fragment. onCreateView reads the school and
 * student ids from the local SchoolParent table. If a connection is reported and both ids are
 * non-empty, it starts InboxNotifAsyncTask, which posts the ids to the server in the background
 * and adds each returned notification to six parallel lists owned by the fragment. Back on the UI
 * thread, the task binds those lists to the ListView through CustomAdapter. Tapping a row reads
 * the texts back from that row's views and hands them to Parent_NotificationView.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

public class InboxNotf extends Fragment {
	ListView inboxlst;
	public static String[]parentsList={"Rajesh's Parents","Aditi Mam","Sumit Sir","Aditi's Parents","Rajesh's Parents"};
	public static String[]datelist={"Mar 28","Mar 25","Mar 23","Mar 20","Mar 18"};
	/**
	 * These parallel lists are filled by InboxNotifAsyncTask; index i of every list describes the
	 * same notification, and CustomAdapter reads all six at the same position.
	 */
	ArrayList<String>arrname = new ArrayList<String>();
    ArrayList<String>arrtme = new ArrayList<String>();
    ArrayList<String>arrbody = new ArrayList<String>();
    ArrayList<String>arrSub = new ArrayList<String>();
    ArrayList<String>arrStatus = new ArrayList<String>();
    ArrayList<String>arrNtf = new ArrayList<String>();
    /**
     * This field is static, so it keeps the activity from the most recent onCreateView of any
     * instance of this fragment.
     */
    static Context context;
    Boolean isInternetAvailable = false;
	ConnectionDetector	cd;
	String dbpath="";
	/**
	 * This static path is rebuilt on every onCreateView from the current activity's data
	 * directory.
	 */
	private static String DB_PATH = "";
	 SQLiteDatabase db;
	 private static String DB_NAME = "SchoolParent";
	 /**
	  * sid and stu_id start empty and stay empty unless the table read below succeeds; the check
	  * before starting the task relies on that.
	  */
	 String sid="";
	 String clsid="";
	 String stu_id = "";
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.notficationlist1, container, false);
        inboxlst = (ListView) rootView.findViewById(R.id.lvnotf1);
        context = getActivity();
        // The task inserts into these lists rather than replacing them, so they are emptied before
        // a new fetch can add to them.
        arrname.clear();
        arrtme.clear();
        arrbody.clear();
        arrSub.clear();
    	try {
			// From API 17 the data directory comes from ApplicationInfo; on older builds it is the
			// parent of getFilesDir(). Both end in "/databases/".
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			    DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
			} else {
			    DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			// openOrCreateDatabase creates an empty file when none exists at dbpath, so a first
			// run reaches the query below without the table.
			db = SQLiteDatabase.openOrCreateDatabase (dbpath, null);
			// Only the first row is read. If the table is empty nothing is read; if it is missing,
			// the exception is caught. Either way sid and stu_id stay "".
			Cursor cursor = db.rawQuery ("select school_name,school_id,student_id from SchoolParent", null);
			if (cursor.moveToFirst()) {
				String sname = cursor.getString (cursor.getColumnIndex ("school_name"));
				sid = cursor.getString (cursor.getColumnIndex ("school_id"));
				stu_id = cursor.getString (cursor.getColumnIndex ("student_id"));
			}
			cursor.close ();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// ConnectionDetector's isConnectingToInternet result decides between starting the request
    	// and showing a toast.
    	cd = new ConnectionDetector(getActivity());
    	 isInternetAvailable = cd.isConnectingToInternet();
    	 if(isInternetAvailable){
    		 // If either id is empty, no request is made and no message is shown, so the list
    		 // simply stays empty.
    		 if(sid.length()>0 && stu_id.length()>0){
    		 new InboxNotifAsyncTask().execute();
    		 }
    	 }
    	 else{
    		 Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
    	 }
		// The click handler reads from the tapped row's views rather than from the lists, so the
		// values forwarded are exactly what that row displays.
		inboxlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                TextView from = (TextView) view.findViewById(R.id.tvnotlist1);
                TextView time = (TextView) view.findViewById(R.id.tvnotlist2);
                TextView subject = (TextView) view.findViewById(R.id.tvnotlist3);
                TextView message = (TextView) view.findViewById(R.id.tvnotlist4);
                TextView ntf = (TextView) view.findViewById(R.id.tvnotlist5);
                // The hidden id view (tvnotlist5) is not part of this test; a row opens when any
                // of the four visible texts is non-empty.
                if (from.length() > 0 || time.length() > 0 || subject.length() > 0 || message.length() > 0) {
                Intent i = new Intent(getActivity(), Parent_NotificationView.class);
                i.putExtra("fromAct", "inbox");
                i.putExtra("from",from.getText().toString().trim());
                i.putExtra("time", time.getText().toString().trim());
                i.putExtra("subject", subject.getText().toString().trim());
                i.putExtra("body", message.getText().toString().trim());
                i.putExtra("ntf", ntf.getText().toString().trim());
                startActivity(i);
            }
        	}
            });
		return rootView;
	}
	/**
	 * Adapter over six parallel lists. getCount uses senders, so every other list must be at least
	 * as long.
	 */
	public static class CustomAdapter extends BaseAdapter {
	    Context context;
	    ArrayList<String>senders;
	    ArrayList<String>times;
	    ArrayList<String>subjects;
	    ArrayList<String>bodies;
	    ArrayList<String>statuses;
	    ArrayList<String>ids;
	    int[] imageId;
	    /**
	     * The inflater is static and shared by all adapters; each constructor replaces it with one
	     * from its own context.
	     */
	    private static LayoutInflater inflater = null;
	    /**
	     * The bodies come before the subjects, as the caller passes them; each row still shows the
	     * subject above the body.
	     */
	    public CustomAdapter(Context mainActivity, ArrayList<String>senders,ArrayList<String>times,
	    		ArrayList<String>bodies,ArrayList<String>subjects,ArrayList<String>statuses,
    		ArrayList<String>ids) {
	        this.senders =senders;
	        this.times =times;
	        this.subjects =subjects;
	        this.bodies =bodies;
	        this.statuses =statuses;
	        this.ids =ids;
	        context=mainActivity;
	        inflater = ( LayoutInflater )context.
	                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	    }
	 
	    public int getCount() {
	        return senders.size();
	    }
	 
	    /**
	     * getItem returns the position itself, not a notification, and getItemId does the same.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    public class Holder
	    {
	        TextView sender,time,subject,body,id;
	    }
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // Every call inflates a fresh row and ignores convertView, so the Holder only groups
	        // lookups within one call.
	        Holder holder=new Holder();
	        View rowView = null;
	        rowView = inflater.inflate(R.layout.notifacationlist_item, null);
	        holder.sender=(TextView) rowView.findViewById(R.id.tvnotlist1);
	        holder.time=(TextView) rowView.findViewById(R.id.tvnotlist2);
	        holder.subject=(TextView) rowView.findViewById(R.id.tvnotlist3);
	        holder.body=(TextView) rowView.findViewById(R.id.tvnotlist4);
	        holder.id=(TextView) rowView.findViewById(R.id.tvnotlist5);
	        // A status of 1 draws sender, time and subject in bold with a normal body; any other
	        // number draws everything normal. A non-numeric status makes parseInt throw
	        // NumberFormatException out of getView.
	        if(Integer.parseInt(statuses.get(position)) == 1){
	        	holder.sender.setTypeface(holder.sender.getTypeface(), Typeface.BOLD);
	        	holder.time.setTypeface(holder.time.getTypeface(), Typeface.BOLD);
	        	holder.subject.setTypeface(holder.subject.getTypeface(), Typeface.BOLD);
	        	holder.body.setTypeface(holder.body.getTypeface(), Typeface.NORMAL);
	        }else{
	        	holder.sender.setTypeface(holder.sender.getTypeface(), Typeface.NORMAL);
	        	holder.time.setTypeface(holder.time.getTypeface(), Typeface.NORMAL);
	        	holder.subject.setTypeface(holder.subject.getTypeface(), Typeface.NORMAL);
	        	holder.body.setTypeface(holder.body.getTypeface(), Typeface.NORMAL);
	        }
	        holder.sender.setText(senders.get(position));
	        holder.time.setText(times.get(position));
	        holder.subject.setText(subjects.get(position));
	        holder.body.setText(bodies.get(position));
	        // The notification id goes into the fifth view so that onItemClick can forward it as
	        // "ntf".
	        holder.id.setText(ids.get(position));

	        return rowView;
	    }
	 
	}
	/**
	 * The task runs in three stages: onPreExecute shows a blocking dialog, doInBackground fills
	 * the fragment's lists and the status/count fields, and onPostExecute attaches the adapter on
	 * the UI thread.
	 */
	public class InboxNotifAsyncTask extends AsyncTask<String,String,String>{

		private ProgressDialog progressDialog;
		/**
		 * status stays null if the request or parsing fails before it is set. In that case
		 * status.equals in onPostExecute throws, and the exception text is shown as a toast.
		 */
		String status;
		/**
		 * count keeps "0" unless a successful response supplies another value.
		 */
		String count = "0";
		@Override
		protected void onPreExecute() {
			// The dialog is built only when none exists; onPostExecute sets the field back to null
			// after dismissing it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Loading please wait...");
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				// Neither the back button nor a touch outside can dismiss the dialog, so it stays
				// up until onPostExecute.
				progressDialog.setCancelable(false);

			}
		}
		@Override
		protected String doInBackground(String... params) {
			// doInBackground always returns null; results reach onPostExecute only through the
			// fragment's lists and this task's status and count fields.
			try {
				postText();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		private void postText() {
			try {
				// The endpoint is the base address from R.string.Link followed by the script name.
				String url = getString(R.string.Link)+"get-parent-notifications.php";
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost post = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("school_id",sid));
				nameValuePairs.add(new BasicNameValuePair("student_id",stu_id));
				// The two ids are sent as a UTF-8 form body with the keys school_id and
				// student_id.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				
				HttpResponse response = httpclient.execute(post);
				

				// Reading from the Connection and dump to a String
	               HttpEntity messageEntity = response.getEntity();
	               if (messageEntity != null) {
	                   String responseStr = EntityUtils.toString(messageEntity);
	                   Log.v("getInbox", "Response value : " + responseStr);
	                   // The expected shape is {status, count, notifications:[{first_name, time,
	                   // subject, message_body, status, id, user_type}]}. Any JSON error is
	                   // dropped silently, and notifications added before the failing one stay in
	                   // the lists.
	                   try{
	                	   JSONObject jObject = new JSONObject(responseStr);
	                	   status = jObject.getString("status");
	                	   if(status.equals("success")){
	                		   count = jObject.getString("count");
	                		   // count is compared as a string, so only the exact text "0" skips
	                		   // reading the array.
	                		   if(!count.equals("0")){
	                		   JSONArray inboxarray = jObject.getJSONArray("notifications");
	                		   for(int i=0;i<inboxarray.length();i++){
	                			   JSONObject notification = inboxarray.getJSONObject(i);
	                			   String from = notification.getString("first_name");
	                			   String time = notification.getString("time");
	                			   String subject  = notification.getString("subject");
	                			   String message = notification.getString("message_body");
	                			   // This local status shadows the task's status field, which
	                			   // keeps the response-level value that onPostExecute checks.
	                			   String status = notification.getString("status");
	                			   String ntf = notification.getString("id");
	                			   // user_type 2 marks a teacher, so a first_name of "A" is listed
	                			   // as "A (Teacher)"; any other number shows the name alone.
	                			   int user_type = Integer.parseInt(notification.getString("user_type"));
	                			   if(user_type == 2){
	                				   // add(i, ...) inserts at index i. When the list starts
	                				   // empty, this appends in response order.
	                				   arrname.add(i,from+" (Teacher)");
	                			   }else{
	                			   arrname.add(i,from);
	                			   }
	                			   arrtme.add(i,time);
	                			   arrbody.add(i,message);
	                			   arrSub.add(i,subject);
	                			   arrStatus.add(i,status);
	                			   arrNtf.add(i,ntf);
	                		   }
	                	   }
	                	   }
	                   }catch(Exception e){
	                	   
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
				// The dialog is dismissed only if it is still showing; any exception here is
				// printed so the adapter step still runs.
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) { e.printStackTrace();}
			try {
				// A successful response with count "0" shows "No Mails" but still attaches an
				// adapter, which then has no rows.
				if(status.equals("success")){
					if(count.equals("0")){
						Toast.makeText(getActivity(), "No Mails", Toast.LENGTH_LONG).show();
					}
					// The adapter receives the same list objects the task filled, in
					// body-before-subject order.
					CustomAdapter adapter = new CustomAdapter(getActivity(), arrname, arrtme, arrbody, arrSub, arrStatus, arrNtf);
		        	inboxlst.setAdapter(adapter);
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
	}

}
