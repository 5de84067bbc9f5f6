/*
 * Lists the fee items of one term, showing each item's name, amount in rupees, due date as
 * dd/MM/yyyy and a pay button. The button appears only when the amount is non-zero and the pay
 * status is "show". When a row is first inflated, the user's email, student name and school and
 * student ids are read from the first row of the local SQLite table SchoolParent into adapter
 * fields. A pay click later reads those fields. If the device is online, the click builds a JSON
 * payment request for the item, with the gateway's product and login, and sends it through
 * CustomAsync. When the response has status 1, get_trans_id appends the returned mer_txn to the
 * pending list in preferences and starts SubPayActivity with the payment details.
 */
package com.zenrobex.genesis.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenrobex.genesis.ConnectionDetector;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.SubPayActivity;
import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.PendingTxns;
import com.zenrobex.genesis.models.Fee_model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeesSubListAdapterTerm extends BaseAdapter {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Context con;
    ArrayList<Fee_model> fee_data;
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    String dbpath;
    /**
     * Filled by the database read in getView and read by the pay click. sid and stid stay null if
     * that read never succeeded.
     */
    String sid, stid,muty="",lstatus="";
    String student_name = "",userEmail="";
    SharedPreferences user_data;
    String transaction_id = "";
    String mer_idd = "";
    String stu_ids;

    
      
       /**
        * Needs a Context whose getSharedPreferences can be called, because the preferences are
        * opened here straight away.
        */
       public FeesSubListAdapterTerm(Context con, ArrayList<Fee_model> fee_data) {

        this.con = con;
        this.fee_data = fee_data;
        // Preferences file "Mertxns", private to the app. get_trans_id adds each new mer_txn
        // to the pending list kept here.
        user_data = con.getSharedPreferences("Mertxns", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return fee_data.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ViewHolder vh;
        // The login record is read only when a new row view is inflated, not on recycled binds.
        // The values go into adapter fields that every row shares.
        if (view == null) {
            vh = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(con);
            view = vi.inflate(R.layout.fee_sublist_item_term, viewGroup, false);
            vh.feeName = view.findViewById(R.id.feeName);
            vh.amount = view.findViewById(R.id.amount);
            vh.term_date = view.findViewById(R.id.term_date);
            vh.paynow = view.findViewById(R.id.paynow);
            view.setTag(vh);


            Cursor cursor = null;
            try {


                // From API 17 the path comes from the app's data directory. Earlier versions use
                // the parent of the files directory. Both add "/databases/", so dbpath ends in
                // "/databases/SchoolParent".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    DB_PATH = con.getApplicationInfo().dataDir + "/databases/";
                } else {
                    DB_PATH = con.getFilesDir().getParentFile().getPath()
                            + "/databases/";
                }
                dbpath = DB_PATH + DB_NAME;
                // openOrCreateDatabase creates an empty file when none exists. The query then
                // fails on the missing table, and the catch block keeps the earlier field values.
                db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                String query = "select uemail,student_name,mute,ulogin,school_id,student_id from "
                        + "SchoolParent";
                cursor = db.rawQuery(query, null);
                // Only the first row is read. An empty table leaves the cursor with no row, so
                // getString throws and is caught below.
                cursor.moveToFirst();
                userEmail = cursor.getString(cursor
                        .getColumnIndex("uemail"));
                student_name = cursor.getString(cursor
                        .getColumnIndex("student_name"));
                muty = cursor.getString(cursor
                        .getColumnIndex("mute"));
                lstatus = cursor.getString(cursor
                        .getColumnIndex("ulogin"));

                stid = cursor.getString(cursor
                        .getColumnIndex("student_id"));
                sid = cursor.getString(cursor
                        .getColumnIndex("school_id"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both handles are closed even when the read fails, so no connection is kept
                // between rows.
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.feeName.setText(fee_data.get(position).getTerm());
        // Parsing and printing the amount drops leading zeros, so "01500" shows "₹ 1500". An
        // amount that is not an integer, such as "1500.50", throws NumberFormatException, which
        // nothing in getView catches.
        vh.amount.setText("₹ " + Integer.parseInt(fee_data.get(position).getAmount()));

        // A zero amount always hides the button, whatever the pay status says.
        if (Integer.parseInt(fee_data.get(position).getAmount())==0)
        {
            vh.paynow.setVisibility(View.GONE);
        }
        else {
            if (fee_data.get(position).getPayStatus().equals("show"))
            {
                vh.paynow.setVisibility(View.VISIBLE);
            }
            else {
                vh.paynow.setVisibility(View.GONE);
            }
        }





        // Parses the due date as yyyy-MM-dd, then switches the same formatter to dd/MM/yyyy for
        // output. If parsing fails, the exception is printed and term_date keeps whatever text it
        // had.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(fee_data.get(position).getDue_date());
            sdf.applyPattern("dd/MM/yyyy");
            String convertedDate = sdf.format(date);
            vh.term_date.setText(convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }



        vh.paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field so the async callback in get_trans_id can pass it to
                // SubPayActivity once the response arrives.
                gateway_details = fee_data.get(position).getGateway_details();
                String term_type = fee_data.get(position).getTerm_type();

                ConnectionDetector connectionDetector = new ConnectionDetector(con);
                if (connectionDetector.isConnectingToInternet()) {
                    try {

                        Date date = new Date();
                        // Gives a 14-character stamp, yyyyMMddHHmmss, where HH is the 24-hour
                        // hour. It is appended to userEmail to form mer_txn.
                        SimpleDateFormat simpleDateFormat =
                                new SimpleDateFormat("yyyyMMddHHmmss");
                        String timestamp = simpleDateFormat.format(date);
                        // The same moment formatted for display. It is sent as "date" and later
                        // passed to SubPayActivity as "datetime".
                        String payment_date_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);

                        // Most keys are sent empty. The amount, ids, term type in udf9 and gateway
                        // values come from the row and the fields filled from the database.
                        JSONObject obj = new JSONObject();
                        obj.put("date", payment_date_time);
                        obj.put("surcharge", "NO");
                        obj.put("CardNumber", "");
                        // getString throws JSONException if gateway_details lacks "product_id" or
                        // "login". The catch below prints it and no request is sent.
                        obj.put("prod", gateway_details.getString("product_id"));
                        obj.put("clientcode", "001");
                        obj.put("mmp_txn", "");
                        obj.put("signature", "");
                        obj.put("udf5", "");
                        obj.put("amt", fee_data.get(position).getAmount());
                        obj.put("udf6", "");
                        obj.put("udf3", "");
                        obj.put("merchant_id", gateway_details.getString("login"));
                        obj.put("udf4", "");
                        obj.put("udf1", "");
                        obj.put("udf2", "");
                        obj.put("auth_code", "");
                        obj.put("discriminator", "All");
                        obj.put("mer_txn", userEmail + timestamp);
                        obj.put("bank_txn", "");
                        obj.put("udf9", term_type);
                        obj.put("ipg_txn_id", "");
                        obj.put("bank_name", "");
                        obj.put("desc", "");
                        obj.put("f_code", "");
                        obj.put("school_id", sid);
                        obj.put("student_id", stid);
                        obj.put("fee_dts_id", fee_data.get(position).getFee_dts_id());
                        obj.put("amounts", fee_data.get(position).getAmount());

                        // The URL is the Link string resource followed by the payment request
                        // endpoint path.
                        get_trans_id(obj, con.getResources().getString(R.string.Link) + ApiEndpoints.payment_request_serviceUpdated,
                                fee_data.get(position).getAmount(), sid, stid, fee_data.get(position).getFee_dts_id(),payment_date_time);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(con, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
                }
            }
        });








        return view;
    }

    /**
     * CustomAsync gets the request object and the URL, and execute() starts it. asyncResponse
     * receives the reply as a string, and everything after that happens in the callback. amount,
     * school_id, student_id, fee_id and datetime are captured for the activity extras.
     */
    private void get_trans_id(JSONObject obj, String url, final String amount, final String school_id, final String student_id, final String fee_id, final String datetime) {
        CustomAsync customAsync = new CustomAsync(con, obj, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);

                    // The status is read as an int and compared as text. Any value other than 1
                    // ends the callback without starting payment, and a missing key is caught
                    // below.
                    String success_value = String.valueOf(jobj.getInt("status"));

                    if (success_value.equals("1")) {

                        transaction_id = jobj.getString("transaction_id");
                        mer_idd = jobj.getString("mer_txn");
                        String MobileNumber = jobj.getString("residence_phone");
                        // This local variable hides the field, so the "userEmail" extra carries
                        // the server's parent_email rather than the email read from the database.
                        String userEmail = jobj.getString("parent_email");

                        List<String> mertxn_list = new ArrayList<>();
                        // Starts from the stored pending list as PendingTxns.read returns it, so
                        // earlier mer_txn values stay and this one is added at the end.
                        mertxn_list.addAll(PendingTxns.read(user_data));
                        mertxn_list.add(mer_idd);
                        // Stores the pending list with mer_idd added, in its toString form, for
                        // example "[" + mer_idd + "]".
                        user_data.edit().putString("mer_txns", mertxn_list.toString()).apply();
                        // Started from the adapter's context. For example, gateway_details goes as
                        // its JSON text and the ids and amount go as the strings captured by this
                        // method.
                        con.startActivity(new Intent(con, SubPayActivity.class).
                                putExtra("gateway_details", gateway_details.toString()).
                                putExtra("amount", amount).
                                putExtra("school_id", school_id)
                                .putExtra("student_id", student_id)
                                .putExtra("userEmail", userEmail)
                                .putExtra("MobileNumber", MobileNumber)
                                .putExtra("student_name", student_name)
                                .putExtra("mer_txn", mer_idd)
                                .putExtra("datetime", datetime)
                                .putExtra("feeID", fee_id)
                                .putExtra("transaction_id", transaction_id));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        customAsync.execute();
    }

    /**
     * Replaces the context and the item list and redraws every row. The preferences opened in the
     * constructor are not reopened.
     */
    public void update(Context con, ArrayList<Fee_model> fee_model) {

        this.con = con;
        this.fee_data = fee_model;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView feeName;
        TextView amount, term_date;
        Button paynow;
    }

    JSONObject gateway_details;


}
