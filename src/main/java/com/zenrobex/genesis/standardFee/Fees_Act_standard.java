/*
 * Shows the fee dues of the student whose school and student ids sit in the first row of the local
 * SchoolParent database, and lets the parent pay one due through the payment SDK's PayActivity.
 * onCreate reads that row and requests the academic years; the year spinner's selection then
 * either hands over to Fees_Act or requests the fee rows, and that response also sets
 * gateway_details. A tap on a row's pay button asks the server for a transaction id, then launches
 * PayActivity with request code 1. onActivityResult posts the gateway's answer back and opens a
 * receipt or reloads this screen. feeIds, amounts and transaction_id carry state from the tap to
 * that final report, and merTxns mirrors the pending merchant transaction ids into the "mer_txns"
 * preference.
 */
package com.zenrobex.genesis.standardFee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.atom.mobilepaymentsdk.PayActivity;
import com.zenrobex.genesis.Collections;
import com.zenrobex.genesis.ConnectionDetector;
import com.zenrobex.genesis.FeeReceiptActivity;
import com.zenrobex.genesis.PendingTxns;
import com.zenrobex.genesis.Fees_Act;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.tasks.ToggleAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.models.Fee_model;
import com.zenrobex.genesis.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's pay-now callback, so a tap on a row's pay button arrives in
 * PayNowListener with that row's amount and fee_dts_id.
 */
public class Fees_Act_standard extends AppCompatActivity implements Fee_adapter.PayNowListener {
    ListView fees_list;
    Fee_adapter fee_adapter;
    ArrayList<Fee_model> fee_data;
    /**
     * Used both as the database file name under the app's databases directory and as the table
     * name in the query in onCreate.
     */
    private static String DB_NAME = "SchoolParent";
    private static String DB_PATH = "";
    /**
     * Filled from the first SchoolParent row; they keep "" when the query fails, and userEmail and
     * student_name later go into the payment request and the gateway extras.
     */
    String muty = "", lstatus = "", student_name = "", userEmail = "";
    String dbpath, sid, stid;
    SQLiteDatabase db;
    Spinner academic_year;
    ArrayList<String> academic_year_id;
    ArrayList<String> academic_yearr;

    /**
     * transaction_id comes from the payment request response and is sent back with the gateway
     * result; gateway_status is "Yes" or "No" depending on whether the fee response carried
     * gateway details.
     */
    String transaction_id = "", fee_dts_idd = "", gateway_status = "";
    /**
     * Stays null until a fee response carries a gateway object; PayNowListener and start_payment
     * read login, product_id, password, account_number and hash keys from it.
     */
    JSONObject gateway_details = null;
    Button paynow;

