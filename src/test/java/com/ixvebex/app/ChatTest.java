/*
 * Exercises the ChatList tab and the Chat screen against an in-process Firestore and Storage,
 * signed in as googleID "me" so the own inbox is c/me/m. Each test seeds documents as a partner's
 * app would, with inbox, put and profile helpers. It opens BottomActivity or Chat, idles the main
 * looper so reads and writes complete, and then checks three places: views, preferences, and
 * documents in the partner's inbox c/<partner>/m. The setup's deletion loop keeps the inbox from
 * carrying over, because the database outlives each test. The helpers laidOut, row and tap must
 * lay out a RecyclerView before reading its holders.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** Chats: the ChatList tab (tab 3) and the Chat screen, with the partner's messages in the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        // Starts every test at least two seconds on, the same gap tap uses between taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        app = RuntimeEnvironment.getApplication();
        // This must be the app's own preference file; every preference assertion below reads it.
        prefs = app.getSharedPreferences("com.ixvebex.app", 0);
        // The birthday is 25 * 365 days back, which is 788,400,000,000 ms; the 25L keeps this
        // product in long, far past the int range. lastSelectedNav 3 makes BottomActivity open on
        // the chat tab.
        prefs.edit().putString("introDone", "2").putString("name", "Alex").putString("gender", "w")
                .putLong("birthday", System.currentTimeMillis() - 25L * 365 * 24 * 3600 * 1000)
                .putString("languageArr", "[\"de\"]").putString("lookingForArr", "[\"1\"]")
                .putString("interestArr", "[\"1\"]").putString("characterArr", "[\"1\"]")
                .putString("googleID", "me").putInt("lastSelectedNav", 3).commit();
        // the Firestore stand-in lives as long as the process: an empty inbox for each test
        Task<QuerySnapshot> inbox = FirebaseFirestore.getInstance().collection("c").document("me").collection("m").get();
        // The get only completes once the looper runs, so getResult is read after idling.
        ShadowLooper.idleMainLooper();
        for (DocumentSnapshot d : inbox.getResult().getDocuments()) {
            FirebaseFirestore.getInstance().collection("c").document("me").collection("m").document(d.getId()).delete();
        }
    }

    /** A document of the own inbox c/me/m the way the partner's app writes it. */
    private static void inbox(String id, Object... fields) {
        HashMap<String, Object> data = new HashMap<>();
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < fields.length; i += 2) data.put((String) fields[i], fields[i + 1]);
        // Every seeded inbox document gets a timestamp t of the current shadow time.
        data.put("t", new Timestamp(new Date()));
        // The write is not awaited; the next looper idle applies it before a screen reads the
        // inbox.
        FirebaseFirestore.getInstance().collection("c").document("me").collection("m").document(id).set(data);
    }

    private static DocumentSnapshot doc(String path) {
        // The path must have exactly four segments, collection/doc/collection/doc; fewer throw on
        // p[3].
        String[] p = path.split("/");
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]).collection(p[2]).document(p[3]).get();
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring and laying out is what makes the RecyclerView bind holders. The 20000-pixel
        // height fits every row of these short lists, since findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private Chat openChat(String id, String name) {
        Intent intent = new Intent(app, Chat.class).putExtra("userID", id).putExtra("userName", name);
        Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
        // Idles so the chat's initial Firestore reads have filled the message list before the test
        // inspects it.
        ShadowLooper.idleMainLooper();
        return chat;
    }

    private static View row(Chat chat, int position) {
        return laidOut(chat.recyclerView).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void requestFromTheInboxShowsAndAcceptingOpensTheChat() {
        // The sender's id p1 goes under i, and its profile is written separately to p/p1, where
        // the request card reads it.
        inbox("r1", "i", "p1", "u", "Nora", "a", "a", "v", "24", "w", "w");
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("n", "Nora");
        profile.put("v", "24");
        profile.put("w", "w");
        profile.put("lA", Collections.singletonList("1"));
        FirebaseFirestore.getInstance().collection("p").document("p1").set(profile);
        BottomActivity bottom = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = laidOut(bottom.chatListFragment.chatRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nora", ((TextView) row.findViewById(R.id.chatListName)).getText().toString());
        row.performClick();
        ShadowLooper.idleMainLooper();
        // the request card shows Nora's profile p/p1
        assertEquals("24, " + app.getString(R.string.WEIBLICH_), ((TextView) bottom.overlayView.findViewById(R.id.infos)).getText().toString());
        assertEquals("Freundschaft", ((TextView) bottom.overlayView.findViewById(R.id.line2).findViewById(R.id.textLine)).getText().toString());
        bottom.findViewById(R.id.heart1).performClick();
        ShadowLooper.idleMainLooper();
        // accepted: the answer goes to Nora's inbox and the row is a chat now
        Task<QuerySnapshot> answer = FirebaseFirestore.getInstance().collection("c").document("p1").collection("m").get();
        ShadowLooper.idleMainLooper();
        assertEquals("y", answer.getResult().getDocuments().get(0).get("a"));
        // Lets two seconds pass so that the list accepts the next tap, since it takes only one tap
        // a second.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(bottom).getNextStartedActivity();
        assertEquals(Chat.class.getName(), started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("userID"));
        // Accepting records the partner's id in the chattedIds preference.
        assertTrue(prefs.getString("chattedIds", "").contains("p1"));
    }

    /** A tap a moment after the last one (the list takes one tap a second). */
    private static void tap(RecyclerView list, String name) throws InterruptedException {
        // Two seconds is past the one-second gap the list needs between taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Thread.sleep(200);
        laidOut(list);
        // Clicks every row whose name matches, so two rows with the same name would both be
        // tapped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.chatListName)).getText().toString().equals(name)) row.performClick();
        }
    }

    @Test
    public void aProfileThatAnswersLateGoesOnlyToItsOwnRequest() throws Exception {
        inbox("r1", "i", "p1", "u", "Nora", "a", "a", "v", "24", "w", "w");
        inbox("r4", "i", "p4", "u", "Tom", "a", "a", "v", "31", "w", "m");
        NearbyProfiles.profile("p1", "Nora", 24, "w", 47.37, 8.54);
        NearbyProfiles.profile("p4", "Tom", 31, "m", 47.37, 8.54);
        BottomActivity bottom = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = bottom.chatListFragment.chatRecyclerView;
        // The first tap is idled through, so that profile has arrived before the race below
        // starts.
        tap(list, "Tom");
        ShadowLooper.idleMainLooper();

        // Nora's profile is still on its way when Tom's row is tapped
        tap(list, "Nora");
        // No idle between the two taps, so both profile reads are pending at once; the overlay
        // must still end up with the last-tapped profile's age and gender.
        tap(list, "Tom");
        ShadowLooper.idleMainLooper();
        assertEquals("31, " + app.getString(R.string.MAENNLICH_), ((TextView) bottom.overlayView.findViewById(R.id.infos)).getText().toString());
        assertEquals("31", prefs.getString("age_p4", null));
        // and when the tab is left before it comes
        tap(list, "Nora");
        // Switches tabs while the tapped row's profile read is still pending; the late answer must
        // not break the switch.
        bottom.navView.setSelectedItemId(R.id.navigation_me);
        bottom.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        // The me tab is stored as 4 in lastSelectedNav.
        assertEquals(4, prefs.getInt("lastSelectedNav", 0));
    }

    @Test
    public void sentTextShowsInTheChatAndTheListAndReachesThePartnersInbox() throws Exception {
        Chat chat = openChat("p2", "Lena");
        ((EditText) chat.findViewById(R.id.chatInput)).setText("Hallo Lena");
        chat.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();

        // a date header, then the own message on the right
        assertEquals("Hallo Lena", ((TextView) row(chat, 1).findViewById(R.id.msg2)).getText().toString());
        assertTrue(prefs.getString("chatListArray", "").contains("Hallo Lena"));
        Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().collection("c").document("p2").collection("m").get();
        ShadowLooper.idleMainLooper();
        // The message goes to the partner's inbox c/p2/m, with text m, own googleID i and own name
        // u taken from prefs.
        DocumentSnapshot message = sent.getResult().getDocuments().get(0);
        assertEquals("Hallo Lena", message.get("m"));
        assertEquals("me", message.get("i"));
        assertEquals("Alex", message.get("u"));
    }

    @Test
    public void sentImageGoesToThePartnersFolderAndAReceivedOneOpensOnce() throws Exception {
        // With both permissions granted, the camera button goes straight to the picker and skips
        // the permission overlay.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Chat chat = openChat("p3", "Mia");
        chat.findViewById(R.id.camBtn).performClick();
        ShadowActivity shadow = shadowOf(chat);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Returning the file URI makes the chat open ImageActivity as a preview; confirming it
        // with RESULT_OK starts the upload.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(ImageActivity.class.getName(), preview.intent.getComponent().getClassName());
        shadow.receiveResult(preview.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().collection("c").document("p3").collection("m").get();
        ShadowLooper.idleMainLooper();
        DocumentSnapshot image = sent.getResult().getDocuments().get(0);
        assertTrue(((String) image.get("m")).startsWith("img1357"));
        // The Storage object is named after the Firestore document id, under the partner's folder
        // s/p3.
        assertTrue(stored("s/p3/" + image.getId()));

        // Mia's image to me: it opens once, then it is gone
        FirebaseStorage.getInstance().getReference().child("s/me/img1357mia").putBytes(new byte[]{1, 2, 3}, null);
        // The inbox document id, its m field and the Storage name under s/me are all the same
        // string; the image is sent with d set to "1".
        inbox("img1357mia", "i", "p3", "u", "Mia", "m", "img1357mia", "d", "1");
        chat = openChat("p3", "Mia");
        // The received image is the newest message, so it sits at the last position.
        int position = chat.messages.size() - 1;
        row(chat, position).findViewById(R.id.cam1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, chat.imageViewState);
        assertNotNull(chat.findViewById(R.id.onlyImage));
        // Opening it writes d = "me" on the sender's copy and removes the object from the own
        // Storage folder.
        assertEquals("me", doc("c/p3/m/img1357mia").get("d"));
        assertFalse(stored("s/me/img1357mia"));
        // Ten seconds later the full-screen view onlyImage has been removed again.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(chat.findViewById(R.id.onlyImage));
        row(chat, position).findViewById(R.id.cam1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second tap only shows the already-viewed dialog.
        assertEquals(chat.getString(R.string.BILD_WURDE_BEREITS), shadowOf(dialog).getTitle().toString());
    }

    /** Whether the Storage stand-in holds an object at path. */
    private static boolean stored(String path) {
        // A one-element array, because the lambda can only capture effectively final locals.
        final boolean[] found = {false};
        FirebaseStorage.getInstance().getReference().child(path)
                .getFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "probe"))
                .addOnSuccessListener(s -> found[0] = true);
        ShadowLooper.idleMainLooper();
        return found[0];
    }

    @Test
    public void deletingAChatDropsItsRowMessagesAndInbox() {
        inbox("m4", "i", "p4", "u", "Sara", "m", "Hi");
        BottomActivity bottom = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = laidOut(bottom.chatListFragment.chatRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        // The long press opens the confirm dialog, and the positive button deletes the chat.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting empties the list preference to "[]", removes the per-partner messagesArray_p4
        // and deletes the inbox document.
        assertEquals("[]", prefs.getString("chatListArray", null));
        assertNull(prefs.getString("messagesArray_p4", null));
        assertFalse(doc("c/me/m/m4").exists());
    }

    @Test
    public void blockingWritesTheBlockAndSwapsTheMenu() {
        // The controller is kept so that the activity can be paused and resumed later in the test.
        ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class,
                new Intent(app, Chat.class).putExtra("userID", "p5").putExtra("userName", "Kim")).setup();
        Chat chat = controller.get();
        ShadowLooper.idleMainLooper();
        shadowOf(chat).clickMenuItem(R.id.action_block);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("yes", prefs.getString("iBlockedHim_p5", null));
        // The block is written into the partner's inbox as document "me" with b = "y".
        assertEquals("y", doc("c/p5/m/me").get("b"));
        RoboMenu menu = new RoboMenu(chat);
        // A fresh menu is built because the visibility of the block and unblock items is read from
        // onCreateOptionsMenu.
        chat.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_block).isVisible());
        assertTrue(menu.findItem(R.id.action_unblock).isVisible());

        // his messages stay out, and nothing goes out to him
        inbox("m5", "i", "p5", "u", "Kim", "m", "Hallo?");
        // Pausing and resuming reloads the inbox; the blocked partner's new message must still not
        // appear.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(0, chat.messages.size());
        ((EditText) chat.findViewById(R.id.chatInput)).setText("Hi");
        chat.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(chat.getString(R.string.NICHT_GESENDET_), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        Task<QuerySnapshot> sent = FirebaseFirestore.getInstance().collection("c").document("p5").collection("m").get();
        ShadowLooper.idleMainLooper();
        // The single document is the block itself, so the text was never written.
        assertEquals(1, sent.getResult().getDocuments().size());
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps row i of the latest list dialog. */
    private static void pick(int i) {
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so the adapter builds one for row i; the id passed is
        // i as well.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
    }

    @Test
    public void onlineInfoShowsLastActiveOnlyToPremium() {
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("n", "Ben");
        long now = System.currentTimeMillis();
        // newestTimestamp is set to now, so the last-active time is measured from this value.
        prefs.edit().putLong("newestTimestamp", now).commit();
        // Last active 3 h 1 min ago, that is 10,860,000 ms before now; the expected text "3h"
        // drops the extra minute.
        profile.put("t", new Timestamp(new Date(now - 3 * 3600 * 1000L - 60000)));
        FirebaseFirestore.getInstance().collection("p").document("p6").set(profile);
        Chat chat = openChat("p6", "Ben");
        shadowOf(chat).clickMenuItem(R.id.action_online);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(chat.getString(R.string.ONLINE_INFO_GET_VIP), message());

        // With vipKey "2", the same menu item shows the last-active time directly.
        prefs.edit().putString("vipKey", "2").commit();
        shadowOf(chat).clickMenuItem(R.id.action_online);
        ShadowLooper.idleMainLooper();
        assertEquals("3h", message());
    }

    @Test
    public void messageMenuCopiesAndDeletesForMe() {
        inbox("m7", "i", "p7", "u", "Tom", "m", "Bis morgen");
        Chat chat = openChat("p7", "Tom");
        // shown: Tom's app gets the read receipt for his newest message
        DocumentSnapshot receipt = doc("c/p7/m/m7");
        assertEquals("me", receipt.get("r"));
        assertNotNull(receipt.get("t"));
        assertNull(receipt.get("i"));
        // Row 0 is the date header, so the message is row 1; menu entry 0 copies and entry 1
        // deletes for me only.
        row(chat, 1).performLongClick();
        pick(0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bis morgen", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, 1).performLongClick();
        pick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, chat.messages.size());
        // Deleting for me removes the message from the screen and from the own inbox.
        assertFalse(doc("c/me/m/m7").exists());
    }

    @Test
    public void withoutPermissionTheOverlayAsksFirst() {
        Chat chat = openChat("p10", "Leo");
        chat.findViewById(R.id.camBtn).performClick();
        // Not now closes the overlay without asking for a permission.
        chat.findViewById(R.id.notNow).performClick();
        assertNull(chat.findViewById(R.id.notNow));
        chat.findViewById(R.id.camBtn).performClick();
        chat.findViewById(R.id.weiterButton).performClick();

        assertNull(chat.findViewById(R.id.weiterButton));
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Request code 2 asks for two permissions; 0 is PERMISSION_GRANTED for each, after which
        // the picker opens.
        chat.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{0, 0});
        assertEquals(Intent.ACTION_PICK, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
    }
}
