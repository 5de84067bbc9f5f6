/*
 * Lists the student's fee receipts. onCreate reads mute, ulogin, school_id and student_id from the
 * first SchoolParent row. If ConnectionDetector reports a connection, getCollectionHistory posts
 * the two ids as JSON through CustomAsync to the ApiEndpoints.getStudentCollectionHistory path.
 * The callback accepts only a reply whose field named by R.string.resp is "1". It then shows a
 * blocking "No Receipts Available" dialog that finishes the activity, or builds one
 * FeeHistoryListModel per collection_details entry for a FeeHistoryAdapter bound to feeHistory.
 * Failures while reading the database or parsing the reply are swallowed, leaving the list empty.
 */
package com.zenrobex.genesis;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenrobex.genesis.adapter.FeeHistoryAdapter;
import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.models.FeeHistoryListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collections extends Activity {

    SQLiteDatabase db;

    /**
     * Static, so it is shared by all instances, and each onCreate reassigns it.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String databasePath;
    String muteStatus = "";
    String loginStatus = "";
    String studentId, schoolId, gid, collectionType = "", stu_ids;
    ListView feeHistory;
    FeeHistoryAdapter feeHistoryAdapter;
    ArrayList<FeeHistoryListModel> feeHistoryListModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        //get Database info
        try {
            // Any failure inside this try leaves studentId and schoolId null while onCreate
            // continues to the network request.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            databasePath = DB_PATH + DB_NAME;
            db = SQLiteDatabase
                    .openOrCreateDatabase(databasePath, null);

            Cursor cursor = db.rawQuery(
                    "select mute,ulogin,school_id,student_id from SchoolParent", null);

            cursor.moveToFirst();

            muteStatus = cursor.getString(cursor.getColumnIndex("mute"));
            loginStatus = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));

            cursor.close();
        } catch (Exception e) {
        }

        feeHistory = (ListView) findViewById(R.id.feeHistory);
        feeHistoryListModels = new ArrayList<FeeHistoryListModel>();

        ConnectionDetector cd = new ConnectionDetector(this);
        // When there is no connection, only a toast is shown and the list keeps no adapter.
        if (cd.isConnectingToInternet()) {
            try {
                getCollectionHistory();
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(Collections.this, "Your not connected to internet",  Toast.LENGTH_SHORT).show();
        }
    }

    public void getCollectionHistory() {
        try {
            JSONObject obj = new JSONObject();
            // If the database read failed, these values are null. JSONObject.put with a null value
            // removes the key, so the request is sent without it.
            obj.put("school_id", schoolId);
            obj.put("student_id", studentId);

            // The base address comes from the R.string.Link resource, and the endpoint path is
            // appended to it.
            String url = getString(R.string.Link) + ApiEndpoints.getStudentCollectionHistory;
            Log.e("url", url);
            Log.e("sending", obj.toString());
            CustomAsync async = new CustomAsync(Collections.this, obj, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String response) {
                    try {
                        // TextUtils.isEmpty already treats null as empty. Either case shows the
                        // retry toast and stops before any parsing.
                        if (response == null || TextUtils.isEmpty(response)) {
                            Toast.makeText(Collections.this, "Unable to contact server.Please Try Again",  Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            Log.e("response", response);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        return;

                    }

                    try {
                        JSONObject obj = new JSONObject(response);
                        String resp = obj.getString(getString(R.string.resp));
                        // Any value other than "1" ends the callback silently, without a dialog or
                        // a list.
                        if (resp.equals("1")) {

                            JSONArray collectionDetailsArray = obj.getJSONArray("collection_details");

                            // isNull(0) is true both for an empty array and for an array whose
                            // first element is null. For example, [] and [null, {...}] both lead
                            // to the dialog.
                            if (collectionDetailsArray.isNull(0)) {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Collections.this);
                                builder.setMessage("No Receipts Available");
                                builder.setPositiveButton("Okay",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Collections.this.finish();
                                            }
                                        });
                                // Not cancelable, so the only way out is "Okay", which dismisses
                                // the dialog and finishes the activity.
                                builder.setCancelable(false);
                                builder.show();

                            } else {

                                // Each entry produces one row. For invoice_id "42" and
                                // total_amount "1500", the amount shows as "₹ 1500", the file URI
                                // is the top-level download_pdf_url followed by "42", and the file
                                // name is "42.pdf".
                                for (int j = 0; j < collectionDetailsArray.length(); j++) {
                                    JSONObject collectionDetailJsonObject = collectionDetailsArray.getJSONObject(j);

                                    FeeHistoryListModel model = new FeeHistoryListModel();
                                    model.setStudtentName(collectionDetailJsonObject.getString("first_name"));
                                    model.setRecieptNo(collectionDetailJsonObject.getString("invoice_id"));
                                    model.setAmount("\u20b9 " + collectionDetailJsonObject.getString("total_amount"));
                                    model.setFile_uri(obj.getString("download_pdf_url") + collectionDetailJsonObject.getString("invoice_id"));
                                    model.setFile_type(collectionDetailJsonObject.getString("invoice_id") + ".pdf");
                                    // If any entry lacks one of these keys, getString throws and
                                    // the outer catch ends the callback before an adapter is set.
                                    // Models added before that point are kept but never shown.
                                    feeHistoryListModels.add(model);

                                }

                                // The adapter is created only once, after the loop, so the list is
                                // bound a single time with every parsed row.
                                feeHistoryAdapter = new FeeHistoryAdapter(Collections.this, R.layout.feehistorylistitem, feeHistoryListModels);
                                feeHistory.setAdapter(feeHistoryAdapter);

                            }
                        }
                    } catch (Exception e) {

                    }

                }
            });
            async.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
