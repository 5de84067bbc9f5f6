/*
 * Binds each online class to a row showing subject, date, teacher and time range, with a join
 * button. A row whose availability is the text "true" keeps the button's own background. On tap,
 * it posts the class and student ids and the attendance date through ToggleAsync, and opens the
 * class link in a viewer when the reply's status is success. Other rows get a grey border and only
 * show a toast. The list is the activity's own ArrayList, so its contents decide both the count
 * and each bound row.
 */
package com.zenrobex.genesis.OnlineClasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrobex.genesis.R;
import com.zenrobex.genesis.tasks.ToggleAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineClassAdapter extends RecyclerView.Adapter<OnlineClassAdapter.Subjects_Vh> {

    Context context;
    /**
     * Held by reference, not copied, so changes the activity makes to the list show up here once
     * the adapter is notified or rebuilt.
     */
    ArrayList<Online_classes_model> Subjects_Array;
    /**
     * Sent with every join request, and null if the activity could not read them.
     */
    String school_id, class_id, student_id;

    public OnlineClassAdapter(Context context, ArrayList<Online_classes_model> Subjects_Array, String school_id, String class_id, String student_id) {
        this.context = context;
        this.Subjects_Array = Subjects_Array;
        this.school_id = school_id;
        this.class_id = class_id;
        this.student_id = student_id;
    }

    public class Subjects_Vh extends RecyclerView.ViewHolder {

        TextView subject_name, timings, incoming_date, teacher_name;
        Button join_btn;
        Drawable join_bg;

        public Subjects_Vh(View itemView) {
            super(itemView);

            subject_name = (TextView) itemView.findViewById(R.id.subject_name);
            incoming_date = (TextView) itemView.findViewById(R.id.incoming_date);
            timings = (TextView) itemView.findViewById(R.id.timings);
            join_btn = (Button) itemView.findViewById(R.id.join_btn);
            // Saved when the holder is created, so a recycled view that was given the grey border
            // can get its original background back.
            join_bg = join_btn.getBackground();
            teacher_name = (TextView) itemView.findViewById(R.id.teacher_name);
        }
    }


    @NonNull
    @Override
    public Subjects_Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.online_class_item, viewGroup, false);
        return new Subjects_Vh(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Subjects_Vh subjects_vh, int i) {

        subjects_vh.subject_name.setText(Subjects_Array.get(i).getSubject());
        subjects_vh.incoming_date.setText(Subjects_Array.get(i).getDate());
        subjects_vh.teacher_name.setText("Teacher : " + Subjects_Array.get(i).getTeacher_name());
        // For example, a start of 10:00 and an end of 11:00 show as "10:00 - 11:00".
        subjects_vh.timings.setText(Subjects_Array.get(i).getstart_time() + " - " + Subjects_Array.get(i).getend_time());
        // This is an exact, case-sensitive match, so "True" or any other text binds the
        // unavailable branch. Both branches set the background and listener on every bind, because
        // recycled rows otherwise keep those from their previous item.
        if (Subjects_Array.get(i).getAvailability().equals("true")) {
            subjects_vh.join_btn.setBackground(subjects_vh.join_bg);
            subjects_vh.join_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JSONObject json_object = new JSONObject();
                    // Taken at the tap: a refresh may change the list before the reply comes.
                    final String link = Subjects_Array.get(i).getLink();
                    try {
                        json_object.put("details_id", Subjects_Array.get(i).getDetails_id());
                        json_object.put("school_id", school_id);
                        json_object.put("student_id", student_id);
                        json_object.put("class_id", class_id);
                        json_object.put("attd_date", Subjects_Array.get(i).getDate());
                        json_object.put("online_id", Subjects_Array.get(i).getOnline_class_id());
                        // The attendance post goes first, and the link is only opened after the
                        // server answers with success.
                        ToggleAsync asyncobj = new ToggleAsync(context, json_object, context.getResources().getString(R.string.Link) + Constants._online_classAttendance_, new OnAsyncCompleteRequest() {
                            @Override
                            public void asyncResponse(String response) {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    // Any other status, or a reply that fails to parse, leaves the
                                    // user on this screen with no message.
                                    if (status.equals("success")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(link));
                                        // The context is the application context passed in by
                                        // OnlineActivity, which cannot start an activity outside a
                                        // new task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        asyncobj.execute();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        } else {
            subjects_vh.join_btn.setBackground(context.getResources().getDrawable(R.drawable.border2_gray));
            subjects_vh.join_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Toast.makeText(context, "Class Not Available / Completed", Toast.LENGTH_SHORT).show();

                }
            });
        }


    }


    @Override
    public int getItemCount() {
        // Follows the current size of the shared list.
        return Subjects_Array.size();
    }


}
