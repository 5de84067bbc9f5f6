/*
 * Shows a student's fee terms for a chosen academic year and runs an online payment for one fee
 * row. onCreate reads the student's ids from the local SchoolParent SQLite table and then requests
 * academic years. That response fills the year spinner, and each selection requests fee details,
 * which are grouped per term into Fee_model cards for FeeAdapter_term. When a card's pay button
 * calls PayNowListener, a pre-submit request registers the transaction, start_payment opens the
 * SDK PayActivity, and onActivityResult posts the gateway result through historyData, which either
 * opens the receipt or reloads this screen. Pending merchant transaction ids are kept in merTxns
 * and mirrored to the Mertxns preferences across these steps.
 */
package com.zenrobex.genesis;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.atom.mobilepaymentsdk.PayActivity;
import com.zenrobex.genesis.adapter.FeeAdapter_term;
import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.tasks.ToggleAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.models.Fee_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// FEE ACTIVITY
public class Fees_Act extends AppCompatActivity implements FeeAdapter_term.PayNowListener {
    Spinner academic_year;
    /**
     * Filled in parallel with academic_yearr, so the id at index n is sent as academic_year for
     * the label at index n.
     */
    ArrayList<String> academic_year_id;
    ArrayList<String> academic_yearr;
    /**
     * Holds one Fee_model per term key from the fee response, each with its own list of row
     * models; a new adapter is built on this list after each load.
     */
    ArrayList<Fee_model> fee_data;
    ListView fees_list;
    FeeAdapter_term fee_adapter;
    TextView total_amount;
    Button paynow;

    SQLiteDatabase db; //cache database connection variable
    private static String DB_NAME = "SchoolParent";
    private static String DB_PATH = "";
    String dbpath;
    /**
     * Server mer_txn of the payment in flight. It is set after the pre-submit succeeds and removed
     * from merTxns when historyData gets its reply.
     */
    String StrmerTxnId;
    String muty = "";
    String lstatus = "";
    String student_name = "";
    String userEmail = "";
    /**
     * Server transaction id from the pre-submit reply, sent back with the gateway result in
     * onActivityResult.
     */
    String transaction_id = "";
    String mer_idd = "";
    String fee_dts_idd = "";
    /**
     * Set to "Yes" or "No" depending on whether the fee response carried gateway settings, and
     * copied onto every term card.
     */
    String gateway_status = "";
    /**
     * Gateway settings object. It stays null until a fee response includes one; PayNowListener and
     * start_payment read keys from it.
     */
    JSONObject gateway_details = null;
    /**
     * Balance of the chosen term as a double, so a total_balance of "500" becomes 500.0 and is
     * sent as amt "500.0".
     */
    double tot_amount = 0.0;
    /**
     * Fee row ids and balances for the current payment. PayNowListener fills each with one entry
     * and onActivityResult joins them again, so they must not change between those two calls.
     */
    ArrayList<String> feeIds = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    /**
     * Merchant transaction ids of payments that were started but not yet settled. They are stored
     * in List.toString form, such as "[a, b]".
     */
    List<String> merTxns = new ArrayList<>();
    /**
     * Limits the fallback to the second academic year to one run per activity instance, which
     * stops a loop when that year is also empty or fully paid.
     */
    int movedToNextYear = 0;


