/*
 * Shows one fee receipt. It posts the intent's invoice id, together with the stored school and
 * student ids, to the invoice-details endpoint and fills the receipt views from the JSON reply.
 * The callback checks the reply's status first; on anything but "success" it shows a toast and
 * leaves the laid-out views untouched. Each entry of the reply's "fees" array becomes one new
 * TextView row appended to the receipt_fees container, and the total is set after all rows are
 * added.
 */
package com.zenrobex.genesis;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receipt of one invoice (the "invoice_id" extra): its number, date, student, each fee it paid
 * and its total, from getInvoiceDetails.php.
 */
public class FeeReceiptActivity extends AppCompatActivity {

    /**
     * Filled from the stored login row in onCreate before the request is built; StoredLogin gives
     * "" for each when no row is stored.
     */
    String sid = "", stid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_receipt);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("RECEIPT");
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // Columns come back in the order asked, so login[0] is the school id and login[1] the
        // student id.
        String[] login = StoredLogin.read(this, "school_id", "student_id");
        sid = login[0];
        stid = login[1];

        try {
            JSONObject params = new JSONObject();
            params.put("invoice_id", getIntent().getStringExtra("invoice_id"));
            params.put("school_id", sid);
            params.put("student_id", stid);
            // The URL is the base link string resource followed by the endpoint path; the callback
            // below receives the reply text.
            new CustomAsync(this, params, getString(R.string.Link) + ApiEndpoints.getInvoiceDetails, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String output) {
                    try {
                        JSONObject js = new JSONObject(output);
                        // The status key name comes from the resp string resource rather than a
                        // literal, so this check follows whatever that resource holds.
                        if (!js.getString(getString(R.string.resp)).equals("success")) {
                            Toast.makeText(FeeReceiptActivity.this, "Receipt not found", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((TextView) findViewById(R.id.receipt_invoice_no)).setText("Receipt No: " + js.getString("invoice_id"));
                        ((TextView) findViewById(R.id.receipt_date)).setText("Date: " + js.getString("date"));
                        ((TextView) findViewById(R.id.receipt_student)).setText("Student: " + js.getString("student_name"));
                        // Rows are only added here, never cleared, so the container should start
                        // without fee rows.
                        LinearLayout fees = (LinearLayout) findViewById(R.id.receipt_fees);
                        JSONArray ar = js.getJSONArray("fees");
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject fee = ar.getJSONObject(i);
                            TextView row = new TextView(FeeReceiptActivity.this);
                            // Example: fee_head "Tuition", term_name "Term 1" and amount "500"
                            // give the row "Tuition (Term 1): ₹ 500".
                            row.setText(fee.getString("fee_head") + " (" + fee.getString("term_name") + "): \u20b9 " + fee.getString("amount"));
                            fees.addView(row);
                        }
                        ((TextView) findViewById(R.id.receipt_total)).setText("Total: \u20b9 " + js.getString("total_amount"));
                    } catch (Exception e) {
                        // A reply that is not JSON, or that lacks any key read above, lands here,
                        // possibly after some views were already filled.
                        Toast.makeText(FeeReceiptActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            // Only a failure while building the params reaches this, and the request is then not
            // sent.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate behaves like the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
