/*
 * Shows a parent the homework for their child's class as a three-level expandable list: group
 * keys, then subjects, then each subject's notes. onCreateView reads school_id and class_id from
 * the local SchoolParent table. It starts ClassDataAsyncTask only when a connection is reported
 * and both ids are non-empty. The task's postText posts the ids to the homework endpoint and fills
 * the shared groups list from the JSON reply. onPostExecute then closes the progress dialog and
 * calls addToList, which inflates nested rows into mLinearListView. That container is found in
 * onCreateView, which returns before onPostExecute can run on the main thread.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.json.JSONTokener;

public class Parent_Homework extends Fragment {

    private LinearLayout mLinearListView;
    TextView mGroupName,mSubItemName,mItemName;
    /**
     * Created empty in each onCreateView, filled by postText on the background thread, and read by
     * addToList only after the task has finished.
     */
    public ArrayList<Parent_HomeworkPOJO> groups;
    public ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList = new ArrayList<>();
    String catName,itemName;
    ArrayList<String> etypes=new ArrayList<String>();
    /**
     * A single flag shared by every top-level row, so it holds the last toggle made on any row.
     * It only sets how rows start when built; a touch reads the row's own container.
     */
    boolean isFirstViewClick=false;
    /**
     * Plays the role of isFirstViewClick for the second level, and is shared by every subject row
     * in every group.
     */
    boolean isSecondViewClick=false;
    Boolean isInternetAvailable = false;
    ConnectionDetector cd;
    String sid="",clsid="";
    SQLiteDatabase db;
    int cnt;
    String name,stu_ids;
    String dbpath;
    /**
     * Set in onCreateView to the app's databases directory; static, so every instance of this
     * fragment shares the last value written.
     */
    private static String DB_PATH = "";

    /**
     * Static reference to the hosting activity, set in onCreateView; addToList uses it to get the
     * layout inflater.
     */
    private static Context context;
    private static String DB_NAME="SchoolParent";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.p_homework, container, false);
        context = getActivity();
        try{

            // From API 17 the data directory comes from ApplicationInfo, and older versions derive
            // it from the parent of the files directory. Either way dbpath ends in
            // "/databases/SchoolParent".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
            }
            else
            {
                DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath=DB_PATH+DB_NAME;
            // openOrCreateDatabase creates an empty file if none exists. The query below then
            // fails for lack of the table, and the catch leaves both ids empty.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            Cursor  cursor = db.rawQuery("select school_name,school_id,class_id from SchoolParent",null);
            // On an empty table this returns false and the reads below are skipped, leaving sid
            // and clsid as "".
            if (cursor.moveToFirst()) {

                cursor.getString(cursor.getColumnIndex("school_name"));
                sid=cursor.getString(cursor.getColumnIndex("school_id"));
                clsid=cursor.getString(cursor.getColumnIndex("class_id"));
            }
            cursor.close();
            db.close();

        }catch (Exception e){
            // Any database failure is only logged; sid and clsid stay "" and the length check
            // below then skips the request.
            e.printStackTrace();
        }

        groups = new ArrayList<Parent_HomeworkPOJO>();

        cd = new ConnectionDetector(getActivity());
        isInternetAvailable = cd.isConnectingToInternet();
        if (isInternetAvailable){

            // With either id empty no task starts and the list stays blank, with no message to the
            // user.
            if(clsid.length()>0 && sid.length() > 0){

                ClassDataAsyncTask classDataAsyncTask = new ClassDataAsyncTask();
                // The argument is ignored, since doInBackground never reads its parameters.
                classDataAsyncTask.execute((String) null);
            }

        } else {

            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

        mLinearListView = (LinearLayout) v.findViewById(R.id.linear_listview);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }

    // Builds the three-level expandable homework list
    private void addToList() {


        // Walks the groups in the order postText added them; each gets a p_homewrk_listitem row
        // whose linear_scroll container will hold its subjects.
        for (int i = 0; i < groups.size(); i++) {

            //FIRST LIST
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null root means the layout_ attributes of the row's root take
            // effect only once addView attaches it.
            View v = vi.inflate(R.layout.p_homewrk_listitem, null);

            mGroupName = (TextView) v.findViewById(R.id.textViewName);

            final RelativeLayout mLinearFirst = (RelativeLayout) v
                    .findViewById(R.id.linearFirst);

            final ImageView mImageArrowFirst =(ImageView) v
                    .findViewById(R.id.imageFirstArrow);

            final LinearLayout mLinearScrollSecond = (LinearLayout) v
                    .findViewById(R.id.linear_scroll);

            // The fields start false, so rows normally begin collapsed with the left arrow; a true
            // value left by an earlier toggle makes new rows start expanded.
            if(!isFirstViewClick) {

                mLinearScrollSecond.setVisibility(View.GONE);
                mImageArrowFirst.setBackgroundResource(R.drawable.arw_lt);
            }else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);
                mImageArrowFirst.setBackgroundResource(R.drawable.arw_down);
            }
            mLinearFirst.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Each group toggles on its own container's visibility.
                    if(mLinearScrollSecond.getVisibility()!=View.VISIBLE) {
                        isFirstViewClick=true;

                        mImageArrowFirst.setBackgroundResource(R.drawable.arw_down);
                        mLinearScrollSecond.setVisibility(View.VISIBLE);

                    }else
                    {
                        isFirstViewClick=false;
                        mImageArrowFirst.setBackgroundResource(R.drawable.arw_lt);
                        mLinearScrollSecond.setVisibility(View.GONE);
                    }

                    // Returning false leaves the event unconsumed, so other handlers on the row
                    // still receive it.
                    return false;
                }
            });


            // The group name is the JSON key under "subjects" that postText used for this group.
            name = groups.get(i).getpName();

            mGroupName.setText(name);


            //SECOND LIST
            for (int j = 0; j < groups.get(i).getmSubCategoryList().size() ; j++) {


                // One p_homework_listitem1 row per subject of group i; its linear_scroll_third
                // container holds that subject's items.
                LayoutInflater vi1 = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v1 = vi1.inflate(R.layout.p_homework_listitem1, null);


                mSubItemName=(TextView) v1.findViewById(R.id.textViewTitle);

                final RelativeLayout mLinearSecond = (RelativeLayout) v1
                        .findViewById(R.id.linearSecond);

                final ImageView mImageArrowSecond =(ImageView) v1
                        .findViewById(R.id.imageSecondArrow);

                final LinearLayout mLinearScrollThird = (LinearLayout) v1
                        .findViewById(R.id.linear_scroll_third);

                // Uses the same start-state rule as the first level, but driven by the shared
                // isSecondViewClick.
                if(!isSecondViewClick) {

                    mLinearScrollThird.setVisibility(View.GONE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.arw_lt);
                }else {
                    mLinearScrollThird.setVisibility(View.VISIBLE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.arw_down);
                }
                mLinearSecond.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if(mLinearScrollThird.getVisibility()!=View.VISIBLE) {
                            isSecondViewClick=true;

                            mImageArrowSecond.setBackgroundResource(R.drawable.arw_down);
                            mLinearScrollThird.setVisibility(View.VISIBLE);

                        }else
                        {
                            isSecondViewClick=false;
                            mImageArrowSecond.setBackgroundResource(R.drawable.arw_lt);
                            mLinearScrollThird.setVisibility(View.GONE);
                        }



                        return false;
                    }
                });



                // catName is the subject_name value postText read from the reply.
                catName = groups.get(i).getmSubCategoryList().get(j).getpSubCatName();

                mSubItemName.setText(catName);

                //THIRD
                for (int k = 0; k < groups.get(i).getmSubCategoryList().get(j).getmItemListArray().size() ; k++) {


                    // One p_homework_listitem2 row per item. postText gives each subject exactly
                    // one item built from its notes, so expanding a subject shows a single line.
                    LayoutInflater vi2 = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View v2 = vi2.inflate(R.layout.p_homework_listitem2, null);
                    mItemName=(TextView) v2.findViewById(R.id.textViewItemName);

                    itemName = groups.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getItemName();

                    mItemName.setText(itemName);

                    // Children are added to each container before the container joins its parent;
                    // the order of addView calls is the order shown on screen.
                    mLinearScrollThird.addView(v2);

                }

                mLinearScrollSecond.addView(v1);
            }

            // Rows are appended after any already in mLinearListView, and nothing in this method
            // removes earlier ones.
            mLinearListView.addView(v);

        }
    }

    /**
     * Runs postText off the main thread between a blocking progress dialog and the list build; its
     * String parameters and result are unused.
     */
    class ClassDataAsyncTask extends AsyncTask<String, String, String> {

        String sub,notes,add,status1,status,status2,date1;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // A new task instance starts with progressDialog null, so each execution creates and
            // shows its own dialog.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                // Not cancelable by back or outside touch, so the user waits until onPostExecute
                // closes it.
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // postText catches its own network and JSON errors; these catches only see
                // anything that escapes it.
                postText();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns null; results reach the UI only through groups.
            return null;

        }

        private void postText() {

            try
            {
                // The Link string resource is used as a plain prefix, so it must end where
                // "homework.php" begins.
                String url = getString(R.string.Link)+"homework.php";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("school_id", sid));
                nameValuePairs.add(new BasicNameValuePair("class_id", clsid));
                // Sends the form fields school_id and class_id, URL-encoded as UTF-8.
                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

                HttpResponse response = httpClient.execute(postRequest);
                HttpEntity entity = response.getEntity();
                // A reply with no entity leaves groups empty, and the list is built with no rows.
                if (entity!=null)
                {
                    final String responseString = EntityUtils.toString(entity);
                    Log.e("response_homework", responseString + " p p " + nameValuePairs.toString());

                    try
                    {
                        // The reply is parsed twice: status is read from obj and the subjects from
                        // masterobj.
                        JSONObject obj = new JSONObject(responseString);
                        JSONObject masterobj = (JSONObject) new JSONTokener(responseString).nextValue();
                        status1=obj.getString("status");

                        // A status other than "success" leaves groups empty. A missing key throws
                        // into the silent catch below, with the same result.
                        if(status1.equals("success")){

                            //extract the subject list
                            JSONObject subjects=masterobj.getJSONObject("subjects");
                            // Expected shape: "subjects" maps each key to an array of objects with
                            // subject_name and notes. For example
                            // {"status":"success","subjects":{"K":[{"subject_name":"S","notes":"N"}]}}
                            // yields group K, subject S and item N.
                            Iterator<String> iterator= subjects.keys();
                            Log.e("iterator",""+iterator.toString()+"\n"+subjects.toString());
                            while(iterator.hasNext())
                            {

                                String key =iterator.next();
                                JSONArray jarray = subjects.getJSONArray(key);
                                // A fresh list for each key, so each group owns only its own
                                // subjects; the field of the same name is not touched.
                                ArrayList<Parent_HomeworkPOJO.SubCategory> pSubItemArrayList = new ArrayList<>();
                                for(int i=0;i<jarray.length();i++)
                                {
                                    JSONObject childJSONObject = jarray.getJSONObject(i);
                                    sub=childJSONObject.getString("subject_name");//subject name
                                    notes=childJSONObject.getString("notes");//homework

                                    //add the subject with its homework notes
                                    ArrayList<Parent_HomeworkPOJO.SubCategory.ItemList> items = new ArrayList<>();
                                    items.add(new Parent_HomeworkPOJO.SubCategory.ItemList(notes, ""));

                                    pSubItemArrayList.add(new Parent_HomeworkPOJO.SubCategory(sub, items));
                                }
                                // A group is added only after all its entries parse. An exception
                                // mid-array drops that group and every later key, but groups
                                // already added stay.
                                groups.add(new Parent_HomeworkPOJO(key, pSubItemArrayList));
                            }
                        }
                    }
                    catch(Exception e)
                    {

                    }
                }
            }
            catch(ClientProtocolException e){
                // Network failures are only logged; groups keeps whatever was added, which here is
                // nothing.
                e.printStackTrace();
            }
            catch(IOException e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            try{
                // The reference is cleared after cancel, so a later isShowing check in this task
                // would hit null and be caught.
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            try{
                // Runs even when the request failed, and then adds no rows because groups is
                // empty.
                addToList();
            }catch (Exception e){

                e.printStackTrace();
            }

        }
    }
}
