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

/**
 * Lists the parent's inbox notifications, fetched for the school and student ids stored in the
 * local SchoolParent table.
 */
public class InboxNotf extends Fragment {
	ListView inboxlst;
	public static String[]parentsList={"Rajesh's Parents","Aditi Mam","Sumit Sir","Aditi's Parents","Rajesh's Parents"};
	public static String[]datelist={"Mar 28","Mar 25","Mar 23","Mar 20","Mar 18"};
	/**
	 * arrname through arrNtf are parallel lists: index i in each holds one field of the same
	 * notification. The adapter takes its row count from arrname.
	 */
	ArrayList<String>arrname = new ArrayList<String>();
    ArrayList<String>arrtme = new ArrayList<String>();
    ArrayList<String>arrbody = new ArrayList<String>();
    ArrayList<String>arrSub = new ArrayList<String>();
    ArrayList<String>arrStatus = new ArrayList<String>();
    ArrayList<String>arrNtf = new ArrayList<String>();
    static Context context;
    Boolean isInternetAvailable = false;
	ConnectionDetector	cd;
	String dbpath="";
	private static String DB_PATH = "";
	 SQLiteDatabase db;
	 private static String DB_NAME = "SchoolParent";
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
        arrname.clear();
        arrtme.clear();
        arrbody.clear();
        arrSub.clear();
    	try {
			// From API 17 the app data dir comes from ApplicationInfo; older versions use the
			// parent of the files dir. Both lead to the app's databases folder.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			    DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
			} else {
			    DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
			}
			dbpath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase (dbpath, null);
			// Only the first row is read. If the table is empty nothing is read; if it is missing,
			// the exception is caught. Either way sid and stu_id stay "".
			Cursor c = db.rawQuery ("select school_name,school_id,student_id from SchoolParent", null);
			if (c.moveToFirst()) {
				String sname = c.getString (c.getColumnIndex ("school_name"));
				sid = c.getString (c.getColumnIndex ("school_id"));
				stu_id = c.getString (c.getColumnIndex ("student_id"));
			}
			c.close ();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	cd = new ConnectionDetector(getActivity());
    	 isInternetAvailable = cd.isConnectingToInternet();
    	 if(isInternetAvailable){
    		 // The request runs only when both ids were loaded. Otherwise the list stays empty and
    		 // no message is shown.
    		 if(sid.length()>0 && stu_id.length()>0){
    		 new InboxNotifAsyncTask().execute();
    		 }
    	 }
    	 else{
    		 Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
    	 }
		// A click reads the row's displayed text back from its views rather than from the lists.
		// tvnotlist5 carries the notification id.
		inboxlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                TextView from = (TextView) view.findViewById(R.id.tvnotlist1);
                TextView time = (TextView) view.findViewById(R.id.tvnotlist2);
                TextView subjec = (TextView) view.findViewById(R.id.tvnotlist3);
                TextView message = (TextView) view.findViewById(R.id.tvnotlist4);
                TextView ntf = (TextView) view.findViewById(R.id.tvnotlist5);
                // The detail screen opens if any of the four visible fields has text.
                if (from.length() > 0 || time.length() > 0 || subjec.length() > 0 || message.length() > 0) {
                Intent i = new Intent(getActivity(), Parent_NotificationView.class);
                i.putExtra("fromAct", "inbox");
                i.putExtra("from",from.getText().toString().trim());
                i.putExtra("time", time.getText().toString().trim());
                i.putExtra("subject", subjec.getText().toString().trim());
                i.putExtra("body", message.getText().toString().trim());
                i.putExtra("ntf", ntf.getText().toString().trim());
                startActivity(i);
            }
        	}
            });
		return rootView;
	}
	/**
	 * Adapter over six parallel lists. getCount uses result1, so every other list must be at least
	 * as long.
	 */
	public static class CustomAdapter extends BaseAdapter {
	    Context context;
	    ArrayList<String>result1;
	    ArrayList<String>result2;
	    ArrayList<String>result3;
	    ArrayList<String>result4;
	    ArrayList<String>result5;
	    ArrayList<String>result6;
	    int[] imageId;
	    /**
	     * The inflater is static, so all adapters share it, and each new adapter replaces it.
	     */
	    private static LayoutInflater inflater = null;
	    /**
	     * The third parameter is result4 and the fourth is result3. The caller passes body then
	     * subject, so tv3 shows the subject and tv4 the body.
	     */
	    public CustomAdapter(Context mainActivity, ArrayList<String>result1,ArrayList<String>result2,
	    		ArrayList<String>result4,ArrayList<String>result3,ArrayList<String>result5,
    		ArrayList<String>result6) {
	        this.result1 =result1;
	        this.result2 =result2;
	        this.result3 =result3;
	        this.result4 =result4;
	        this.result5 =result5;
	        this.result6 =result6;
	        context=mainActivity;
	        inflater = ( LayoutInflater )context.
	                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	    }
	 
	    public int getCount() {
	        return result1.size();
	    }
	 
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    public class Holder
	    {
	        TextView tv1,tv2,tv3,tv4,tv5;
	    }
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        Holder holder=new Holder();
	        View rowView = null;
	        rowView = inflater.inflate(R.layout.notifacationlist_item, null);
	        holder.tv1=(TextView) rowView.findViewById(R.id.tvnotlist1);
	        holder.tv2=(TextView) rowView.findViewById(R.id.tvnotlist2);
	        holder.tv3=(TextView) rowView.findViewById(R.id.tvnotlist3);
	        holder.tv4=(TextView) rowView.findViewById(R.id.tvnotlist4);
	        holder.tv5=(TextView) rowView.findViewById(R.id.tvnotlist5);
	        // The status must parse as an int, or NumberFormatException is thrown. A value of 1
	        // makes sender, time and subject bold.
	        if(Integer.parseInt(result5.get(position)) == 1){
	        	holder.tv1.setTypeface(holder.tv1.getTypeface(), Typeface.BOLD);
	        	holder.tv2.setTypeface(holder.tv2.getTypeface(), Typeface.BOLD);
	        	holder.tv3.setTypeface(holder.tv3.getTypeface(), Typeface.BOLD);
	        	holder.tv4.setTypeface(holder.tv4.getTypeface(), Typeface.NORMAL);
	        }else{
	        	holder.tv1.setTypeface(holder.tv1.getTypeface(), Typeface.NORMAL);
	        	holder.tv2.setTypeface(holder.tv2.getTypeface(), Typeface.NORMAL);
	        	holder.tv3.setTypeface(holder.tv3.getTypeface(), Typeface.NORMAL);
	        	holder.tv4.setTypeface(holder.tv4.getTypeface(), Typeface.NORMAL);
	        }
	        holder.tv1.setText(result1.get(position));
	        holder.tv2.setText(result2.get(position));
	        holder.tv3.setText(result3.get(position));
	        holder.tv4.setText(result4.get(position));
	        holder.tv5.setText(result6.get(position));

	        return rowView;
	    }
	 
	}
	/**
	 * Posts the school and student ids, fills the parallel lists in the background, and binds the
	 * adapter on the UI thread.
	 */
	public class InboxNotifAsyncTask extends AsyncTask<String,String,String>{

		private ProgressDialog progressDialog;
		String status;
		/**
		 * Holds the server's "count" as a string. It stays "0" unless a success response is read.
		 */
		String statu = "0";
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user stays on the screen until onPostExecute
			// dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Loading please wait...");
				progressDialog.show();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);

			}
		}
		@Override
		protected String doInBackground(String... params) {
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
				// The endpoint is the R.string.Link base plus the script name.
				String url = getString(R.string.Link)+"get-parent-notifications.php";
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost post = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("school_id",sid));
				nameValuePairs.add(new BasicNameValuePair("student_id",stu_id));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				
				HttpResponse response = httpclient.execute(post);
				

				// Reading from the Connection and dump to a String
	               HttpEntity messageEntity = response.getEntity();
	               if (messageEntity != null) {
	                   String responseStr = EntityUtils.toString(messageEntity);
	                   Log.v("getInbox", "Response value : " + responseStr);
	                   try{
	                	   JSONObject jObject = new JSONObject(responseStr);
	                	   status = jObject.getString("status");
	                	   // Rows are read only for status "success". A count of "0" skips the
	                	   // notifications array entirely.
	                	   if(status.equals("success")){
	                		   statu = jObject.getString("count");
	                		   if(!statu.equals("0")){
	                		   JSONArray inboxarray = jObject.getJSONArray("notifications");
	                		   for(int i=0;i<inboxarray.length();i++){
	                			   JSONObject finalobject = inboxarray.getJSONObject(i);
	                			   String from = finalobject.getString("first_name");
	                			   String time = finalobject.getString("time");
	                			   String titel  = finalobject.getString("subject");
	                			   String message = finalobject.getString("message_body");
	                			   String status = finalobject.getString("status");
	                			   String ntf = finalobject.getString("id");
	                			   // user_type 2 adds a suffix, so first_name "X" is shown as "X
	                			   // (Teacher)".
	                			   int user_type = Integer.parseInt(finalobject.getString("user_type"));
	                			   if(user_type == 2){
	                				   arrname.add(i,from+" (Teacher)");
	                			   }else{
	                			   arrname.add(i,from);
	                			   }
	                			   arrtme.add(i,time);
	                			   arrbody.add(i,message);
	                			   arrSub.add(i,titel);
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
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) { e.printStackTrace();}
			try {
				// status is null when the request failed before parsing. The exception this throws
				// is caught below and shown as a toast.
				if(status.equals("success")){
					// After the "No Mails" toast, an adapter over the empty lists is still set.
					if(statu.equals("0")){
						Toast.makeText(getActivity(), "No Mails", Toast.LENGTH_LONG).show();
					}
					CustomAdapter adb = new CustomAdapter(getActivity(), arrname, arrtme, arrbody, arrSub, arrStatus, arrNtf);
		        	inboxlst.setAdapter(adb);
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
	}

}
