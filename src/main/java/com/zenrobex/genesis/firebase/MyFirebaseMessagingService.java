/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification
 * that opens a screen chosen by the message's target. Unless the stored mute flag is "0", the data
 * key "message" is parsed as JSON for the text, target, invoice id and notification id, which are
 * held in fields. Copies of these values are then posted to sendNotification. That method maps the
 * target to an activity and, for showcase and notification targets, also opens Notification_popup
 * at once. It then wraps the activity intent in a PendingIntent and builds the notification in a
 * form chosen by API level.
 */
package com.zenrobex.genesis.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrobex.genesis.Attendance;
import com.zenrobex.genesis.Callendar_updated;
import com.zenrobex.genesis.Examtimetable;
import com.zenrobex.genesis.FeeReceiptActivity;
import com.zenrobex.genesis.GridActivity;
import com.zenrobex.genesis.NewProgressReport.ProgressnewActivity;
import com.zenrobex.genesis.Notification_popup;
import com.zenrobex.genesis.Parent_Notifications;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.ShowCase_updated;
import com.zenrobex.genesis.SplashActivity;
import com.zenrobex.genesis.StoredLogin;
import com.zenrobex.genesis.home_work.HomeWorkTabsActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    NotificationManager mNotificationManager;
    String msg;
    String module;
    String appName;
    String notificationid;
    /**
     * Serves both as the channel id created on API 26 and up and as the builder's channel; users
     * see the channel under the name appName.
     */
    String CHANNEL_ID="1";
    String invoice_id="";
    Intent notificationIntent;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        // Read on each message because sendNotification uses it as the notification title and the
        // channel name.
        appName = getString(R.string.app_name);
        // Parent_Settings stores mute "0" when notifications are turned off; then nothing shows.
        if (message.getData() != null && !StoredLogin.read(this, "mute")[0].equals("0")) {
            getNotification(message);
        }

    }

    private void getNotification(RemoteMessage remoteMessage) {
        // The data payload carries a JSON string under "message". Inside it, "message" is the text
        // and "target" selects the screen, and a missing one throws a JSONException caught below;
        // invoice_id and notification_id are optional.
        String payload = remoteMessage.getData().get("message");
        Log.e("received_Msg", payload);
        JSONObject object=null;
        try {
            object=new JSONObject(payload);
            this.msg =object.getString("message");
            this.module=object.getString("target");

            // invoice_id and notificationid are fields, so a payload without these keys leaves in
            // place the value from an earlier message.
            if(object.has("invoice_id")){
             this.invoice_id=object.getString("invoice_id");
            }
            // Showcase messages always get the fixed id "showcase", whatever notification_id the
            // payload holds.
            if(module.equals("showcase")){
                this.notificationid="showcase";
            }else {
               if (object.has("notification_id")){
                notificationid=object.getString("notification_id");
               }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (remoteMessage.getData() != null) {
            // onMessageReceived runs off the main thread, so the notification work, including the
            // popup startActivity calls, is posted to the main looper. This message's values are
            // taken when it is posted, so a later message can't change them before it runs.
            final String text = msg, target = module, id = notificationid, invoice = invoice_id;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    sendNotification(text, target, id, invoice);
                }
            });

        }
    }


    private void sendNotification(String messageBody, String module, String notificationid, String invoice_id) {

         Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);

        // DAY_OF_MONTH runs from 1 to 31 and MILLISECOND from 0 to 999, so notifyId falls between
        // 2 and 1061; at 450 ms on day 15 it is 450 + 15 + 15 = 480. It is also the id passed to
        // notify, so a new notification with the same value replaces the one shown.
        int notifyId = now.get(Calendar.MILLISECOND) + day + day;


       mNotificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Each target string selects the activity the notification opens; equals is
        // case-sensitive, so spellings such as "attendence" must match the payload's target
        // exactly.
        if (module.equals("homework")){
            notificationIntent = new Intent(this, HomeWorkTabsActivity.class);
        }
        else if(module.equals("trip")){
            // The app has no trip screen; the tap opens the app, as an unrecognised target does.
            notificationIntent = new Intent(this, SplashActivity.class);

        }
        else if(module.equals("attendence")){            notificationIntent = new Intent(this, Attendance.class);
        }
        else if(module.equals("assignment")){            notificationIntent = new Intent(this, HomeWorkTabsActivity.class).putExtra("type",messageBody);
        }
        else if(module.equals("showcase")){            Intent notificationPopupIntent = new Intent(this, Notification_popup.class);
            // A service has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to start the
            // popup from here; the popup opens immediately, before the notification is posted.
            notificationPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationPopupIntent.putExtra("msg", messageBody);
            notificationPopupIntent.putExtra("notification_id", "showcase");
            startActivity(notificationPopupIntent);
            notificationIntent = new Intent(this, ShowCase_updated.class);
        }
        else if(module.equals("event")){            notificationIntent = new Intent(this, Callendar_updated.class);
        }
        else if(module.equals("invoice")){            notificationIntent = new Intent(this, FeeReceiptActivity.class).putExtra("invoice_id",invoice_id);
        }else if(module.equals("holiday")){            notificationIntent = new Intent(this, Callendar_updated.class);
        }
        else if(module.equals("notification")){

            // As with showcase, the popup opens at once, here carrying the payload's notification
            // id.
            Intent notificationPopupIntent = new Intent(this, Notification_popup.class);
            notificationPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationPopupIntent.putExtra("msg", messageBody);
            notificationPopupIntent.putExtra("notification_id", notificationid);
            startActivity(notificationPopupIntent);

            notificationIntent = new Intent(this, Parent_Notifications.class);

           // The id is saved in the "notification" preferences; the second apply overwrites the
           // empty string, so the stored value ends up as notificationid.
           SharedPreferences preferences = getSharedPreferences("notification", MODE_PRIVATE);
            preferences.edit().putString("notification_id", "").apply();
            preferences.edit().putString("notification_id", notificationid).apply();

        }else if(module.equals("progress_report")){
            notificationIntent = new Intent(this, ProgressnewActivity.class);
          }
        else if(module.equals("exam")){            notificationIntent = new Intent(this, Examtimetable.class);
        }
        else if(module.equals("welcome_message")){            notificationIntent = new Intent(this, GridActivity.class);
              }
        else {
            // Any target not matched above opens SplashActivity.
            notificationIntent = new Intent(this, SplashActivity.class);

        }

        // CLEAR_TOP together with SINGLE_TOP reuses the target activity if it is already in the
        // task: the activities above it are finished and the intent goes to the existing instance
        // rather than a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code notifyId gives each notification its own PendingIntent, so tapping an
        // older notification opens its own target and extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                notifyId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


         // From API 26 the notification goes to channel CHANNEL_ID, created here first (Android
         // drops it if no channel with that id exists). The channel supplies the sound there, so
         // defaultSoundUri is used only below API 26.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets the notification appear as a heads-up on API 26 and up.
            mNotificationManager.createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_HIGH));

            // setOngoing(true) keeps the notification from being swiped away, while
            // setAutoCancel(true) still removes it when tapped.
            Notification.Builder mBuilder =
                    new Notification.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                    R.drawable.ic_launcher))
                            .setContentTitle(appName)
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(messageBody))
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setCategory("msg")
                            .setContentIntent(resultPendingIntent)
                            .setOngoing(true)
                            .setChannelId(CHANNEL_ID);
            mNotificationManager.notify(notifyId, mBuilder.build());

        }
         else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

            // This branch runs only on API 23 exactly, and APIs 24 and 25 fall through to the last
            // branch. Unlike that branch, this one adds the large icon and does not set ongoing.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                    R.drawable.ic_launcher))
                            .setContentTitle(appName)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(messageBody)).setContentText(messageBody).setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setSound(defaultSoundUri)
                            .setContentIntent(resultPendingIntent);
            mNotificationManager.notify(notifyId, mBuilder.build());

        }
        else {
            // Reached below API 23 and on APIs 24 and 25. These versions have no channels, so
            // PRIORITY_MAX and the sound are set directly on the builder.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(appName)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(messageBody)).setContentText(messageBody)
                            .setAutoCancel(true) .setPriority(Notification.PRIORITY_MAX)
                            .setSound(defaultSoundUri);
            // The content intent and ongoing flag are set after construction here, which has the
            // same effect as chaining them onto the builder.
            mBuilder.setContentIntent(resultPendingIntent).setOngoing(true);
            mNotificationManager.notify(notifyId, mBuilder.build());
        }

    }


}
