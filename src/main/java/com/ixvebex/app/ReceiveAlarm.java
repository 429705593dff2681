/*
 * Turns an incoming broadcast into one user notification. On Android 8.0 and later it first makes
 * sure the "alarm" channel exists. It then builds a high-priority notification with expandable
 * text and the default sound, whose tap opens BottomActivity. It always posts with tag null and id
 * 2, so a new alarm replaces one still shown rather than adding another.
 */
package com.ixvebex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ReceiveAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("alarm",
                    context.getString(R.string.KOMM_ZURUECK), importance);
            mChannel.setDescription(context.getString(R.string.RECEIVE_ALERT));
            mChannel.enableLights(true);
            mChannel.setLightColor(context.getColor(R.color.colorPrimary));
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        // The channel id must match the one created above; older versions ignore it and use the
        // priority set below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "alarm");
        mBuilder.setContentTitle(context.getString(R.string.KOMM_ZURUECK));
        mBuilder.setContentText(context.getString(R.string.ES_ERWARTEN_DICH));
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(Color.parseColor("#FFAA00"));
        mBuilder.setSmallIcon(R.drawable.ic_notify_alarm);
        mBuilder.setWhen(System.currentTimeMillis());
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(context.getString(R.string.ES_ERWARTEN_DICH));
        mBuilder.setStyle(bigTextStyle);
        // 1 is NotificationCompat.PRIORITY_HIGH, which applies before channels existed; "msg" is
        // the value of CATEGORY_MESSAGE.
        mBuilder.setPriority(1);
        mBuilder.setCategory("msg");
        mBuilder.setNumber(1);
        mBuilder.setBadgeIconType(1);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Clicking on the notification opens BottomActivity
        Intent notificationIntent = new Intent(context.getApplicationContext(), BottomActivity.class);
        // Request code 2 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE is required for apps targeting Android 12.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 2,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(activityPendingIntent);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        // A fixed tag and id mean each alarm overwrites the previous notification.
        managerCompat.notify(null, 2, mBuilder.build());
    }


}
