/*
 * Lists fee receipts, one row per FeeHistoryListModel, showing the student, the receipt number and
 * the amount text as the model holds it. Each row's download button queues the model's file_uri
 * with the system DownloadManager into the public Downloads folder, using file_type both as the
 * notification title and as the saved file name. Rows come from ArrayAdapter's own list, so
 * getItem and getCount follow it.
 */
package com.zenrobex.genesis.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrobex.genesis.R;
import com.zenrobex.genesis.models.FeeHistoryListModel;

import java.util.ArrayList;

/**
 * One row per receipt: student, receipt number and amount (already formatted by the caller). Its
 * download button hands the receipt PDF (file_uri) to the DownloadManager, saved in Downloads as
 * file_type.
 */
public class FeeHistoryAdapter extends ArrayAdapter<FeeHistoryListModel> {

    /**
     * Kept for inflating rows and reaching the download service.
     */
    Context context;
    /**
     * The layout used for every row; it must contain student_name, receipt_no, amount and download
     * views.
     */
    int resource;

    public FeeHistoryAdapter(Context context, int resource, ArrayList<FeeHistoryListModel> receipts) {
        super(context, resource, receipts);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused, so every field and the listener are set again below on each
        // bind.
        if (view == null)
            view = LayoutInflater.from(context).inflate(resource, parent, false);
        // Final so the click listener downloads this position's receipt.
        final FeeHistoryListModel receipt = getItem(position);
        ((TextView) view.findViewById(R.id.student_name)).setText(receipt.getStudtentName());
        ((TextView) view.findViewById(R.id.receipt_no)).setText("Receipt No : " + receipt.getRecieptNo());
        ((TextView) view.findViewById(R.id.amount)).setText(receipt.getAmount());
        // Replaces any listener from the row's earlier position.
        view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DownloadManager.Request accepts only http and https URIs, so file_uri must use
                // one of those schemes.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(receipt.getFile_uri()));
                request.setTitle(receipt.getFile_type());
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // file_type is the saved name, so it should carry the file's extension for the PDF
                // to open.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, receipt.getFile_type());
                ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                // The toast confirms only that the download was queued.
                Toast.makeText(context, "Downloading " + receipt.getFile_type(), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
