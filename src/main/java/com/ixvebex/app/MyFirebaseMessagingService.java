/*
 * Turns the data payload of each incoming push into an optional system notification and an in-app
 * broadcast. onMessageReceived first picks a channel id, name and description from which keys are
 * present, and creates that channel on Android O and later. A second key-based chain then picks
 * the title, body and activity to open; a notification is built only when all three are set, and
 * it is posted only when prefs "introDone" is "2". Every non-empty payload, shown or not, is
 * copied into a string map, passed to MessageHandler and sent as a local "NEW_PUSH" broadcast for
 * open screens such as Notifications.
 */
package com.ixvebex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ui.MessageHandler;
import app.ui.TokenRefreshListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    // A new token goes to f/{googleID} and prefs "token" the way the start does it.
    @Override
    public void onNewToken(String token) {
        // Tasks.forResult wraps the token in an already-successful Task, so the listener's
        // completion callback receives the token as the task result. The cast requires the
        // application object to be a MyApplication.
        Tasks.forResult(token).addOnCompleteListener(new TokenRefreshListener((MyApplication) getApplication()));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Handle FCM message

        if (remoteMessage.getData().size() > 0) {

            // This chain only chooses the channel and tests keys in its own order, which differs
            // from the display chain below. For example, a payload holding both "inviteCode" and
            // "a" gets channel "inviteCode" here, but its title and body come from the "a" branch
            // further down.
            String channelId;
            // These default strings stay in place only when the final "other" branch is taken;
            // every other branch overwrites both.
            String channelName = getString(R.string.SONSTIGES_PUSH_TITLE);
            String channelDescription = getString(R.string.SONSTIGES_PUSH_TEXT);

            if (remoteMessage.getData().get("m") != null && remoteMessage.getData().get("u") != null) {
                channelId = "messages";
                channelName = getString(R.string.MESSAGES_);
                channelDescription = getString(R.string.RECEIVE_MESSAGES);
            } else if (remoteMessage.getData().get("inviteCode") != null) {
                channelId = "inviteCode";
                channelName = getString(R.string.INVITE_TITLE);
                channelDescription = getString(R.string.EINLADUNG_ERFOLGREICH_TEXT);
            } else if (remoteMessage.getData().get("a") != null && remoteMessage.getData().get("zb") == null) {
                channelId = "requests";
                channelName = getString(R.string.ANFRAGEN_PUSH_TITLE);
                channelDescription = getString(R.string.ANFRAGEN_PUSH_TEXT);
            } else if (remoteMessage.getData().get("zb") != null) {
                channelId = "boost";
                channelName = getString(R.string.BOOST_PUSH_TITLE);
                channelDescription = getString(R.string.BOOST_PUSH_TEXT);
            } else if (remoteMessage.getData().get("n") != null && remoteMessage.getData().get("v") != null && remoteMessage.getData().get("z") != null) {
                channelId = "match";
                channelName = getString(R.string.MATCH_PUSH_TITLE);
                channelDescription = getString(R.string.MATCH_PUSH_TEXT);
            } else if (remoteMessage.getData().get("z") != null) {
                channelId = "comment";
                channelName = getString(R.string.NEUE_KOMMENTARE);
                channelDescription = getString(R.string.NEUE_KOMMENTARE_TEXT);
            } else if (remoteMessage.getData().get("ll") != null) {
                channelId = "like";
                channelName = getString(R.string.LIKE_PUSH_TITLE);
                channelDescription = getString(R.string.LIKE_PUSH_TEXT);
            } else if (remoteMessage.getData().get("bb") != null) {
                channelId = "bewertung";
                channelName = getString(R.string.NEUE_BEWERTUNGEN);
                channelDescription = getString(R.string.NEUE_BEWERTUNGEN_TEXT);
            } else {
                channelId = "other";
            }

            // Channels exist only from API 26. Creating a channel whose id already exists is
            // allowed, so calling this on every push is harmless: the system keeps the user's
            // importance setting and only updates name and description.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.setDescription(channelDescription);
                mChannel.enableLights(true);
                mChannel.setLightColor(getColor(R.color.colorPrimary));
                mChannel.enableVibration(true);
                mChannel.setShowBadge(true);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

                notificationManager.createNotificationChannel(mChannel);

            }

            NotificationManagerCompat localNotificationManager;
            Intent notifyIntent = null;
            String messageBody = null;
            String messageTitle = null;
            // The random id in 0..999999 serves as the notification id, the content PendingIntent
            // request code, and a suffix of the button actions. This keeps each notification's
            // intents apart, although two pushes can still draw the same number.
            int notificationId = new Random().nextInt(1000000);
            Map<String, String> dict = remoteMessage.getData();

            // This is the same prefs file the Notifications screen reads; "googleID", "openChat"
            // and "introDone" are read from it below.
            SharedPreferences prefs = this.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

            // Payload values are typed String, so the instanceof test keeps every non-null entry.
            // A HashMap is used because it is Serializable and can travel as an Intent extra.
            HashMap<String, Object> stringDict = new HashMap<>();
            for (Map.Entry<String, String> entry : dict.entrySet()) {
                if (entry.getValue() instanceof String) {
                    stringDict.put(entry.getKey(), entry.getValue());
                }
            }

            // This display chain is checked top to bottom, and the first match wins. Branches that
            // set any of title, body or intent to null end with no notification, but the broadcast
            // at the end is still sent.
            if (remoteMessage.getData().get("m") != null && remoteMessage.getData().get("u") != null) {

                //New Chatmessage

                notifyIntent = new Intent(getApplicationContext(), Chat.class);

                notifyIntent.putExtra("userID", remoteMessage.getData().get("i"));
                notifyIntent.putExtra("userName", remoteMessage.getData().get("u"));

                // When "d" is present, the title switches to the picture variant and the body is
                // set to empty. An empty body still passes the null check further down, but it
                // skips the content text and big-text style.
                if (remoteMessage.getData().get("d") != null) {
                    messageTitle = getString(R.string.BILD_VON) + " " + remoteMessage.getData().get("u");
                    messageBody = "";
                } else {
                    messageTitle = getString(R.string.NACHRICHT_VON) + " " + remoteMessage.getData().get("u");
                    messageBody = remoteMessage.getData().get("m");
                }


            } else if (remoteMessage.getData().get("zb") != null) { //boost

                notifyIntent = new Intent(getApplicationContext(), Chat.class);

                // Boost payloads that carry "z" take the user id and name from "y" and "n"; all
                // other boost payloads take them from "i" and "u".
                if (remoteMessage.getData().get("z") != null) {

                    notifyIntent.putExtra("userID", remoteMessage.getData().get("y"));
                    notifyIntent.putExtra("userName", remoteMessage.getData().get("n"));
                    messageTitle = getString(R.string.BOOST_TITLE, remoteMessage.getData().get("n"));

                } else {

                    notifyIntent.putExtra("userID", remoteMessage.getData().get("i"));
                    notifyIntent.putExtra("userName", remoteMessage.getData().get("u"));
                    messageTitle = getString(R.string.BOOST_TITLE, remoteMessage.getData().get("u"));
                }

                messageBody = getString(R.string.START_CONVERSATION);

            } else if (remoteMessage.getData().get("n") != null && remoteMessage.getData().get("v") != null && remoteMessage.getData().get("z") != null) {

                notifyIntent = new Intent(getApplicationContext(), BottomActivity.class);
                messageTitle = getString(R.string.MATCH_TITLE, remoteMessage.getData().get("n"));
                messageBody = getString(R.string.START_CONVERSATION);

            } else if (remoteMessage.getData().get("z") != null) {

                // No notification is shown for a comment that lacks "i" or whose "i" equals the
                // stored googleID. The "abc" default only guards the comparison when no googleID
                // is stored.
                if (remoteMessage.getData().get("i") == null || ((String) remoteMessage.getData().get("i")).equals(prefs.getString("googleID", "abc"))) {
                    messageTitle = null;
                    messageBody = null;
                    notifyIntent = null;

                } else {
                    notifyIntent = new Intent(getApplicationContext(), Comments.class);

                    if (remoteMessage.getData().get("y") != null) {
                        // "msgID" is added only when "y" is present, so Comments may receive no
                        // message id.
                        notifyIntent.putExtra("msgID", remoteMessage.getData().get("y"));
                    }

                    messageTitle = getString(R.string.NEUER_KOMMENTAR_VON, remoteMessage.getData().get("u"));
                    messageBody = remoteMessage.getData().get("z");
                }
            } else if (remoteMessage.getData().get("n") != null && remoteMessage.getData().get("v") != null) {

                // A payload with "n" and "v" but no "z" is silent here; only MessageHandler and
                // the broadcast see it.
                messageTitle = null;
                messageBody = null;
                notifyIntent = null;

            } else if (remoteMessage.getData().get("a") != null) {

                notifyIntent = new Intent(getApplicationContext(), BottomActivity.class);

                // Only the values "a", "d" and "y" set a title and body. Any other value leaves
                // them null, so no notification is posted even though an intent was created.
                if (((String)remoteMessage.getData().get("a")).equals("a")) {  // Neue Anfrage

                    int notifyTitle;

                    // The title variant is chosen from "aa": "u", "l" or "f" each pick their own
                    // string. A missing or unknown value falls back to NEUE_ANFRAGE_TITLE.
                    if (remoteMessage.getData().get("aa") != null) {

                        if (((String)remoteMessage.getData().get("aa")).equals("u")) {

                            notifyTitle = R.string.ANFRAGE_ERHALTEN_UMGEBUNG;

                        } else if (((String)remoteMessage.getData().get("aa")).equals("l")) {

                            notifyTitle = R.string.ANFRAGE_ERHALTEN_LIVE;

                        } else if (((String)remoteMessage.getData().get("aa")).equals("f")) {

                            notifyTitle = R.string.ANFRAGE_ERHALTEN_FEED;

                        } else {

                            notifyTitle = R.string.NEUE_ANFRAGE_TITLE;

                        }
                    } else {

                        notifyTitle = R.string.NEUE_ANFRAGE_TITLE;

                    }

                    messageTitle = getString(notifyTitle);
                    // The body is formatted from "u", "w" and "v", in that order, as its three
                    // arguments.
                    messageBody = getString(R.string.NEUE_ANFRAGE_TEXT, remoteMessage.getData().get("u"), remoteMessage.getData().get("w"), remoteMessage.getData().get("v"));

                } else if (((String)remoteMessage.getData().get("a")).equals("d")) { // Anfrage abgelehnt

                    messageTitle = getString(R.string.ANFRAGE_ABGELEHNT_TITLE);
                    messageBody = getString(R.string.ANFRAGE_ABGELEHNT_TEXT, remoteMessage.getData().get("u"), remoteMessage.getData().get("w"), remoteMessage.getData().get("v"));

                } else if (((String)remoteMessage.getData().get("a")).equals("y")) { // Anfrage akzeptiert

                    messageTitle = getString(R.string.ANFRAGE_AKZEPTIERT_TITLE);
                    messageBody = getString(R.string.ANFRAGE_AKZEPTIERT_TEXT, remoteMessage.getData().get("u"), remoteMessage.getData().get("w"), remoteMessage.getData().get("v"));

                }

            } else if (remoteMessage.getData().get("w") != null) {

                // A "w" payload is shown only when its value is exactly "w"; any other value
                // leaves all three fields null.
                if (((String)remoteMessage.getData().get("w")).equals("w")) {

                    notifyIntent = new Intent(getApplicationContext(), BottomActivity.class);
                    messageTitle = getString(R.string.WARNING_TITLE);
                    messageBody = getString(R.string.WARNING_TEXT);

                }
            } else if (remoteMessage.getData().get("inviteCode") != null && remoteMessage.getData().get("u") != null) {

                // This branch needs "u" as well as "inviteCode". An invite without "u" keeps the
                // "inviteCode" channel but continues to the branches below.
                notifyIntent = new Intent(getApplicationContext(), Chat.class);
                notifyIntent.putExtra("userID", remoteMessage.getData().get("i"));
                notifyIntent.putExtra("userName", remoteMessage.getData().get("u"));

                messageTitle = getString(R.string.INVITE_TITLE);
                // toUpperCase() without a Locale uses the device's default locale for the code.
                messageBody = getString(R.string.INVITE_TEXT, ((String)remoteMessage.getData().get("inviteCode")).toUpperCase(), remoteMessage.getData().get("u"));

            } else if (remoteMessage.getData().get("bb") != null) {

                notifyIntent = new Intent(getApplicationContext(), Bewertungen.class);

                messageTitle = getString(R.string.BEWERTUNG_TITLE);
                messageBody = getString(R.string.BEWERTUNG_TEXT, remoteMessage.getData().get("bb"), remoteMessage.getData().get("bb2"));

            } else if (remoteMessage.getData().get("ll") != null) {

                notifyIntent = new Intent(getApplicationContext(), MatchVC.class);

                messageTitle = getString(R.string.LIKE_TITLE_NEW);
                messageBody = getString(R.string.LIKE_BODY_NEW);

                // When "lla" equals "1", the default like strings are replaced with the _1
                // variants; any other value keeps the defaults.
                if (remoteMessage.getData().get("lla") != null && String.valueOf(remoteMessage.getData().get("lla")).equals("1")) {

                    messageTitle = getString(R.string.LIKE_TITLE_NEW_1);
                    messageBody = getString(R.string.LIKE_BODY_NEW_1);

                }

            } else if (remoteMessage.getData().get("verified") != null) {

                notifyIntent = new Intent(getApplicationContext(), BottomActivity.class);
                messageTitle = getString(R.string.VERIFIZIERUNG_ERFOLGREICH);
                messageBody = getString(R.string.DEIN_VERIFIZIERTES_PROFIL);

                // A "verified" value of "0" switches to the failure strings; every other value
                // keeps the success strings set just above.
                if (((String)remoteMessage.getData().get("verified")).equals("0")) {

                    messageTitle = getString(R.string.VERIFIZIERUNG_FEHLGESCHLAGEN);
                    messageBody = getString(R.string.VERIFIZIERUNG_FEHLGESCHLAGEN_TEXT);

                }

            } else {
                messageTitle = null;
                messageBody = null;
                notifyIntent = null;
            }

            if (messageTitle != null && messageBody != null && notifyIntent != null) {

                // FLAG_IMMUTABLE is required for PendingIntents on apps targeting Android 12 and
                // later. Using notificationId as the request code keeps FLAG_UPDATE_CURRENT from
                // overwriting the extras of an earlier notification's intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, channelId);
                notifBuilder.setAutoCancel(true);

                notifBuilder.setColor(Color.argb(0, 20, 143, 251));

                notifBuilder.setSmallIcon(R.drawable.ic_notify);
                long when = System.currentTimeMillis();
                notifBuilder.setWhen(when);
                notifBuilder.setContentTitle(messageTitle);
                // Priority 1 is PRIORITY_HIGH, category "msg" is CATEGORY_MESSAGE, and badge type
                // 1 is BADGE_ICON_SMALL. Priority and sound take effect before Android O, where
                // the channel settings do not apply.
                notifBuilder.setPriority(1);
                notifBuilder.setCategory("msg");
                notifBuilder.setContentIntent(pendingIntent);
                notifBuilder.setNumber(1);
                notifBuilder.setBadgeIconType(1);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                notifBuilder.setSound(defaultSoundUri);

                if (!messageBody.equals("")) {
                    notifBuilder.setContentText(messageBody);

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(messageBody);
                    notifBuilder.setStyle(bigTextStyle);
                }

                // This test matches the one that chose the "requests" channel. Accept and decline
                // buttons are added only for new requests, where "a" equals "a".
                if (remoteMessage.getData().get("a") != null && remoteMessage.getData().get("zb") == null) {

                    if (((String)remoteMessage.getData().get("a")).equals("a")) {

                        Intent buttonIntent0 = new Intent(this, ReceiveButtonClick.class);
                        // Intents that differ only in extras count as equal for PendingIntent
                        // lookup. Because both buttons use request code 0, the action string
                        // carries the button name plus notificationId so that each button of each
                        // notification gets its own PendingIntent.
                        buttonIntent0.setAction("accept"+notificationId);
                        // The whole payload map travels to ReceiveButtonClick under "PUSH".
                        buttonIntent0.putExtra("PUSH", stringDict);
                        PendingIntent button0PendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent0, PendingIntent.FLAG_IMMUTABLE);
                        notifBuilder.addAction(R.drawable.notification_accept, getString(R.string.ANNEHMEN_), button0PendingIntent);

                        Intent buttonIntent1 = new Intent(this, ReceiveButtonClick.class);
                        buttonIntent1.setAction("decline"+notificationId);
                        buttonIntent1.putExtra("PUSH", stringDict);
                        PendingIntent button1PendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent1, PendingIntent.FLAG_IMMUTABLE);
                        notifBuilder.addAction(R.drawable.notification_accept, getString(R.string.ABLEHNEN_), button1PendingIntent);

                    }
                }

                // Until "introDone" equals "2", the notification is built but never posted;
                // MessageHandler and the broadcast below still run.
                if(prefs.getString("introDone", "0").equals("2")) {

                    // Chat and invite pushes are not shown while that chat is open
                    if (remoteMessage.getData().get("m") != null || remoteMessage.getData().get("inviteCode") != null) {
                         // When no chat is open, "openChat" defaults to "", so the push is shown.
                         // A payload without "i" is also shown, because equals(null) is false.
                         if (!prefs.getString("openChat", "").equals(remoteMessage.getData().get("i"))) {
                             localNotificationManager = NotificationManagerCompat.from(this);
                             // The notification is identified by the tag "push" together with
                             // notificationId; cancelling it needs both.
                             localNotificationManager.notify("push", notificationId, notifBuilder.build());
                         }
                    } else {
                        localNotificationManager = NotificationManagerCompat.from(this);
                        localNotificationManager.notify("push", notificationId, notifBuilder.build());
                    }
                }
            }

            // The broadcast and MessageHandler run for every payload that reached this point,
            // whether or not a notification was posted.
            Intent broadcastIntent = new Intent();
            MessageHandler messageHandler = new MessageHandler();
            messageHandler.handleMessage(stringDict, this);

            broadcastIntent.putExtra("PUSH_MAP", stringDict);
            broadcastIntent.setAction("NEW_PUSH");

            // LocalBroadcastManager delivers only to receivers registered in this process, such as
            // the one Notifications registers in onStart.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

        }
    }
}
