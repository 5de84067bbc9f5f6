/*
 * Binds each Fee_model to a row_fee_standard row showing term, due date and amount, and decides
 * per row whether the pay button shows. A click on that button reports the row's fee to the
 * listener given to setPaynow_listener, with "INR" passed as the currency. Until a listener is
 * set, clicks do nothing.
 */
package com.zenrobex.genesis.standardFee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenrobex.genesis.R;
import com.zenrobex.genesis.models.Fee_model;

import java.util.ArrayList;

/**
 * ListView adapter with one row per fee: "fee_head/ term_name", due date and balance. The pay
 * button shows only when the school has a gateway (fee module status "Yes"), the fee is unpaid
 * (status "2") and the server says "show" for its pay button.
 */
public class Fee_adapter extends BaseAdapter {

    Context con;
    ArrayList<Fee_model> fee_data;
    /**
     * Null until setPaynow_listener is called; each click checks it first.
     */
    PayNowListener paynow_listener;

    public interface PayNowListener {
        /**
         * Arguments in order: row position, amount, due date, fee status, currency code and fee
         * detail id.
         */
        void PayNowListener(int pos, String amount, String due_date, String status, String currency, String fee_dts_idd);
    }

    public Fee_adapter(Context con, ArrayList<Fee_model> fee_data) {
        this.con = con;
        this.fee_data = fee_data;
    }

    public void setPaynow_listener(PayNowListener paynow_listener) {
        this.paynow_listener = paynow_listener;
    }

    @Override
    public int getCount() {
        return fee_data.size();
    }

    @Override
    public Object getItem(int position) {
        return fee_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(con).inflate(R.layout.row_fee_standard, viewGroup, false);
        final Fee_model fee = fee_data.get(position);
        ((TextView) view.findViewById(R.id.term)).setText(fee.getTerm());
        ((TextView) view.findViewById(R.id.due_date)).setText("Due Date : " + fee.getDue_date());
        ((TextView) view.findViewById(R.id.amount)).setText("₹ " + fee.getAmount());
        Button paynow = view.findViewById(R.id.paynow);
        // All three conditions must hold. Fee module status and status are dereferenced, so they
        // must not be null; a null pay status just hides the button, because the literal is the
        // receiver of equals.
        paynow.setVisibility(fee.getFee_module_status().equals("Yes") && fee.getStatus().equals("2")
                && "show".equals(fee.getPayStatus()) ? View.VISIBLE : View.GONE);
        // A fresh listener is set on every bind, so a recycled row's button reports the fee it now
        // shows, not an earlier one.
        paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paynow_listener != null)
                    paynow_listener.PayNowListener(position, fee.getAmount(), fee.getDue_date(), fee.getStatus(), "INR", fee.getFee_dts_id());
            }
        });
        return view;
    }
}
