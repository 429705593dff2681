/*
 * Drives the matching screens under Robolectric: the card screen MatchVC, the received-likes
 * screen LikeVC, its filter screen FilterLikes and ReplayUsers, against profile and like documents
 * in Firestore and state kept in the app's SharedPreferences. setUp gives each test the same
 * signed-in user "me" with criteria and a position. The helpers then write card profiles to p/{id}
 * and received likes into likedMeDic before a screen is built. After each tap the tests idle the
 * main looper so Firestore tasks and posted UI work finish, then read back prefs maps and the like
 * documents under c/{receiver}/m/{sender}.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.ui.ChatItem;
import app.ui.MainScreen;

/** The swipe cards (MatchVC), the received likes (LikeVC) and ReplayUsers, with profiles in the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatchingTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * One Gson instance decodes and encodes the JSON strings the app keeps in prefs (likedMeDic,
     * loveIDs, dislikeIDs, chatListArray).
     */
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        // Moves the clock two seconds ahead before any screen runs; the same step comes before a
        // repeated tap in aBoughtReplayShowsOldRightSwipesAgain.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.ixvebex.app", 0);
        // clear() drops whatever start-up wrote, so each test sees exactly these keys. The
        // birthday is 25 years of 366 days back (9150 days), about 19 days past the 25th birthday,
        // which is why the like document later carries "25". "me" is the sender id in the
        // c/{id}/m/me paths checked below.
        prefs.edit().clear().putString("introDone", "2").putString("name", "Alex").putString("gender", "m")
                .putLong("birthday", System.currentTimeMillis() - 25L * 366 * 24 * 3600 * 1000)
                .putString("languageArr", "[\"de\"]").putString("lookingForArr", "[\"1\"]")
                .putString("interestArr", "[\"1\"]").putString("characterArr", "[\"1\"]")
                .putString("googleID", "me").putFloat("nKoordKey", 47.37f).putFloat("eKoordKey", 8.54f).commit();
    }

    /** A card profile p/{id} as its owner's app uploads it (MainScreen.uploadUserProfile). */
    private static void profile(String id, String name, double lat, double lon) {
        // Field values mirror an uploaded profile; "v" is "24", which the first card's info line
        // must start with.
        HashMap<String, Object> p = new HashMap<>();
        p.put("n", name);
        p.put("v", "24");
        p.put("q", "4");
        p.put("w", "w");
        p.put("s", new ArrayList<>(Collections.singletonList("de")));
        p.put("lA", new ArrayList<>(Collections.singletonList("1")));
        p.put("iA", new ArrayList<>(Collections.singletonList("2")));
        p.put("cA", new ArrayList<>(Collections.singletonList("1")));
        p.put("c", "ch");
        p.put("g", "g");
        // The timestamp is filled in by Firestore on write, not by the client clock.
        p.put("t", FieldValue.serverTimestamp());
        p.put("l", new GeoPoint(lat, lon));
        // Merges the keys MainScreen derives from the longitude, so the document carries the same
        // fields an owner's upload would.
        p.putAll(new MainScreen().tileKeys(lon));
        p.put("y", "4");
        // The write is not awaited here; startCards idles the main looper before the cards are
        // read.
        FirebaseFirestore.getInstance().collection("p").document(id).set(p);
    }

    /** A received like as MessageHandler stores it in likedMeDic. */
    private void likedMe(String id, String name) {
        HashMap<String, Object> like = new HashMap<>();
        like.put("n", name);
        like.put("v", "23");
        like.put("w", "w");
        like.put("s", Collections.singletonList("de"));
        like.put("lA", Collections.singletonList("1"));
        like.put("iA", Collections.singletonList("1"));
        like.put("cA", Collections.singletonList("1"));
        // Unlike the card profile, a stored like keeps "t" as a string of epoch milliseconds and
        // "l" as a two-element [lat, lon] list.
        like.put("t", String.valueOf(System.currentTimeMillis()));
        like.put("l", Arrays.asList(47.4, 8.5));
        // Reads the current likedMeDic (or "{}" when absent) and adds to it, so several calls
        // build up several likes instead of replacing each other.
        HashMap<String, Object> dic = gson.fromJson(prefs.getString("likedMeDic", "{}"), new TypeToken<HashMap<String, Object>>() {}.getType());
        dic.put(id, like);
        prefs.edit().putString("likedMeDic", gson.toJson(dic)).commit();
    }

    private HashMap<String, String> map(String key) {
        // Gson returns null for a missing key's null string, so an absent map becomes an empty
        // one; values stay strings, e.g. loveIDs {"r1":"<millis>"}.
        HashMap<String, String> map = gson.fromJson(prefs.getString(key, null), new TypeToken<HashMap<String, String>>() {}.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    private static DocumentSnapshot doc(String path) {
        // The path must have exactly four segments, collection/document/collection/document:
        // "c/m2b/m/me" splits into c, m2b, m, me; fewer segments throw
        // ArrayIndexOutOfBoundsException.
        String[] p = path.split("/");
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]).collection(p[2]).document(p[3]).get();
        // Task.getResult throws IllegalStateException on an unfinished task, so the looper is
        // idled first to let the read complete.
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out; a
        // measure with unspecified specs and a 20000-pixel-tall layout gives every row of these
        // short lists a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private MatchVC startCards() {
        // setup() runs create, start and resume; the idle after it lets the card screen's
        // Firestore reads and posted UI updates finish before a test inspects it.
        MatchVC vc = Robolectric.buildActivity(MatchVC.class).setup().get();
        ShadowLooper.idleMainLooper();
        return vc;
    }

    @Test
    public void cardsShowProfilesFromTheStandIn() {
        profile("m1a", "Nora", 47.40, 8.55);
        profile("m1b", "Lena", 47.38, 8.53);
        MatchVC vc = startCards();

        // Both info views visible means both profiles written above were loaded as cards.
        assertEquals(View.VISIBLE, vc.firstInfoView.getVisibility());
        assertEquals(View.VISIBLE, vc.secondInfoView.getVisibility());
        ArrayList<String> shown = new ArrayList<>(Arrays.asList(vc.firstNameView.getText().toString(), vc.secondNameView.getText().toString()));
        // Which profile lands on which card is not fixed by the test, so the two names are
        // compared sorted.
        Collections.sort(shown);
        assertEquals(Arrays.asList("Lena", "Nora"), shown);
        assertTrue(vc.firstInfosView.getText().toString().startsWith("24"));

        // opened again: the cards come from the cached gameDic
        vc = startCards();
        assertEquals(View.VISIBLE, vc.firstInfoView.getVisibility());
    }

    @Test
    public void likeAndDislikeWriteWhatLikeVcAndMessageHandlerRead() {
        profile("m2a", "Nora", 47.40, 8.55);
        profile("m2b", "Lena", 47.38, 8.53);
        likedMe("m2b", "Lena");
        MatchVC vc = startCards();

        // activeSide selects the card on top, which is the one the heart and cancel buttons act
        // on.
        ChatItem liked = vc.activeSide == 2 ? vc.secondCard : vc.firstCard;
        vc.heartButton.performClick();
        assertTrue(map("loveIDs").containsKey(liked.userId));
        // The like goes into the liked user's inbox c/{liked}/m/me, with the sender's name, age,
        // first language as s0 and latitude as l1 taken from setUp's prefs.
        DocumentSnapshot like = doc("c/" + liked.userId + "/m/me");
        assertEquals("Alex", like.get("n"));
        assertEquals("25", like.get("v"));
        assertEquals("de", like.get("s0"));
        // "47.37" is nKoordKey written as a string.
        assertEquals("47.37", like.get("l1"));
        // Lena liked me before: the like is a match with a chat row, and her like leaves likedMeDic
        boolean match = liked.userId.equals("m2b");
        assertEquals(match ? "m" : null, like.get("z"));
        assertEquals(match, prefs.getString("chatListArray", "").contains("m2b"));
        assertEquals(!match, prefs.getString("likedMeDic", "").contains("m2b"));

        // Runs one second of main-looper time so the next card becomes active; the following
        // assertion requires it to be the other profile.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ChatItem disliked = vc.activeSide == 2 ? vc.secondCard : vc.firstCard;
        assertFalse(disliked.userId.equals(liked.userId));
        // A dislike is recorded only in dislikeIDs: it adds nothing to loveIDs and writes no like
        // document.
        vc.cancelButton.performClick();
        assertTrue(map("dislikeIDs").containsKey(disliked.userId));
        assertFalse(map("loveIDs").containsKey(disliked.userId));
        assertFalse(doc("c/" + disliked.userId + "/m/me").exists());
    }

    @Test
    public void aReceivedLikeShowsAndLikingBackMakesAChatEntry() {
        likedMe("l3", "Mia");
        // notClickedArray marks l3 as unread, and vipKey, which aLikeOpensOnlyForVip leaves unset,
        // lets the tap open the overlay here.
        prefs.edit().putString("notClickedArray", "[\"l3\"]").putString("vipKey", "2").commit();
        LikeVC vc = Robolectric.buildActivity(LikeVC.class).setup().get();

        // Row 0 is the only received like; label0 shows its name.
        View row = row(vc.recyclerView, 0);
        assertEquals("Mia", ((TextView) row.findViewById(R.id.label0)).getText().toString());
        // Opening the like fills the overlay with the sender's name and removes l3 from the unread
        // list.
        row.performClick();
        assertEquals("Mia", vc.nameText.getText().toString());
        assertFalse(prefs.getString("notClickedArray", "").contains("l3"));

        // Liking back shows the match view matchMain; button2M dismisses it again.
        vc.overlayLayout.findViewById(R.id.heart1).performClick();
        assertTrue(vc.findViewById(R.id.matchMain) != null);
        vc.findViewById(R.id.button2M).performClick();
        assertNull(vc.findViewById(R.id.matchMain));
        // The new chat is the first entry of chatListArray, a JSON list of string maps.
        ArrayList<HashMap<String, String>> chats = gson.fromJson(prefs.getString("chatListArray", null), new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
        assertEquals("l3", chats.get(0).get("userID"));
        assertEquals(app.getString(R.string.DU_HAST_MATCH), chats.get(0).get("text"));
        assertFalse(prefs.getString("likedMeDic", "").contains("l3"));
        assertEquals("m", doc("c/l3/m/me").get("z"));
        // After the match the like leaves likeList as well as likedMeDic.
        assertEquals(0, vc.likeList.size());
    }

    @Test
    public void deleteALike() {
        likedMe("l4", "Ida");
        // An inbox copy of Ida's like at c/me/m/l4, which the delete must remove along with the
        // prefs entry.
        HashMap<String, Object> inbox = new HashMap<>();
        inbox.put("n", "Ida");
        FirebaseFirestore.getInstance().collection("c").document("me").collection("m").document("l4").set(inbox);
        LikeVC vc = Robolectric.buildActivity(LikeVC.class).setup().get();

        // A long press asks for confirmation; its positive button deletes, and the idle lets the
        // Firestore delete finish.
        row(vc.recyclerView, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getString("likedMeDic", "").contains("l4"));
        assertEquals(0, vc.recyclerView.getAdapter().getItemCount());
        assertFalse(doc("c/me/m/l4").exists());
    }

    @Test
    public void aLikeOpensOnlyForVip() {
        likedMe("l5", "Eva");
        // a user who chose none of the criteria in the intro
        prefs.edit().remove("languageArr").remove("lookingForArr").remove("interestArr").remove("characterArr").commit();
        // No vipKey is set in this test, so the tap below shows the VIP dialog instead of opening
        // the like.
        LikeVC vc = Robolectric.buildActivity(LikeVC.class).setup().get();

        row(vc.recyclerView, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.VIP_WERDEN), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The overlay is never created when the dialog is shown instead.
        assertNull(vc.overlayLayout);
    }

    @Test
    public void theLocationPromptCoversTheCardsUntilALocationIsSet() {
        // Without a stored position the prompt layout covers the cards.
        prefs.edit().remove("nKoordKey").remove("eKoordKey").commit();
        MatchVC vc = startCards();
        assertEquals(View.VISIBLE, vc.locationLayout.getVisibility());
        vc.activateButton.performClick();
        Intent next = Shadows.shadowOf(vc).getNextStartedActivity();
        // The activate button hands over to ActivateLocation with typeInt "2".
        assertEquals(ActivateLocation.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("typeInt"));
    }

    @Test
    public void theFilterSwitchAddsTheCriteriaRowWhichOpensTheSearchCriteria() {
        FilterLikes filter = Robolectric.buildActivity(FilterLikes.class).setup().get();
        RecyclerView list = filter.recyclerView;
        // Eight rows before the switch; turning on the switch in row 6 writes filterLikes and
        // reloadLikesVC and inserts a ninth row.
        assertEquals(8, list.getAdapter().getItemCount());
        ((SwitchCompat) row(list, 6).findViewById(R.id.switch1)).setChecked(true);
        assertEquals("2", prefs.getString("filterLikes", ""));
        assertEquals("2", prefs.getString("reloadLikesVC", ""));
        assertEquals(9, list.getAdapter().getItemCount());

        // Row 7 is the inserted criteria row; it opens Profile with onlyOneSection "2".
        row(list, 7).performClick();
        Intent next = Shadows.shadowOf(filter).getNextStartedActivity();
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("onlyOneSection"));
    }

    @Test
    public void theReplayResetIsRefusedToAnUnpaidUser() {
        // One dislike d1 whose timestamp string is "1000" epoch milliseconds.
        prefs.edit().putString("dislikeIDs", "{\"d1\":\"1000\"}").commit();
        ReplayUsers replay = Robolectric.buildActivity(ReplayUsers.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = replay.findViewById(R.id.recyclerView);

        // Row 1 is the reset for dislikes; without a purchase the tap offers the VIP dialog and
        // leaves dislikeIDs as it was.
        row(list, 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.VIP_WERDEN), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(map("dislikeIDs").containsKey("d1"));
    }

    @Test
    public void aBoughtReplayShowsOldRightSwipesAgain() throws Exception {
        // 30 hours back: 30 × 3600 × 1000 = 108,000,000 ms before now.
        long old = System.currentTimeMillis() - 30L * 3600 * 1000;
        // r1 was right-swiped 30 hours ago, r2 just now; the map holds id → millis strings.
        prefs.edit().putString("loveIDs", "{\"r1\":\"" + old + "\",\"r2\":\"" + System.currentTimeMillis() + "\"}").commit();
        ReplayUsers replay = Robolectric.buildActivity(ReplayUsers.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = replay.findViewById(R.id.recyclerView);

        // unpaid: the flow ends without a purchase
        row(list, 4).performClick();
        // Lets the billing flow run to its end so the unchanged loveIDs can be checked.
        ShadowLooper.idleMainLooper();
        assertTrue(map("loveIDs").containsKey("r1"));

        BillingClient.setTestPurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"replay_right_twiq_android\",\"purchaseToken\":\"tok\"}", "")));
        // The purchase is cleared in finally, so no later test sees it even when the tap throws.
        try {
            // The clock moves two seconds before this repeated tap on the same row.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            row(list, 4).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            BillingClient.setTestPurchases(null);
        }
        // Only r1 (30 hours old) is taken out and r2 (0 hours) stays, so the reset removes only
        // right swipes older than some age between the two; reloadInt is then "2".
        assertFalse(map("loveIDs").containsKey("r1"));
        assertTrue(map("loveIDs").containsKey("r2"));
        assertEquals("2", prefs.getString("reloadInt", ""));
    }
}
