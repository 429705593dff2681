/*
 * Feeds data-only RemoteMessages to MyFirebaseMessagingService and checks the results. These are
 * the notifications posted through the shadow NotificationManager, the intents their taps and
 * action buttons carry, and the strings the service stores in shared preferences. The push helper
 * builds the data map from key/value pairs, notes the notifications already present and delivers
 * the message. It then idles the main looper and keeps the newly posted notification for last().
 * Further tests read bans back through MainScreen, press the accept and decline actions via
 * ReceiveButtonClick, and fire ReceiveAlarm. Others drive the Notifications screen and its rows
 * and store a new token in Firestore.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import app.ui.ChatItem;
import app.ui.MainScreen;

/** Pushes delivered to MyFirebaseMessagingService as the messaging service hands them over. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;
    /**
     * Taken once per test instance and sent as the push time "t"; ban ends are computed from it,
     * e.g. now plus 30 days in milliseconds.
     */
    private final String now = String.valueOf(System.currentTimeMillis());
    /**
     * Written by push; if a delivery posts nothing new, it keeps the previous push's notification.
     */
    private Notification posted;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.ixvebex.app", 0);
        // introDone "2" lets the service post notifications; one test sets it to "0" and sees none
        // posted.
        prefs.edit().putString("introDone", "2").putString("googleID", "me").putString("name", "Alex").commit();
        // The shadow lists and counts what the service posts, so no real notification UI is
        // needed.
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    /**
     * Arguments are read in pairs, key then value; an odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private void push(String... pairs) {
        HashMap<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // Snapshot taken so that only notifications posted by this delivery count as new below.
        List<Notification> before = notifications.getAllNotifications();
        // A fresh service per push, created so its onCreate has run before onMessageReceived.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // Runs work the service posted to the main looper, so preferences and notifications are
        // settled before the asserts.
        ShadowLooper.idleMainLooper();
        // If several notifications are new, the one listed last is kept.
        for (Notification n : notifications.getAllNotifications()) if (!before.contains(n)) posted = n;
    }

    /** The notification the last push posted. */
    private Notification last() {
        return posted;
    }

    private Intent tapIntent(Notification n) {
        // getSavedIntent returns the intent the PendingIntent was built with, so the tap target is
        // checked without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void chatMessagePushShowsNotificationAndLandsInPrefs() {
        // Keys as they stand: "i" comes back as the userID extra and the messagesArray_ suffix,
        // "u" as the sender in the title, "m" as the text.
        push("i", "u1", "u", "Kim", "y", "m1", "m", "Hallo", "t", now);
        // setUp posts nothing, so exactly one notification means this push posted one.
        assertEquals(1, notifications.size());
        Notification n = last();
        assertEquals(app.getString(R.string.NACHRICHT_VON) + " Kim", shadowOf(n).getContentTitle().toString());
        assertEquals("Hallo", shadowOf(n).getContentText().toString());
        assertEquals("messages", n.getChannelId());
        assertEquals("u1", tapIntent(n).getStringExtra("userID"));
        // The message is stored in three places: the per-sender array, the chat list and the
        // not-opened list.
        assertTrue(prefs.getString("messagesArray_u1", "").contains("Hallo"));
        assertTrue(prefs.getString("chatListArray", "").contains("\"userID\":\"u1\""));
        assertTrue(prefs.getString("notOpenedArray", "").contains("u1"));
    }

    @Test
    public void olderChatNotificationStillOpensItsOwnSender() {
        // Two senders in a row; each notification's PendingIntent must keep its own userID, so
        // tapping the older one still opens u1.
        push("i", "u1", "u", "Kim", "y", "m1", "m", "Hallo", "t", now);
        Notification first = last();
        push("i", "u2", "u", "Sam", "y", "m2", "m", "Hi", "t", now);
        assertEquals("u1", tapIntent(first).getStringExtra("userID"));
        assertEquals("u2", tapIntent(last()).getStringExtra("userID"));
    }

    @Test
    public void nothingIsPostedBeforeTheIntroButThePushIsStored() {
        // With introDone "0" nothing is posted, yet the message is still stored.
        prefs.edit().putString("introDone", "0").commit();
        push("i", "u1", "u", "Kim", "y", "m1", "m", "Hallo", "t", now);
        assertEquals(0, notifications.size());
        assertTrue(prefs.getString("messagesArray_u1", "").contains("Hallo"));
    }

    @Test
    public void matchPushAddsTheChat() {
        // A push with "z" set to "m" is handled as a match: the title uses MATCH_TITLE and a tap
        // opens BottomActivity.
        push("n", "Kim", "v", "25", "z", "m", "y", "u2", "t", now);
        assertEquals(app.getString(R.string.MATCH_TITLE, "Kim"), shadowOf(last()).getContentTitle().toString());
        assertEquals(BottomActivity.class.getName(), tapIntent(last()).getComponent().getClassName());
        String chats = prefs.getString("chatListArray", "");
        assertTrue(chats.contains("\"userID\":\"u2\""));
        assertTrue(chats.contains(app.getString(R.string.DU_HAST_MATCH)));
        assertTrue(prefs.getString("chattedIds", "").contains("u2"));
        // The preference keyed by the sender's ID itself holds the sender's name.
        assertTrue(prefs.getString("u2", "").contains("Kim"));
    }

    @Test
    public void boostWithCommentPutsTheCommentInTheChat() {
        // With "z" set to "b", the "zb" text goes into the chat with a POWER-BOOSTER prefix.
        push("n", "Kim", "v", "25", "z", "b", "zb", "Hallo", "y", "u3", "t", now);
        // The expected \\n is a backslash followed by n, the newline as it appears escaped inside
        // the stored string.
        assertTrue(prefs.getString("messagesArray_u3", "").contains("POWER-BOOSTER:\\nHallo"));
        assertTrue(prefs.getString("chatListArray", "").contains("POWER-BOOSTER:\\nHallo"));
        assertEquals("u3", tapIntent(last()).getStringExtra("userID"));
    }

    @Test
    public void boostWithoutTextOrTimeShowsTheBoostAndLaterPushesStillLand() {
        // Empty "zb" and no "t": the chat list shows BOOST_TITLE with the name, and the push after
        // it is still stored.
        push("n", "Kim", "v", "25", "z", "b", "zb", "", "y", "u4");
        assertTrue(prefs.getString("chatListArray", "").contains(app.getString(R.string.BOOST_TITLE, "Kim")));
        push("i", "u1", "u", "Sam", "y", "m1", "m", "Hallo", "t", now);
        assertTrue(prefs.getString("messagesArray_u1", "").contains("Hallo"));
    }

    @Test
    public void banPushAppliesTheBan() {
        // An empty document at p/me is seeded so its removal by the ban can be seen below.
        FirebaseFirestore.getInstance().collection("p").document("me").set(new HashMap<String, Object>());
        // "w" set to "2" with time now gives a ban to now plus 30 days.
        push("w", "2", "t", now);
        // 30L * 24 * 3600 * 1000 is 2,592,000,000 ms; the L keeps the product in long, since in
        // int it would pass 2,147,483,647 and wrap.
        assertEquals(Long.parseLong(now) + 30L * 24 * 3600 * 1000, prefs.getLong("banned", 0));
        assertTrue(new MainScreen().isBanned(app));
        // the ban ends against the newest server time
        prefs.edit().putLong("newestTimestamp", prefs.getLong("banned", 0) + 1).commit();
        assertFalse(new MainScreen().isBanned(app));
        // After the ban push, p/me reads back as missing.
        Task<DocumentSnapshot> profile = FirebaseFirestore.getInstance().collection("p").document("me").get();
        ShadowLooper.idleMainLooper();
        assertFalse(profile.getResult().exists());
    }

    @Test
    public void feedBanWithoutTimeIsDropped() {
        // "wF" without "t" stores no feed ban, so bannedFeed keeps its default of 0.
        push("wF", "1");
        assertEquals(0, prefs.getLong("bannedFeed", 0));
        push("wF", "1", "t", now);
        // With "t" the feed ban ends 7 days later, 604,800,000 ms after now.
        assertEquals(Long.parseLong(now) + 7L * 24 * 3600 * 1000, prefs.getLong("bannedFeed", 0));
        // The feed ban restricts but does not count as a full ban.
        assertTrue(new MainScreen().isRestricted(app));
        assertFalse(new MainScreen().isBanned(app));
    }

    @Test
    public void acceptFromTheNotificationStartsTheChat() {
        // A push with "a" set to "a" carries two actions and already puts the sender in the chat
        // list.
        push("a", "a", "i", "u4", "u", "Kim", "y", "r1", "w", "w", "v", "25", "t", now);
        Notification n = last();
        assertEquals(2, n.actions.length);
        assertTrue(prefs.getString("chatListArray", "").contains("\"userID\":\"u4\""));

        // Action 0 accepts; its saved intent targets ReceiveButtonClick, which is called directly
        // rather than through the PendingIntent.
        Intent accept = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(ReceiveButtonClick.class.getName(), accept.getComponent().getClassName());
        new ReceiveButtonClick().onReceive(app, accept);
        ShadowLooper.idleMainLooper();

        // Handling the action removes the notification.
        assertEquals(0, notifications.size());
        assertTrue(prefs.getString("chattedIds", "").contains("u4"));
        Task<QuerySnapshot> answer = FirebaseFirestore.getInstance().collection("c").document("u4").collection("m").get();
        ShadowLooper.idleMainLooper();
        // The reply written to c/u4/m carries field "a" with value "y".
        assertEquals("y", answer.getResult().getDocuments().get(0).get("a"));
    }

    @Test
    public void declineFromTheNotificationRemovesTheRequest() {
        push("a", "a", "i", "u6", "u", "Kim", "y", "r2", "w", "w", "v", "25", "t", now);
        // Action 1 declines, and the sender's entry leaves the chat list.
        new ReceiveButtonClick().onReceive(app, shadowOf(last().actions[1].actionIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications.size());
        assertFalse(prefs.getString("chatListArray", "").contains("u6"));
    }

    @Test
    public void alarmPostsTheComeBackReminder() {
        // An empty intent is enough; the reminder is posted with tag null and id 2 on the "alarm"
        // channel.
        new ReceiveAlarm().onReceive(app, new Intent());
        Notification n = notifications.getNotification(null, 2);
        assertEquals("alarm", n.getChannelId());
        assertEquals(app.getString(R.string.KOMM_ZURUECK), shadowOf(n).getContentTitle().toString());
        assertEquals(BottomActivity.class.getName(), tapIntent(n).getComponent().getClassName());
    }

    @Test
    public void commentPushShowsInNotificationsAndOpensThePost() {
        // A comment push: "z" is the comment text, "y" the post ID and "o" a user ID other than
        // googleID "me"; the row label then reads NEUER_KOMMENTAR.
        push("z", "Schöner Post", "i", "u5", "u", "Kim", "y", "post1", "o", "u9", "t", now);
        assertEquals("post1", tapIntent(last()).getStringExtra("msgID"));
        // The push also sets redOpenedComments to "2".
        assertEquals("2", prefs.getString("redOpenedComments", ""));

        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        // Opening the Notifications screen removes redOpenedComments.
        assertFalse(prefs.contains("redOpenedComments"));
        RecyclerView list = screen.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Schöner Post", ((TextView) row.findViewById(R.id.label2)).getText().toString());
        assertEquals(app.getString(R.string.NEUER_KOMMENTAR), ((TextView) row.findViewById(R.id.label1)).getText().toString());
        // The blue dot marks a comment whose post has not yet been opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.blueDot).getVisibility());

        row.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Comments.class.getName(), started.getComponent().getClassName());
        // The post is handed to Comments as a serialized ChatItem under "postRecipe".
        assertEquals("post1", ((ChatItem) started.getSerializableExtra("postRecipe")).postId);
        // the opened post loses its blue dot
        Robolectric.buildActivity(Comments.class, started).setup();
        assertFalse(prefs.getString("notOpenedComments", "").contains("post1"));
    }

    @Test
    public void notificationsReloadLiveDeleteAndGoHome() {
        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        // The screen starts empty and stays open while the push arrives.
        assertEquals(0, screen.adapter.getItemCount());
        push("z", "Neu", "i", "u7", "u", "Kim", "y", "post2", "o", "me", "t", now);
        // The count rises without reopening the screen, so the open screen reloads as pushes are
        // stored.
        assertEquals(1, screen.adapter.getItemCount());

        RecyclerView list = screen.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // With "o" equal to the user's own ID the label reads KOMMENTAR_AUF_POST instead of
        // NEUER_KOMMENTAR.
        assertEquals(app.getString(R.string.KOMMENTAR_AUF_POST), ((TextView) row.findViewById(R.id.label1)).getText().toString());
        // A long press opens a confirm dialog; its positive button deletes the row and the post's
        // entry in commentDic.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, screen.adapter.getItemCount());
        assertFalse(prefs.getString("commentDic", "").contains("post2"));

        // As task root and two seconds past the clock's start, back starts BottomActivity instead
        // of only closing the screen.
        shadowOf(screen).setIsTaskRoot(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.onBackPressed();
        assertEquals(BottomActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStored() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token is stored in preferences and written to field "f" of f/me.
        service.onNewToken("tok1");
        ShadowLooper.idleMainLooper();
        assertEquals("tok1", prefs.getString("token", ""));
        Task<DocumentSnapshot> stored = FirebaseFirestore.getInstance().collection("f").document("me").get();
        ShadowLooper.idleMainLooper();
        assertNotNull(stored.getResult());
        assertEquals("tok1", stored.getResult().get("f"));
    }
}