    /**
     * These preferences are read here only for the log line in onCreate.
     */
    SharedPreferences sharedPreferences;
    /**
     * Mertxns preferences; the pending list is written under the mer_txns key.
     */
    SharedPreferences user_data;
    /**
     * School and student ids from the local table. They stay null if that read fails, and
     * JSONObject.put then drops those keys from the requests.
     */
    String sid;
    String stid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_);

        academic_year=findViewById(R.id.academic_year);
        total_amount=findViewById(R.id.total_amount);
        paynow=findViewById(R.id.paynow);
        sharedPreferences=getSharedPreferences("atom_data",MODE_PRIVATE);
        user_data=getSharedPreferences("Mertxns",MODE_PRIVATE);
        // merTxns starts with the stored ids, so earlier pending ids are kept each time the list
        // is rewritten below.
        merTxns.addAll(PendingTxns.read(user_data));    // pending ids of earlier payments

        academic_year_id=new ArrayList<>();
        academic_yearr=new ArrayList<>();

        //below code is for toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        actionBar.setTitle("VIEW FEE");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //below code reads the logged-in user's details from the SchoolParent database
        try {
            // Builds the app's databases directory. From API 17 it uses dataDir; older versions
            // derive it from the parent of the files directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
            else
                DB_PATH = this.getFilesDir().getParentFile().getPath()
                        + "/databases/";

            dbpath = DB_PATH+DB_NAME;

            // Opens or creates the database at that path. The query expects a table with the same
            // name as the database.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            Cursor cursor=db.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from " + DB_NAME,null);
            // Only the first row is read. On an empty table moveToFirst returns false and the
            // getString calls throw; the catch absorbs this and leaves the fields at their
            // defaults.
            cursor.moveToFirst();
            userEmail=cursor.getString(cursor.getColumnIndex("uemail"));
            student_name=cursor.getString(cursor.getColumnIndex("student_name"));
            muty = cursor.getString(cursor.getColumnIndex("mute"));
            lstatus = cursor.getString(cursor.getColumnIndex("ulogin"));
            stid = cursor.getString(cursor.getColumnIndex("student_id"));
            sid = cursor.getString(cursor.getColumnIndex("school_id"));

            cursor.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Logs the stored values, using placeholder defaults when the keys are absent.
        Log.e("sharedPreferences",""+sharedPreferences.getString("json_data","ss")+"\n"+sharedPreferences.getString("response_data","123"));

        // check internet connection
        ConnectionDetector csd= new ConnectionDetector(Fees_Act.this);
        if(csd.isConnectingToInternet())
        {
            try {
                JSONObject js=new JSONObject();
                js.put("school_id",sid);

                // Only school_id is sent. A success reply is what sets up the year spinner and its
                // listener.
                get_academic_years(js,  getResources().getString(R.string.Link)+"get-academic-years.php");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // show toast if no internet connection
            Toast.makeText(Fees_Act.this,"Your not connected to internet",
                    Toast.LENGTH_SHORT).show();
        }

        // fee_data and fees_list are used only from get_fee_details, which is reached only through
        // the academic-year callback.
        fee_data = new ArrayList<>();
        fees_list = (ListView)findViewById(R.id.fees_list);
    }

    //onCreateOption Menu function
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fee_history, menu);
        return true;
    }

    //for action bar button click events
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The up arrow acts like the back button.
        if(id == android.R.id.home) { //for toolbar back arrow click
            onBackPressed();
        }
        else if(id == R.id.fee_history) // for fee history click
        {
            // Collections here is this package's activity class, since no java.util.Collections
            // import exists; it is not the JDK utility class.
            Intent i = new Intent(this,Collections.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    // to get academic years
    private void get_academic_years(JSONObject dataJson, String urlString)
    {
        // The reply text arrives in asyncResponse. A null or empty reply shows a retry toast.
        ToggleAsync updates=new ToggleAsync(Fees_Act.this, dataJson, urlString,new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String opDataString) {

                if(opDataString!= null && !opDataString.equals("")) {
                    Log.e("AcademicYear",opDataString);
                    try {
                        JSONObject opDataJson = new JSONObject(opDataString);
                        String status = opDataJson.getString("status");
                        // Only the status "success" builds the spinner; any other status is shown
                        // as a toast.
                        if(status.equals("success"))
                        {
                            opDataJson.getJSONArray("academicYears");
                            // Both lists are cleared before refilling, so a repeated reply does
                            // not duplicate entries.
                            academic_year_id.clear();
                            academic_yearr.clear();

                            //academic years are hard coded
                            academic_yearr.add("2020-2021");
                            // Index 0 of both lists is the first year and index 1 the second. The
                            // fallback in get_fee_details relies on index 1 mapping to id "8".
                            academic_year_id.add("7");

                            academic_yearr.add("2021-2022");
                            academic_year_id.add("8");

                            // below adapter is for academic period spinner
                            academic_year.setAdapter(new ArrayAdapter<String>(Fees_Act.this, android.R.layout.simple_dropdown_item_1line, academic_yearr));
                            academic_year.setSelection(0);

                            //academic period spinner click event
                            academic_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                                {
                                    // check internet connection
                                    ConnectionDetector csd= new ConnectionDetector(Fees_Act.this);
                                    if(csd.isConnectingToInternet())
                                    {
                                        try {
                                            JSONObject js=new JSONObject();
                                            js.put("school_id",sid);
                                            js.put("student_id",stid);
                                            js.put("academic_year", academic_year_id.get(position));

                                            get_fee_details(js, getResources().getString(R.string.Link)+"getFeeDetailsNew.php");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        // show toast if no internet connection
                                        Toast.makeText(Fees_Act.this,"Your not connected to internet", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }

                            });

                        }
                        else
                        {
                            Toast.makeText(Fees_Act.this,""+status,Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    Toast.makeText(Fees_Act.this,"Please Retry",Toast.LENGTH_SHORT).show();
                }
            }
        });
        updates.execute();

    }

    //TO GET TERM DETAILS BASED ON ACADEMIC YEAR
    private void get_fee_details(JSONObject dataJson, String urlString)
    {
        // Posts the school, student and year. The callback rebuilds fee_data, the pay lists and
        // the list adapter.
        CustomAsync updates=new CustomAsync(Fees_Act.this, dataJson, urlString,new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String opDataString) {
                Log.e("FeeDetails",opDataString);

                if(opDataString!= null && !opDataString.equals("")) {

                    try {
                        JSONObject opDataJson = new JSONObject(opDataString);
                        String status = opDataJson.getString("status");
                        if(status.equals("success"))
                        {
                            tot_amount=0;
                            JSONObject feeDetails = opDataJson.getJSONObject("feeDetails");
                            // gateway_details is either the JSON literal false or an object. get
                            // returns Boolean.FALSE for the literal, so equals(false) picks "No";
                            // an object takes the else branch. When "No", gateway_details keeps
                            // its earlier value.
                            if(opDataJson.get("gateway_details").equals(false))
                            {
                                gateway_status = "No";
                            }
                            else
                            {
                                gateway_status = "Yes";
                                gateway_details = opDataJson.getJSONObject("gateway_details");
                            }
                            fee_data.clear();        //contains details needs to be shown on cardview

                            feeIds.clear();          // this is for sending to preSubmit or receipt
                            amounts.clear();         // this is for sending to preSubmit or receipt

                            // An empty feeDetails object means no terms. The adapter, if present,
                            // is notified of the cleared list so old cards disappear.
                            if (feeDetails.length() == 0)
                            {
                                if(fee_adapter!=null) fee_adapter.notifyDataSetChanged();
                                Toast.makeText(Fees_Act.this,"No Data Found!",Toast.LENGTH_SHORT).show();

                                // The first empty result switches the spinner once to the second
                                // year (index 1, id "8") and requests that year directly.
                                if (movedToNextYear == 0)
                                {
                                    movedToNextYear = 1;
                                    academic_year.setSelection(1);

                                    // check internet connection
                                    ConnectionDetector csd= new ConnectionDetector(Fees_Act.this);
                                    if(csd.isConnectingToInternet())
                                    {
                                        try {
                                            JSONObject js=new JSONObject();
                                            js.put("school_id",sid);
                                            js.put("student_id",stid);
                                            js.put("academic_year", "8");

                                            get_fee_details(js, getResources().getString(R.string.Link)+"getFeeDetailsNew.php");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {
                                        // show toast if no internet connection
                                        Toast.makeText(Fees_Act.this,"Your not connected to internet", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            else
                            {
                                // Each key of feeDetails is one term, and its array holds that
                                // term's fee rows.
                                Iterator<?> keys = feeDetails.keys();
                                int tot_sum = 0;
                                while (keys.hasNext())
                                {
                                    String key = (String) keys.next();
                                    Fee_model term_fee = new Fee_model();

                                    term_fee.setFee_module_status(gateway_status);
                                    term_fee.setTerm(key);
                                    JSONArray fee_details = feeDetails.getJSONArray(key);  // used for adding details to individual term cards

                                    ArrayList<Fee_model> fee_models = new ArrayList<>();
                                    // These locals shadow the fields of the same name. The field
                                    // lists stay cleared after a load and are filled only by
                                    // PayNowListener.
                                    ArrayList<String> feeIds = new ArrayList<>();    // this is for sending to preSubmit or receipt
                                    ArrayList<String> amounts = new ArrayList<>();    // this is for sending to preSubmit or receipt

                                    // Integer sums of balance and total_fee across the term's
                                    // rows. Non-numeric values throw JSONException, which ends the
                                    // whole load in the outer catch.
                                    int ter_bal = 0;
                                    int ter_total_fee = 0;
                                    for (int i = 0; i < fee_details.length(); i++)
                                    {
                                        JSONObject fee_details_json = fee_details.getJSONObject(i);
                                        Fee_model fee = new Fee_model();
                                        fee.setFee_dts_id(fee_details_json.getString("fee_dts_id"));

                                        fee.setTerm(fee_details_json.getString("term_name"));
                                        fee.setPayStatus(fee_details_json.getString("pay_button_status"));

                                        fee.setDue_date(fee_details_json.getString("term_date"));

                                        fee.setTotal_amount(fee_details_json.getString("total_fee"));

                                        ter_bal = ter_bal + fee_details_json.getInt("balance");
                                        ter_total_fee = ter_total_fee + fee_details_json.getInt("total_fee");
                                        fee.setAmount(fee_details_json.getString("balance"));
                                        feeIds.add(fee_details_json.getString("fee_dts_id"));
                                        amounts.add(fee_details_json.getString("balance"));

                                        fee.setGateway_details(gateway_details);
                                        fee.setTerm_type(key);


                                        fee_models.add(fee);
                                    }
                                    // Status "1" is set when the term's balances add up to zero.
                                    // For example, rows with 500 and 0 give 500 and status "2".
                                    if (ter_bal == 0)
                                    {
                                        term_fee.setStatus("1");        // paid
                                    }
                                    else
                                    {
                                        term_fee.setStatus("2");        // unpaid
                                    }

                                    // List.toString gives "[12, 13]"; stripping the brackets and
                                    // spaces yields "12,13". The amounts are joined the same way.
                                    term_fee.setMultipleFeeIds(feeIds.toString().replace("[", "").replace("]", "").replace(" ", ""));

                                    term_fee.setMultipleFeeAmount(amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

                                    term_fee.setTotalBalance(ter_bal + "");

                                    term_fee.setTotal_amount(ter_total_fee + "");


                                    term_fee.setFee_models(fee_models);
                                    fee_data.add(term_fee);

                                    // tot_sum adds up outstanding balances over all terms for the
                                    // fallback check below.
                                    tot_sum = tot_sum + ter_bal;
                                }

                                // When nothing is owed for this year, the same one-time move to
                                // the second year runs as for an empty result. The current cards
                                // are still shown below.
                                if (tot_sum <= 0)
                                {
                                    if (movedToNextYear == 0)
                                    {
                                        movedToNextYear = 1;
                                        academic_year.setSelection(1);


                                        // check internet connection
                                        ConnectionDetector csd= new ConnectionDetector(Fees_Act.this);
                                        if(csd.isConnectingToInternet())
                                        {
                                            try {
                                                JSONObject js=new JSONObject();
                                                js.put("school_id",sid);
                                                js.put("student_id",stid);
                                                js.put("academic_year", "8");

                                                get_fee_details(js, getResources().getString(R.string.Link)+"getFeeDetailsNew.php");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            // show toast if no internet connection
                                            Toast.makeText(Fees_Act.this,"Your not connected to internet", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }

                                // A new adapter is built on every load, with this activity as its
                                // pay listener, so card buttons call PayNowListener.
                                fee_adapter = new FeeAdapter_term(Fees_Act.this, fee_data);
                                fee_adapter.setPaynow_listener(Fees_Act.this);
                                fees_list.setAdapter(fee_adapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    Toast.makeText(Fees_Act.this,"Please Retry",Toast.LENGTH_SHORT).show();
                }
            }
        });
        updates.execute();

    }

//  CALLED ON CLICK OF PAY BUTTON IN ADAPTER
@Override
public void PayNowListener(int position, String total_balance, String balance, String term, String term_name, String due_date,String fee_dts_id)
{
    // Starts over with the single fee row from the tapped card. onActivityResult later reuses
    // these lists to report the result.
    feeIds.clear();
    amounts.clear();

    fee_dts_idd = fee_dts_id;
    feeIds.add(fee_dts_id);
    amounts.add(balance);
    // parseInt needs an integer string; for example, "500" sets 500.0.
    tot_amount = Integer.parseInt(total_balance);

    // check internet connection
    ConnectionDetector csd= new ConnectionDetector(Fees_Act.this);
    if(csd.isConnectingToInternet())
    {


        try {

            // get date time
            Date d=new Date();
            // Two formats of the same instant: a compact yyyyMMddHHmmss stamp for mer_txn, and a
            // dd/MM/yyyy HH:mm:ss date for the request and the SDK.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String txndate = sdf.format(d);
            String datetime = outputFormat.format(d);

            JSONObject payparams = new JSONObject();
            payparams.put("date",datetime);
            payparams.put("surcharge","NO");
            payparams.put("CardNumber","");
            // If gateway_details is null or lacks a key, the exception is caught and no request is
            // sent.
            payparams.put("prod",gateway_details.getString("product_id"));
            payparams.put("clientcode","001");
            payparams.put("mmp_txn","");
            payparams.put("signature","");
            payparams.put("udf5","");
            payparams.put("amt",""+tot_amount);
            payparams.put("udf6","");
            payparams.put("udf3","");
            payparams.put("merchant_id",gateway_details.getString("login"));
            payparams.put("udf4","");
            payparams.put("udf1","");
            payparams.put("udf2","");
            payparams.put("auth_code","");
            payparams.put("discriminator","All");
            // Proposed merchant id: the user email followed by the timestamp. start_payment uses
            // the mer_txn returned in the pre-submit reply instead.
            payparams.put("mer_txn",userEmail + txndate);
            payparams.put("bank_txn","");
            payparams.put("udf9","");
            payparams.put("ipg_txn_id","");
            payparams.put("bank_name","");
            payparams.put("desc","");
            payparams.put("f_code","");
            payparams.put("school_id",sid);
            payparams.put("student_id",stid);
            // Same bracket-and-space stripping as for the term cards, so a single id such as [12]
            // is sent as "12".
            payparams.put("fee_dts_id",feeIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
            payparams.put("amounts",amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

            // total_balance and the formatted date are passed on, so start_payment sends the same
            // amount string and date as this request.
            historyData_preSubmit(payparams, getResources().getString(R.string.Link)+ ApiEndpoints.payment_request_serviceUpdated,total_balance,datetime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    else
    {
        // show toast if no internet connection
        Toast.makeText(Fees_Act.this,"Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
    }
}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one start_payment uses. Results without data are ignored.
        if (requestCode == 1 && data != null)
        {
            data.getStringExtra("status");

            // The SDK result arrives as parallel key and value arrays. If either is missing,
            // handling ends with no server update.
            String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");
            String[] responseValueArray = data.getStringArrayExtra("responseValueArray");
            if (null == responseKeyArray || null == responseValueArray) {
                        return;
            }

            String f_code = "";
            JSONObject newObject = new JSONObject();
            // Copies each pair into newObject. f_code is captured only for the log line.
            for (int i = 0; i < responseKeyArray.length; i++)
            {
                    if(responseKeyArray[i].equals("f_code"))
                    {
                        f_code=responseValueArray[i];
                    }
                try {
                    newObject.put(responseKeyArray[i],responseValueArray[i]);
                    Log.e("ServerResponse", responseKeyArray[i] + " resValue : " + responseValueArray[i]+f_code);
                } catch (Exception e) {
                e.printStackTrace();
                }

            }

            try {
                // Adds the ids so the server can match this result to the pre-submitted
                // transaction and to the fee rows chosen in PayNowListener.
                newObject.put("school_id",sid);
                newObject.put("student_id",stid);
                newObject.put("transaction_id",transaction_id);
                newObject.put("fee_dts_id",feeIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                newObject.put("amounts",amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

                Log.e("SendingDATa",newObject.toString());
                historyData(newObject, getResources().getString(R.string.Link)+ ApiEndpoints.updated_payment_response_service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the gateway result. Reply status 1 opens the receipt; any other status reloads this
     * screen. Both paths remove StrmerTxnId from the pending ids and store the list, with an empty
     * list stored as "".
     */
    public void historyData(JSONObject data, String urlString)
    {
        CustomAsync updates=new CustomAsync(Fees_Act.this, data, urlString,new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String opDataString) {

                try
                {
                    JSONObject historyData_responseJson = new JSONObject(opDataString);

                    // getInt needs a numeric status. A parse failure falls to the catch with no
                    // navigation and leaves the id pending.
                    if(historyData_responseJson.getInt("status")==1)
                    {
                        merTxns.remove(StrmerTxnId);
                        if(merTxns.size()==0)
                            user_data.edit().putString("mer_txns","").apply();
                        else
                        user_data.edit().putString("mer_txns",merTxns.toString()).apply();

                        String invoice_id = historyData_responseJson.getString("invoice_id");

                        // finish is called before startActivity, and the receipt is still launched
                        // from this context with the server's invoice_id.
                        finish();
                        Intent i = new Intent(getApplicationContext(), FeeReceiptActivity.class)
                                .putExtra("invoice_id",invoice_id);

                        startActivity(i);

                    }
                    else
                    {
                        merTxns.remove(StrmerTxnId);
                        if(merTxns.size()==0)
                            user_data.edit().putString("mer_txns","").apply();
                        else
                            user_data.edit().putString("mer_txns",merTxns.toString()).apply();

                        // Reuses this activity's own intent to open a fresh copy, then finishes
                        // the current one, so the fees reload from the server.
                        Intent intent = getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                        user_data.edit().putString("mer_txns",merTxns.toString()).apply();
                        Toast.makeText(Fees_Act.this,"Transaction failed / Cancelled by You",Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        updates.execute();
    }

    /**
     * Registers the payment with the server before the SDK opens. amount and datetime are only
     * forwarded to start_payment.
     */
    public void historyData_preSubmit(JSONObject data, String urlString, final String amount, final String datetime)
    {
        CustomAsync updates=new CustomAsync(Fees_Act.this, data, urlString,new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String opDataString) {


                if(opDataString != null && !opDataString.equals(""))
                {
                    try {

                        JSONObject opJson = new JSONObject(opDataString);
                        // Status 1 carries transaction_id, mer_txn and the parent's contact
                        // details that the SDK needs.
                        if (opJson.getInt("status") == 1)
                        {

                            transaction_id = opJson.getString("transaction_id");
                            mer_idd = opJson.getString("mer_txn");
                            Log.e("dtaJson",transaction_id);
                            transaction_id = opJson.getString("transaction_id");
                            String mer_txn = opJson.getString("mer_txn");
                            String residence_phone = opJson.getString("residence_phone");
                            String parent_email = opJson.getString("parent_email");

                            // start_payment only launches the SDK activity and its result comes
                            // later in onActivityResult, so StrmerTxnId is set before historyData
                            // reads it.
                            start_payment(amount, datetime, mer_txn, residence_phone, parent_email);
                            StrmerTxnId=mer_txn;
                            // Storing right away keeps the id pending even if the app stops before
                            // a result comes back.
                            merTxns.add(StrmerTxnId);
                            user_data.edit().putString("mer_txns",merTxns.toString()).apply();
                        }
                        else
                        {
                            Toast.makeText(Fees_Act.this,"Server Error",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                else
                {
                    Toast.makeText(Fees_Act.this,"Please try again",Toast.LENGTH_SHORT).show();
                }
            }
        });
        updates.execute();
    }

    /**
     * Builds the SDK intent from gateway_details and launches it with request code 1, which
     * onActivityResult matches.
     */
    private void start_payment(String amount,String datetime,String mer_txn_id,String residence_phone,String parent_email)
    {
        try {
            Intent mainIntent = new Intent(Fees_Act.this, PayActivity.class);

            // merchantId and loginid both come from login. A missing key throws JSONException, and
            // the SDK is not opened.
            mainIntent.putExtra("merchantId",gateway_details.getString("login"));
            // The surcharge amount is fixed at "0" and the currency at INR.
            mainIntent.putExtra("txnscamt", "0");
            mainIntent.putExtra("loginid", gateway_details.getString("login"));
            mainIntent.putExtra("password",gateway_details.getString("password"));
            mainIntent.putExtra("prodid",gateway_details.getString("product_id"));
            mainIntent.putExtra("txncurr", "INR");
            mainIntent.putExtra("clientcode", "007");
            mainIntent.putExtra("custacc", gateway_details.getString("account_number") );

            mainIntent.putExtra("amt",amount);
            // txnid is the server's mer_txn, the same value tracked in merTxns.
            mainIntent.putExtra("txnid",mer_txn_id);
            mainIntent.putExtra("date",datetime);
            mainIntent.putExtra("customerEmailID",parent_email);
            mainIntent.putExtra("ru","https://payment.atomtech.in/mobilesdk/param");
            mainIntent.putExtra("customerMobileNo",residence_phone);
            // The user email and student name are passed in optional fields.
            mainIntent.putExtra("optionalUdf9",userEmail);
            mainIntent.putExtra("optionalUdf10",student_name);

            mainIntent.putExtra("discriminator","All");

            // Request and response signature hash keys come from gateway_details.
            mainIntent.putExtra("signature_request",gateway_details.getString("request_hash_key"));
            mainIntent.putExtra("signature_response",gateway_details.getString("response_hash_key"));
            startActivityForResult(mainIntent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
