/*
 * Stand-in for the payment gateway's mobile SDK (com.atom.mobilepaymentsdk), which no registry
 * here serves. A billing stand-in: it takes no payment and always answers UNPAID. Written from
 * its callers (Fees_Act, SubPayActivity, Fees_Act_standard), which start it for a result and read
 * the String[] extras "responseKeyArray" / "responseValueArray" (key i goes with value i, and
 * "f_code" carries the outcome) and the String extra "status". It finishes at once with f_code
 * "F" (failed), no gateway transaction (mmp_txn, bank_txn empty) and the txnid, amt and other
 * request values it was given echoed back. Nothing in the request can change that.
 */
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String[] keys = {"f_code", "mer_txn", "amt", "date", "prod", "merchant_id", "clientcode",
                "discriminator", "udf9", "mmp_txn", "bank_txn", "bank_name", "desc"};
        String[] values = {"F", in.getStringExtra("txnid"), in.getStringExtra("amt"), in.getStringExtra("date"),
                in.getStringExtra("prodid"), in.getStringExtra("merchantId"), in.getStringExtra("clientcode"),
                in.getStringExtra("discriminator"), in.getStringExtra("optionalUdf9"), "", "", "", "Transaction failed"};
        setResult(RESULT_CANCELED, new Intent().putExtra("status", "Transaction Failed")
                .putExtra("responseKeyArray", keys).putExtra("responseValueArray", values));
        finish();
    }
}
