/*
 * Lists progress reports, one row per ProgressModel, each showing the exam name and a download
 * button. The button queues the model's report URL with the system DownloadManager into the public
 * Downloads folder under the model's file name, titled with the exam name. The adapter keeps the
 * list it was given rather than a copy, so changes to that list show after notifyDataSetChanged.
 */
package com.zenrobex.genesis.NewProgressReport;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrobex.genesis.R;

import java.util.ArrayList;

/**
 * One row per exam; its button hands the report to the DownloadManager, saved in Downloads under
 * the model's file name.
 */
public class ProgressnewAdapter extends BaseAdapter {

    Context context;
    ArrayList<ProgressModel> reports;

    public ProgressnewAdapter(Context context, ArrayList<ProgressModel> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        // One row for each report in the held list.
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled row views are reused as they are, so every field and listener below is set
        // again on each bind.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.row_progress_report, viewGroup, false);
        final ProgressModel report = reports.get(position);
        ((TextView) view.findViewById(R.id.exam_name)).setText(report.getType_of_exam());
        Button download = view.findViewById(R.id.download);
        // A new listener replaces the one from the row's previous position, so a recycled row
        // downloads its current report.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DownloadManager.Request accepts only http and https URIs, so reportcard must use
                // one of those schemes.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(report.getReportcard()));
                request.setTitle(report.getType_of_exam());
                // The notification stays visible while downloading and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, report.getFileName());
                ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                // The toast confirms only that the download was queued, not that it finished.
                Toast.makeText(context, "Downloading " + report.getFileName(), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
