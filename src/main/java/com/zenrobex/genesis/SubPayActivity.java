/*
 * Hands a fee payment to the mobile payment SDK's PayActivity and reports the outcome to the
 * school server. onCreate reads the gateway settings and payment details from the launching Intent
 * and immediately calls start_payment, which starts PayActivity for a result with request code 1.
 * onActivityResult merges the SDK's parallel key and value arrays into one JSON object, adds
 * school, student, transaction, fee and amount fields, and posts it through historyData. The
 * server's status then decides whether the receipt screen or the fees list opens, and both
 * branches drop the merchant transaction id from the pending list kept in the "Mertxns"
 * preferences.
 */
package com.zenrobex.genesis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.atom.mobilepaymentsdk.PayActivity;
import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.tasks.ToggleAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPayActivity extends AppCompatActivity {
    /**
     * All of these are filled from Intent extras in onCreate; StrmerTxnId is sent to the SDK as
     * txnid and later removed from merTxns once the server replies.
     */
    String amount,student_id,student_name, school_id, datetime, transaction_id,userEmail, MobileNumber, StrmerTxnId, feeId;
    JSONObject gateway_details;
    SharedPreferences user_data;
    /**
     * In-memory copy of pending merchant transaction ids, rewritten to the "mer_txns" preference
     * after each server reply.
     */
    List<String> merTxns=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_pay);
        user_data = getSharedPreferences("Mertxns", MODE_PRIVATE);
        merTxns.addAll(PendingTxns.read(user_data));    // pending ids of earlier payments
        Intent im = getIntent();
        try {
            // If gateway_details does not parse, the JSONException skips every later read, so
            // those fields stay null while start_payment still runs.
            gateway_details = new JSONObject(im.getStringExtra("gateway_details"));
            amount = im.getStringExtra("amount");
            school_id = im.getStringExtra("school_id");
            student_id = im.getStringExtra("student_id");
            student_name = im.getStringExtra("student_name");
            userEmail =im.getStringExtra("userEmail");
            MobileNumber =im.getStringExtra("MobileNumber");
            StrmerTxnId = im.getStringExtra("mer_txn");
            transaction_id = im.getStringExtra("transaction_id");
            datetime = im.getStringExtra("datetime");
            feeId=im.getStringExtra("feeID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payment screen opens as soon as this activity is created, with no user action in
        // between.
        start_payment(amount, datetime, StrmerTxnId);
    }

    /**
     * Any key missing from gateway_details throws JSONException, which is caught before
     * startActivityForResult, so PayActivity is not launched and this screen stays open.
     */
    private void start_payment(final String amount, final String datetime, final String mer_txn) {
        try {
            final Intent initialIntent = new Intent(SubPayActivity.this, PayActivity.class);
            // The same "login" value is sent as both merchantId and loginid.
            initialIntent.putExtra("merchantId", gateway_details.getString("login"));
            initialIntent.putExtra("txnscamt","0");
            initialIntent.putExtra("loginid", gateway_details.getString("login"));
            initialIntent.putExtra("password", gateway_details.getString("password"));
            initialIntent.putExtra("prodid", gateway_details.getString("product_id"));
            initialIntent.putExtra("txncurr", "INR");
            initialIntent.putExtra("clientcode","007");
            initialIntent.putExtra("custacc", gateway_details.getString("account_number"));
            initialIntent.putExtra("amt", amount);
            initialIntent.putExtra("txnid", mer_txn);
            initialIntent.putExtra("date", datetime);
            initialIntent.putExtra("customerEmailID",userEmail);
            initialIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            initialIntent.putExtra("customerMobileNo", MobileNumber);
            initialIntent.putExtra("optionalUdf9",userEmail);
            initialIntent.putExtra("optionalUdf10", student_name);
            initialIntent.putExtra("discriminator", "All");
            initialIntent.putExtra("signature_request", gateway_details.getString("request_hash_key"));
            initialIntent.putExtra("signature_response", gateway_details.getString("response_hash_key"));
            // Request code 1 is the value onActivityResult checks before handling the result.
            startActivityForResult(initialIntent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or results without data, are ignored, so nothing is
        // posted to the server.
        if (requestCode == 1 && data != null) {
            data.getStringExtra("status");
            String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");
            String[] responseValueArray = data.getStringArrayExtra("responseValueArray");

            if (responseKeyArray != null && responseValueArray != null) {
                JSONObject respon = new JSONObject();
                // Keys and values are paired by index; JSONObject.put replaces an earlier value,
                // so a repeated key keeps only its last value.
                for (int index = 0; index < responseKeyArray.length; index++) {
                    if (responseKeyArray[index].equals("f_code")) {
                        String fCode = responseValueArray[index];
                    }
                    try {
                        respon.put(responseKeyArray[index], responseValueArray[index]);
                        Log.e("ATOM_RESPONSE",respon.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // These fields are added after the SDK pairs, so they overwrite any SDK key with
                // the same name.
                try {
                    respon.put("school_id",school_id);
                    respon.put("student_id", student_id);
                    respon.put("transaction_id", transaction_id);
                    respon.put("fee_dts_id",feeId);
                    respon.put("amounts", amount);
                    Log.e("Sending_toServer",respon.toString());
                    // The target URL is the R.string.Link base joined with the endpoint constant.
                    historyData(respon,getResources().getString(R.string.Link) + ApiEndpoints.updated_payment_response_service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Posts the response through ToggleAsync; the callback parses the server reply and picks the
     * next screen.
     */
    public void historyData(JSONObject response, String url) {
        new ToggleAsync(this, response, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String output) {
                Log.e("SucessResponse",output);
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    // A status of 1 leads to the receipt; any other value takes the failure path,
                    // and a reply without "status" throws, is caught, and opens neither screen.
                    if(jsonObject.getInt("status")==1) {
                        merTxns.remove(StrmerTxnId);
                        // An empty list is stored as "" rather than "[]"; otherwise the ArrayList
                        // text form is stored, e.g. [A1, B2] minus A1 becomes "[B2]".
                        if(merTxns.size()==0){
                            user_data.edit().putString("mer_txns","").apply();
                        }else {
                            user_data.edit().putString("mer_txns",merTxns.toString()).apply();
                        }
                        String invoice_id = jsonObject.getString("invoice_id");
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context, not from this activity.
                        startActivity(new Intent(getApplicationContext(), FeeReceiptActivity.class).
                                putExtra("invoice_id", invoice_id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }else {
                        merTxns.remove(StrmerTxnId);
                        if(merTxns.size()==0){
                            user_data.edit().putString("mer_txns","").apply();
                        }else {
                            user_data.edit().putString("mer_txns",merTxns.toString()).apply();
                        }
                        // Closes this screen before opening the fees list, so back does not return
                        // to it.
                        finish();
                        startActivity(new Intent(getApplicationContext(), Fees_Act.class));
                        user_data.edit().putString("mer_txns",merTxns.toString()).apply();
                        Toast.makeText(SubPayActivity.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Returning to this activity from a stopped state closes it, because onCreate, and with it the
     * payment launch, does not run again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }
}
