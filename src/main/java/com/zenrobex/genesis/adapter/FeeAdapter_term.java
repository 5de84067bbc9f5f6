/*
 * Lists fee terms in a ListView, one row per Fee_model, showing the term, total and balance in
 * rupees, a PAID or UNPAID status and a pay button. Under each term a nested ListView shows the
 * term's fee items through FeesSubListAdapterTerm. fee_module_status and status together decide
 * the button: "No" hides it, otherwise status "2" makes it PAY NOW and anything else makes it a
 * grey PAID button. A PAY NOW click hands the term's balance, amount, term, due date and fee ids
 * to the PayNowListener given through setPaynow_listener. Any other click shows a toast.
 */
package com.zenrobex.genesis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenrobex.genesis.R;
import com.zenrobex.genesis.models.Fee_model;

import java.util.ArrayList;

public class FeeAdapter_term extends BaseAdapter {

    static {
        // Runs once when the class loads, letting AppCompat inflate vector drawables from
        // resources for these rows.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Context con;
    ArrayList<Fee_model> fee_data;
    public FeeAdapter_term(Context con, ArrayList<Fee_model> fee_data){

        this.con = con;
        this.fee_data = fee_data;
    }
    @Override
    public int getCount() {
        return fee_data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Fee_model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    PayNowListener paynow_listener;
    private static String DB_PATH = "";
    private static String DB_NAME ="SchoolParent";
    /**
     * Callback for a PAY NOW click. The host must register it through setPaynow_listener before
     * such a click.
     */
    public interface PayNowListener {
        void PayNowListener(int position,String total_balance,String amount,String term,String term_name,String due_date,String ids);
    }
    public void setPaynow_listener(PayNowListener paynow_listener){
        this.paynow_listener = paynow_listener;
    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ViewHolder vh ;
        // A new row inflates its views and stores the holder in its tag. A recycled row reads the
        // holder back, so every field below must be reset on each bind.
        if (view==null)
        {
            vh = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(con);
            view = vi.inflate(R.layout.fee_list_term,viewGroup,false);
            vh.term = view.findViewById(R.id.term);
            vh.amount = view.findViewById(R.id.amount);
            vh.status = view.findViewById(R.id.status);
            vh.total_amount = view.findViewById(R.id.total_amount);
            vh.balance = view.findViewById(R.id.balance);
            vh.paynow = view.findViewById(R.id.paynow);
            vh.feeInfo  = view.findViewById(R.id.feeInfo);
            view.setTag(vh);
        }
        else {
            vh = (ViewHolder) view.getTag();
        }

        vh.term.setText(fee_data.get(position).getTerm());
        vh.total_amount.setText("₹ "+fee_data.get(position).getTotal_amount());
        vh.balance.setText("₹ "+fee_data.get(position).getTotalBalance());
        // With "No" the button is hidden in both branches, so only the status text differs. Status
        // "2" is the only value shown as UNPAID.
        if (fee_data.get(position).getFee_module_status().equals("No"))
        {
            if (fee_data.get(position).getStatus().equals("2"))
            {
                vh.status.setText("UNPAID");
                vh.paynow.setVisibility(View.GONE);
            }
            else {
                vh.status.setText("PAID");
                vh.paynow.setVisibility(View.GONE);

            }
        }
        else {
            if (fee_data.get(position).getStatus().equals("2"))
            {
                vh.status.setText("UNPAID");
                vh.paynow.setVisibility(View.VISIBLE);
                vh.paynow.setText("PAY NOW");
                vh.paynow.setBackgroundColor(Color.parseColor("#ffc300"));
            }
            else {
                vh.status.setText("PAID");
                vh.paynow.setVisibility(View.VISIBLE);
                vh.paynow.setText("PAID");
                vh.paynow.setBackgroundColor(Color.parseColor("#777777"));

            }
        }


        // A new sub-adapter is built on every bind, so the nested list always reflects this row's
        // items.
        FeesSubListAdapterTerm feesSubListAdapter = new FeesSubListAdapterTerm(con,fee_data.get(position).getFee_models());
        vh.feeInfo.setAdapter(feesSubListAdapter);



        // The listener is set again on each bind, so a recycled button acts on the position it now
        // shows.
        vh.paynow .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the listener call is printed and the click has no other
                // effect. This includes the NullPointerException thrown when no listener was set.
                try {
                    // The branch follows the label set above, so only an unpaid term in an enabled
                    // fee module reaches the listener.
                    if ((vh.paynow.getText().toString()).equals("PAY NOW")) {

                        // getTerm() fills both the term and term_name arguments. The amount and
                        // the ids come from the multiple-fee getters.
                        paynow_listener.PayNowListener(position, fee_data.get(position).getTotalBalance(),fee_data.get(position).getMultipleFeeAmount(),fee_data.get(position).getTerm(),fee_data.get(position).getTerm(),fee_data.get(position).getDue_date(),fee_data.get(position).getMultipleFeeIds());
                    } else {
                        Toast.makeText(con, "You don't have any  dues", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });




        return view;
    }

    /**
     * Caches a row's child views in its tag, which spares a recycled row the findViewById lookups.
     */
    static class ViewHolder {
        TextView term;
        TextView amount;
        TextView status;
        TextView total_amount;
        TextView due_date;
        TextView balance;
        TextView pendingFee,tandc;
        Button paynow;
        ListView feeInfo;
    }
}