    /**
     * Reset on each fee response and then set from the single row that was tapped.
     */
    double tot_amount = 0;
    /**
     * Each holds only the tapped row's id and amount; both are joined into comma-separated strings
     * for the payment request and again for the result report.
     */
    ArrayList<String> feeIds = new ArrayList<>(), amounts = new ArrayList<>();
    /**
     * Merchant transaction ids whose result has not yet been reported; written to the "mer_txns"
     * preference as the list's toString form.
     */
    List<String> merTxns = new ArrayList<>();
    SharedPreferences user_data;
    /**
     * The mer_txn of the payment in progress, removed from merTxns once the server answers the
     * result report.
     */
    String StrmerTxnId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_standard);

        academic_year = (Spinner) findViewById(R.id.academic_year);
        paynow = (Button) findViewById(R.id.paynow);

        academic_year_id = new ArrayList<>();
        academic_yearr = new ArrayList<>();

        user_data = getSharedPreferences("Users", MODE_PRIVATE);
        // Loaded before any payment, so the list written back after a new payment still contains
        // ids left from earlier sessions.
        merTxns.addAll(PendingTxns.read(user_data));    // pending ids of earlier payments

        ActionBar bar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#C0C0C0"));
        bar.setBackgroundDrawable(colorDrawable);
        bar.setTitle("VIEW FEE");//for setting title on actionbar
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        bar.setDisplayUseLogoEnabled(true);
        bar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        bar.setDisplayHomeAsUpEnabled(true);

        try {
            // From API 17 the app's dataDir is used; older versions reach the same databases
            // directory through the parent of getFilesDir().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }

            dbpath = DB_PATH + DB_NAME;

            // openOrCreate makes an empty file if none exists; the query below then fails and the
            // catch leaves every user field at its default.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

            Cursor c = db.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent", null);

            // Only the first row is read; on an empty table moveToFirst returns false, getString
            // throws, and the catch leaves sid and stid null.
            c.moveToFirst();
            userEmail = c.getString(c.getColumnIndex("uemail"));
            student_name = c.getString(c.getColumnIndex("student_name"));
            muty = c.getString(c.getColumnIndex("mute"));
            lstatus = c.getString(c.getColumnIndex("ulogin"));
            stid = c.getString(c.getColumnIndex("student_id"));
            sid = c.getString(c.getColumnIndex("school_id"));

            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created once here and reused by every adapter built later, so clearing it also empties
        // whatever the list currently shows.
        fee_data = new ArrayList<>();
        ConnectionDetector cd = new ConnectionDetector(this);
        // The years are fetched only when online; offline the spinner stays empty and no fee
        // request is ever made.
        if (cd.isConnectingToInternet()) {
            try {
                JSONObject data = new JSONObject();
                data.put("school_id", sid);
                get_academic_years(data, getResources().getString(R.string.Link) + "get-academic-years.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }


        fees_list = (ListView) findViewById(R.id.fees_list);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fee_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow acts like back; the fee_history item opens the Collections screen.
            Fees_Act_standard.super.onBackPressed();
        } else if (id == R.id.fee_history) {
            startActivity(new Intent(Fees_Act_standard.this, Collections.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts school_id; on status "success" it fills the spinner and installs the listener that
     * drives every fee request. Any other status is shown as a toast, and an empty reply asks the
     * user to retry.
     */
    private void get_academic_years(JSONObject data, String Url) {
        new ToggleAsync(this, data, Url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String output) {
                if (output != null && !output.equals("")) {
                    try {
                        JSONObject object = new JSONObject(output);
                        String status = object.getString("status");
                        if (status.equals("success")) {

                            JSONArray jarr = object.getJSONArray("academicYears");
                            academic_year_id.clear();
                            academic_yearr.clear();
                            // The listed years are fixed; the returned entries are only read
                            academic_yearr.add("2020-2021");
                            academic_year_id.add("7");
                            academic_yearr.add("2021-2022");
                            academic_year_id.add("8");
                            // Each returned entry is fetched and discarded, so a malformed entry
                            // still throws here and skips the spinner setup below.
                            for (int i = 0; i < jarr.length(); i++) {
                                jarr.getJSONObject(i);
                            }
                            final ArrayAdapter year_adapter = new ArrayAdapter(Fees_Act_standard.this, android.R.layout.simple_dropdown_item_1line, academic_yearr);
                            academic_year.setAdapter(year_adapter);
                            // Position 1 is the "2021-2022" entry with id "8"; because the
                            // listener is attached afterwards, the first fee request comes from
                            // the spinner reporting this selection when it is laid out.
                            academic_year.setSelection(1);

                            academic_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    ConnectionDetector cd = new ConnectionDetector(Fees_Act_standard.this);
                                    if (cd.isConnectingToInternet()) {
                                        try {
                                            JSONObject data = new JSONObject();
                                            // academic_year_id and academic_yearr are parallel
                                            // lists, so the spinner position indexes the id
                                            // directly: position 0 gives "7", position 1 gives
                                            // "8".
                                            String year_id = academic_year_id.get(position);
                                            data.put("school_id", sid);
                                            data.put("student_id", stid);
                                            data.put("academic_year", year_id);
                                            // Id "7" finishes this screen and opens Fees_Act with
                                            // the extra reopen=yes; any other id, such as "8",
                                            // loads the standard fees here.
                                            if(academic_year_id.get(position).equals("7")){
                                                finish();
                                                startActivity(new Intent(getApplicationContext(),Fees_Act.class).putExtra("reopen","yes"));
                                            }else {
                                                get_fee_details(data, getResources().getString(R.string.Link) + Constants.standardFeeService);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(Fees_Act_standard.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        } else {
                            Toast.makeText(Fees_Act_standard.this, "" + status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Fees_Act_standard.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Posts school_id, student_id and academic_year; on status "success" it rebuilds fee_data and
     * the adapter. A non-success status is silently ignored, while an empty reply shows a retry
     * toast.
     */
    private void get_fee_details(JSONObject data, String Url) {
        Log.e("fee_details", data.toString());
        new ToggleAsync(this, data, Url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String output) {
                if (output != null && !output.equals("")) {
                    Log.e("FeeData", output);
                    try {
                        JSONObject object = new JSONObject(output);

                        String status = object.getString("status");
                        if (status.equals("success")) {
                            tot_amount = 0;
                            JSONArray fee_details = object.getJSONArray("feeDetails");
                            // Only a literal false means no gateway; any other value is read as an
                            // object, and if it is not one, getJSONObject throws and the catch
                            // stops before the list is rebuilt.
                            if (object.get("gateway_details").equals(false)) {
                                gateway_status = "No";
                            } else {
                                gateway_status = "Yes";
                                gateway_details = object.getJSONObject("gateway_details");
                            }
                            // Cleared before rebuilding so rows from a previously selected year
                            // never mix with the new ones, and a pay selection made earlier is
                            // dropped.
                            fee_data.clear();
                            feeIds.clear();
                            amounts.clear();
                            // With no rows, the existing adapter is notified because it still
                            // points at the now-empty fee_data, which removes the previous year's
                            // rows from view.
                            if (fee_details.length() == 0) {
                                if (fee_adapter != null)
                                    fee_adapter.notifyDataSetChanged();
                                Toast.makeText(Fees_Act_standard.this, "No Data Found!", Toast.LENGTH_SHORT).show();
                            } else {
                                for (int i = 0; i < fee_details.length(); i++) {
                                    JSONObject fee_json = fee_details.getJSONObject(i);
                                    Fee_model fee = new Fee_model();
                                    fee.setFee_dts_id(fee_json.getString("fee_dts_id"));
                                    // The row title joins head and term, for example "Tuition" and
                                    // "Term 1" give "Tuition/ Term 1".
                                    fee.setTerm(fee_json.getString("fee_head")+"/ "+fee_json.getString("term_name"));
                                    fee.setDue_date(fee_json.getString("term_date"));
                                    fee.setFee_module_status(gateway_status);
                                    fee.setTotal_amount(fee_json.getString("total_fee"));
                                    fee.setPayStatus(fee_json.getString("pay_button_status"));
                                    // A balance of 0 sets status "1", and any other balance sets
                                    // "2"; for example, "1500" parses to 1500 and gives "2".
                                    if (fee_json.getInt("balance") == 0)
                                        fee.setStatus("1");
                                    else
                                        fee.setStatus("2");
                                    // The balance, not total_fee, becomes the row amount that the
                                    // pay button later passes to PayNowListener.
                                    fee.setAmount(fee_json.getString("balance"));
                                    fee_data.add(fee);
                                }

                                // A fresh adapter is built on each successful response, so the pay
                                // listener must be reattached every time.
                                fee_adapter = new Fee_adapter(Fees_Act_standard.this, fee_data);
                                fee_adapter.setPaynow_listener(Fees_Act_standard.this);
                                fees_list.setAdapter(fee_adapter);
                                fees_list.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Fees_Act_standard.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void PayNowListener(int pos, String amount, String due_date, String status, String currency, String fee_dts_idd) {

        feeIds.clear();
        amounts.clear();
        this.fee_dts_idd = fee_dts_idd;
        feeIds.add(fee_dts_idd);
        amounts.add(amount);
        // For example, "1500" becomes 1500.0, which the "amt" field below sends as "1500.0".
        tot_amount = Integer.parseInt(amount);

        ConnectionDetector cd = new ConnectionDetector(Fees_Act_standard.this);
        if (cd.isConnectingToInternet()) {

            try {
                Date d = new Date();
                // txndate is compact digits used in the proposed merchant id; datetime is the
                // readable form sent as "date" and later passed to the gateway.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String txndate = sdf.format(d);
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String datetime = outputFormat.format(d);

                JSONObject obj = new JSONObject();
                obj.put("date", datetime);
                obj.put("surcharge", "NO");
                obj.put("CardNumber", "");
                // Reads the gateway object set by the last fee response; if none was set, this
                // throws and the catch ends the tap without any message.
                obj.put("prod", gateway_details.getString("product_id"));
                obj.put("clientcode", "001");
                obj.put("mmp_txn", "");
                obj.put("signature", "");
                obj.put("udf5", "");
                obj.put("amt", tot_amount + "");
                obj.put("udf6", "");
                obj.put("udf3", "");
                obj.put("merchant_id", gateway_details.getString("login"));
                obj.put("udf4", "");
                obj.put("udf1", "");
                obj.put("udf2", "");
                obj.put("auth_code", "");
                obj.put("discriminator", "All");

                // Proposed merchant transaction id built from the user's email followed by the
                // timestamp digits; the server's reply supplies the mer_txn actually used.
                obj.put("mer_txn", userEmail + txndate);
                obj.put("bank_txn", "");
                obj.put("udf9", "");
                obj.put("ipg_txn_id", "");
                obj.put("bank_name", "");
                obj.put("desc", "");
                obj.put("f_code", "");
                obj.put("school_id", sid);
                obj.put("student_id", stid);
                // List toString gives "[a, b]"; stripping brackets and spaces leaves "a,b", so a
                // single id is sent bare. Spaces inside a value are removed too.
                obj.put("fee_dts_id", feeIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                obj.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

                // amount and datetime are passed through so start_payment can send the same values
                // to the gateway once the server answers.
                getting_trans_id(obj, getResources().getString(R.string.Link) + ApiEndpoints.payment_request_serviceUpdated, amount, datetime);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Fees_Act_standard.this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String epgVal = "";
        String resKey[] = null;
        if (requestCode == 1) {
            if (data != null) {
                data.getStringExtra("status");
                // Each key at index i is paired with the value at the same index and copied into
                // the report object.
                resKey = data.getStringArrayExtra("responseKeyArray");
                String resValue[] = data.getStringArrayExtra("responseValueArray");
                if (resKey != null && resValue != null) {
                    JSONObject obj = new JSONObject();
                    for (int i = 0; i < resKey.length; i++) {
                        if (resKey[i].equals("f_code"))
                            epgVal = resValue[i];
                        try {
                            obj.put(resKey[i], resValue[i]);
                            Log.e("dtaaar", resKey[i] + " resValue : " + resValue[i] + epgVal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    try {
                        // The report carries the gateway fields plus the ids, the server's
                        // transaction_id, and the same fee ids and amounts kept from the tap.
                        obj.put("school_id", sid);
                        obj.put("student_id", stid);
                        obj.put("transaction_id", transaction_id);

                        obj.put("fee_dts_id", feeIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                        obj.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));


                        historyData(obj, getResources().getString(R.string.Link) + ApiEndpoints.updated_payment_response_service);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reports the gateway result. Either outcome removes StrmerTxnId from the pending list and
     * saves it; status 1 then opens the receipt for the returned invoice_id, and any other status
     * reloads this screen with a toast.
     */
    public void historyData(JSONObject data, String Url) {
        new CustomAsync(this, data, Url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String output) {
                Log.e("SucessResponse", output);
                try {
                    JSONObject object = new JSONObject(output);

                    if (object.getInt("status") == 1) {
                        merTxns.remove(StrmerTxnId);
                        // An emptied list is stored as "" rather than "[]".
                        if (merTxns.size() == 0) {
                            user_data.edit().putString("mer_txns", "").apply();
                        } else {
                            user_data.edit().putString("mer_txns", merTxns.toString()).apply();
                        }
                        String invoice_id = object.getString("invoice_id");
                        finish();
                        startActivity(new Intent(getApplicationContext(), FeeReceiptActivity.class).putExtra("invoice_id", invoice_id));

                    } else {
                        merTxns.remove(StrmerTxnId);
                        if (merTxns.size() == 0) {
                            user_data.edit().putString("mer_txns", "").apply();
                        } else {
                            user_data.edit().putString("mer_txns", merTxns.toString()).apply();
                        }
                        // Restarting with this screen's own intent and then finishing it reloads
                        // the fees without a transition animation.
                        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();
                        user_data.edit().putString("mer_txns", merTxns.toString()).apply();
                        Toast.makeText(Fees_Act_standard.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Asks the server to register the payment. Only status 1 continues: it keeps transaction_id,
     * launches the gateway, and records the returned mer_txn as pending.
     */
    public void getting_trans_id(JSONObject data, String Url, final String amount, final String datetime) {
        new CustomAsync(this, data, Url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String output) {
                Log.e("Transaction_Response", output);
                if (output.equals("") || output == null) {
                    Toast.makeText(Fees_Act_standard.this, "Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(output);
                        if (object.getInt("status") == 1) {
                            transaction_id = object.getString("transaction_id");
                            String mer_txn = object.getString("mer_txn");
                            String residence_phone = object.getString("residence_phone");
                            String parent_email = object.getString("parent_email");

                            start_payment(amount, datetime, mer_txn, residence_phone, parent_email);
                            // startActivityForResult returns at once, so StrmerTxnId and the
                            // pending list are set before the gateway result can arrive in
                            // onActivityResult.
                            StrmerTxnId = mer_txn;
                            merTxns.add(StrmerTxnId);
                            // Persisted right away so an id whose result never gets reported stays
                            // in "mer_txns" and is loaded by the next onCreate.
                            user_data.edit().putString("mer_txns", merTxns.toString()).apply();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Builds the gateway extras from gateway_details and the server's reply; request code 1
     * matches the check in onActivityResult.
     */
    private void start_payment(String amount, String datetime, String mer_txn, String residence_phone, String parent_email) {
        try {
            Intent mIntent = new Intent(this, PayActivity.class);
            mIntent.putExtra("merchantId", gateway_details.getString("login"));
            mIntent.putExtra("txnscamt", "0");
            mIntent.putExtra("loginid", gateway_details.getString("login"));
            mIntent.putExtra("password", gateway_details.getString("password"));
            mIntent.putExtra("prodid", gateway_details.getString("product_id"));
            mIntent.putExtra("txncurr", "INR");
            mIntent.putExtra("clientcode", "001");
            mIntent.putExtra("custacc", gateway_details.getString("account_number"));
            // The row's amount string is sent as received, while the server request carried
            // tot_amount's double form.
            mIntent.putExtra("amt", amount);
            mIntent.putExtra("txnid", mer_txn);
            mIntent.putExtra("date", datetime);
            mIntent.putExtra("customerEmailID", parent_email);
            mIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            mIntent.putExtra("customerMobileNo", residence_phone);
            mIntent.putExtra("optionalUdf9", userEmail);
            mIntent.putExtra("optionalUdf10", student_name);
            mIntent.putExtra("discriminator", "All");
            // Request and response hash keys come from the fee response's gateway object, the same
            // source as the login and product id above.
            mIntent.putExtra("signature_request", gateway_details.getString("request_hash_key"));
            mIntent.putExtra("signature_response", gateway_details.getString("response_hash_key"));

            startActivityForResult(mIntent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
