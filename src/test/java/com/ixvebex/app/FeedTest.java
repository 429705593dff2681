/*
 * Covers the feed against Firestore collection t, with posts seeded by post() and shown either on
 * BottomActivity's Feed tab (feedTab) or in FeedActivity for the user's own lists (feed). The
 * tests check filtering by the feedLanguage preference and newest-first order, the segment buttons
 * that sort by votes and comments, voting and its record in votedDic, sending from NewPost and
 * handing its result back, writing, refreshing and reporting comments in Comments, deleting one's
 * own post, and switching language in FeedLanguage. Every list is measured and laid out before
 * view holders are looked up, and the main looper is idled after each step whose work is queued.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import app.ui.ChatItem;

/** The feed jobs: posts of the feed language, vote, new post, comments, delete, feed language. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // "me" is the signed-in user unless a test replaces googleID, and it is later expected as
        // the author i of a new post and inside the zm and zr lists.
        prefs.edit().putString("googleID", "me").putString("name", "Alex").putString("showFeed", "4").commit();
    }

    /** A post t/{id} as NewPost writes it. */
    private static void post(String id, String lang, String author, String text, long minutesAgo) {
        // Keys as the feed reads them: i author id, m text, n display name (the author uppercased,
        // so "u2" shows as "U2"), c language, t time, u and y counters starting at 0.
        HashMap<String, Object> p = new HashMap<>();
        p.put("i", author);
        p.put("m", text);
        p.put("n", author.toUpperCase());
        p.put("c", lang);
        // minutesAgo is turned into milliseconds, e.g. 5 minutes gives a time 300000 ms before
        // now; the long parameter keeps the product in long.
        p.put("t", new Date(System.currentTimeMillis() - minutesAgo * 60000));
        p.put("u", 0);
        p.put("y", 0);
        // The write's task is not awaited here; the looper is idled later, when a screen loads.
        FirebaseFirestore.getInstance().collection("t").document(id).set(p);
    }

    /** FeedActivity as Me opens it: "10" my posts, "11" my comments, "12" my favourites. */
    private FeedActivity feed(String feedInt) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class);
        intent.putExtra("feedInt", feedInt);
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class, intent).setup().get();
        // Idling lets the feed's query results arrive before the list is laid out and read.
        ShadowLooper.idleMainLooper();
        layout(activity.feed.recyclerView);
        return activity;
    }

    /** The launcher of a returning user on the Feed tab: the posts of the feed language. */
    private ActivityController<BottomActivity> feedTab() {
        // Fills in everything a finished intro leaves behind, including a birthday about 25 years
        // back: 25L*365*24*3600*1000 = 788400000000 ms, which only fits because the 25L literal
        // keeps the product in long.
        prefs.edit().putString("introDone", "2").putString("gender", "w")
                .putLong("birthday", System.currentTimeMillis() - 25L * 365 * 24 * 3600 * 1000)
                .putString("languageArr", "[\"de\"]").putString("lookingForArr", "[\"1\"]")
                .putString("interestArr", "[\"1\"]").putString("characterArr", "[\"1\"]").putInt("lastSelectedNav", 0).commit();
        // setup() takes the launcher through create, start and resume; the idle then lets the feed
        // query finish.
        ActivityController<BottomActivity> c = Robolectric.buildActivity(BottomActivity.class).setup();
        ShadowLooper.idleMainLooper();
        layout(c.get().feedFragment.recyclerView);
        return c;
    }

    private static RecyclerView.ViewHolder row(Feed feed) {
        // The list is laid out again before each lookup, because posts may have changed since the
        // last layout and new rows would have no holder yet.
        layout(feed.recyclerView);
        return feed.recyclerView.findViewHolderForAdapterPosition(0);
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    /**
     * Idles first because getResult() throws on a task that has not completed.
     */
    private static <T> T result(Task<T> task) {
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    @Test
    public void showsPostsOfTheFeedLanguage() {
        prefs.edit().putString("feedLanguage", "it").commit();
        post("it1", "it", "u1", "Ciao a tutti", 5);
        post("it2", "it", "u2", "Buongiorno", 1);
        post("fr1", "fr", "u3", "Bonjour", 1);
        Feed feed = feedTab().get().feedFragment;
        // Of the three posts only the two "it" ones are kept; "Buongiorno" (1 minute old) comes
        // before "Ciao a tutti" (5 minutes), so the newest is first.
        assertEquals(2, feed.posts.size());
        assertEquals("Buongiorno", feed.posts.get(0).text);
        RecyclerView.ViewHolder row = row(feed);
        assertEquals("Buongiorno", ((TextView) row.itemView.findViewById(R.id.beschreibung)).getText().toString());
        assertEquals("U2", ((TextView) row.itemView.findViewById(R.id.nameButton)).getText().toString());
    }

    @Test
    public void sortTabsOrderByCommentsAndVotes() {
        prefs.edit().putString("feedLanguage", "fi").commit();
        post("fi1", "fi", "u1", "Uusin", 1);
        post("fi2", "fi", "u2", "Suosituin", 30);
        post("fi3", "fi", "u3", "Kommentoitu", 20);
        HashMap<String, Object> counts = new HashMap<>();
        // The same map is reused: fi2 gets a="a", u=9, then fi3 gets a="a" (still in the map),
        // u=1, y=5 and five zc ids, so fi1 alone lacks the mark.
        counts.put("a", "a");
        counts.put("u", 9);
        FirebaseFirestore.getInstance().collection("t").document("fi2").update(counts);
        counts.put("u", 1);
        counts.put("y", 5);
        counts.put("zc", new ArrayList<>(Arrays.asList("k1", "k2", "k3", "k4", "k5")));
        FirebaseFirestore.getInstance().collection("t").document("fi3").update(counts);
        BottomActivity activity = feedTab().get();
        // The first tab sorts by time, and fi1 is the newest at one minute.
        assertEquals("Uusin", activity.feedFragment.posts.get(0).text);
        activity.findViewById(R.id.segButton3).performClick();
        ShadowLooper.idleMainLooper();
        // tabs 1 and 2 show only posts marked "a"
        assertEquals(2, activity.feedFragment.posts.size());
        // On segButton3 the two marked posts are ordered by votes: fi2 with u 9 comes before fi3
        // with u 1.
        assertEquals("Suosituin", activity.feedFragment.posts.get(0).text);
        activity.findViewById(R.id.segButton2).performClick();
        ShadowLooper.idleMainLooper();
        // On segButton2 fi3, with y 5 and five zc entries, comes before fi2, and its row shows
        // "5".
        assertEquals("Kommentoitu", activity.feedFragment.posts.get(0).text);
        assertEquals("5", ((TextView) row(activity.feedFragment).itemView.findViewById(R.id.commentsLabel)).getText().toString());
    }

    @Test
    public void voteCountsOnceAndIsStored() {
        // The user becomes "voter" so the seeded post is one's own and appears in list "10".
        prefs.edit().putString("googleID", "voter").commit();
        post("mine1", "de", "voter", "Mein Post", 3);
        FeedActivity activity = feed("10");
        ChatItem mine = activity.feed.posts.get(0);
        row(activity.feed).itemView.findViewById(R.id.upvoteBtn).performClick();
        assertEquals(1, mine.uCount);
        DocumentSnapshot stored = result(FirebaseFirestore.getInstance().collection("t").document("mine1").get());
        // Firestore returns whole numbers as Long, hence 1L and not 1.
        assertEquals(1L, stored.get("u"));
        // votedDic keeps the ids of posts voted on, so the same post cannot count twice.
        assertTrue(prefs.getString("votedDic", "").contains("mine1"));
        // a down-vote replaces the up-vote, a second one takes it back
        row(activity.feed).itemView.findViewById(R.id.downvoteBtn).performClick();
        // A down-vote after an up-vote moves the count by two, from +1 to -1; the second down-vote
        // goes back to 0 and drops the id from votedDic.
        assertEquals(-1, mine.uCount);
        row(activity.feed).itemView.findViewById(R.id.downvoteBtn).performClick();
        assertEquals(0, mine.uCount);
        assertFalse(prefs.getString("votedDic", "").contains("mine1"));

        // the author's name opens the author's card (posts of the own feeds open it in FeedActivity)
        HashMap<String, Object> profile = new HashMap<>();
        // A profile document p/voter must exist for the author card to load.
        profile.put("n", "VOTER");
        profile.put("v", "30");
        FirebaseFirestore.getInstance().collection("p").document("voter").set(profile);
        row(activity.feed).itemView.findViewById(R.id.nameButton).performClick();
        ShadowLooper.idleMainLooper();
        // In FeedActivity the card opens as an overlay on the same screen, with currentItem set to
        // the post's author.
        assertNotNull(activity.overlayLayout);
        assertEquals("voter", activity.currentItem.userId);
    }

    @Test
    public void newPostIsSentAndShownOnTop() {
        prefs.edit().putString("feedLanguage", "pt").commit();
        post("pt1", "pt", "u1", "Olá", 10);
        BottomActivity bottom = feedTab().get();
        assertEquals("Olá", bottom.feedFragment.posts.get(0).text);
        // btnRight starts NewPost; the launch is only recorded, so NewPost is built by hand from
        // that intent.
        bottom.findViewById(R.id.btnRight).performClick();
        Intent open = shadowOf(bottom).getNextStartedActivity();
        assertEquals(NewPost.class.getName(), open.getComponent().getClassName());

        NewPost newPost = Robolectric.buildActivity(NewPost.class, open).setup().get();
        ((EditText) newPost.findViewById(R.id.postInput)).setText("Meu primeiro post");
        newPost.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(newPost.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(newPost).getResultCode());
        // The sent post comes back as a serialized ChatItem under "saveRecipe", and its postId
        // names the new document in t.
        ChatItem sent = (ChatItem) shadowOf(newPost).getResultIntent().getSerializableExtra("saveRecipe");
        DocumentSnapshot stored = result(FirebaseFirestore.getInstance().collection("t").document(sent.postId).get());
        assertEquals("Meu primeiro post", stored.get("m"));
        // The language of the new post is taken from feedLanguage, here "pt".
        assertEquals("pt", stored.get("c"));
        assertEquals("me", stored.get("i"));
        // The result is handed to the launcher by hand; after it the new post sits on top of the
        // older one, making two.
        shadowOf(bottom).receiveResult(open, Activity.RESULT_OK, shadowOf(newPost).getResultIntent());
        assertEquals("Meu primeiro post", bottom.feedFragment.posts.get(0).text);
        assertEquals(2, bottom.feedFragment.posts.size());
    }

    @Test
    public void commentIsWrittenAndShown() {
        post("c1", "es", "u1", "Hola", 2);
        HashMap<String, Object> url = new HashMap<>();
        // A url field on the post makes its header in Comments show urlButton, which is tapped
        // further down.
        url.put("url", "https://example.org");
        FirebaseFirestore.getInstance().collection("t").document("c1").update(url);
        HashMap<String, Object> other = new HashMap<>();
        other.put("i", "u2");
        other.put("m", "Spam");
        other.put("t", new Date(System.currentTimeMillis() - 60000));
        FirebaseFirestore.getInstance().collection("t").document("c1").collection("c").document("x1").set(other);
        prefs.edit().putString("feedLanguage", "es").commit();
        BottomActivity activity = feedTab().get();
        // Tapping a row starts Comments for that post.
        row(activity.feedFragment).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Comments.class.getName(), open.getComponent().getClassName());

        Comments comments = Robolectric.buildActivity(Comments.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Hola", comments.post.text);
        ((EditText) comments.findViewById(R.id.commentInput)).setText("Muy bien");
        comments.findViewById(R.id.sendButton).performClick();
        // the rules are promised before the first comment
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", prefs.getString("iPromisePost", ""));
        // Comments run oldest first, so x1 is at index 0 and the new comment at index 1.
        assertEquals(2, comments.comments.size());
        assertEquals("Muy bien", comments.comments.get(1).text);
        layout(comments.recyclerView);
        // The adapter has one row more than the comments: the post itself sits at position 0,
        // ahead of them.
        assertEquals(3, comments.adapter.getItemCount());
        // a comment written meanwhile shows after a tap on the post's button
        HashMap<String, Object> later = new HashMap<>(other);
        later.put("t", new Date());
        FirebaseFirestore.getInstance().collection("t").document("c1").collection("c").document("x2").set(later);
        Button link = comments.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.urlButton);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        ShadowLooper.idleMainLooper();
        // The tap reloads the comments, giving x1, the sent comment and x2; Firestore holds the
        // same three, and the post's zm list now includes "me".
        assertEquals(3, comments.comments.size());
        QuerySnapshot stored = result(FirebaseFirestore.getInstance().collection("t").document("c1").collection("c").get());
        assertEquals(3, stored.getDocuments().size());
        assertTrue(((ArrayList<?>) result(FirebaseFirestore.getInstance().collection("t").document("c1").get()).get("zm")).contains("me"));

        // reporting someone else's comment marks that comment, not the post
        comments.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.moreBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not drawn, so the report item is clicked through its listener directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report));
        ShadowLooper.idleMainLooper();
        assertTrue(((ArrayList<?>) result(FirebaseFirestore.getInstance().collection("t").document("c1").collection("c").document("x1").get()).get("zr")).contains("me"));
        // The report lands in x1's zr list, and the post gets no zr field at all.
        assertEquals(null, result(FirebaseFirestore.getInstance().collection("t").document("c1").get()).get("zr"));

        // back in the feed the post shows its new comment
        comments.finish();
        // The result of Comments is handed to the feed by hand, and the top post's zcList then
        // holds one entry.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals(1, activity.feedFragment.posts.get(0).zcList.size());
    }

    @Test
    public void ownPostIsDeletedFromTheMenu() {
        // The user becomes the author of del1, so its menu offers deleting rather than reporting.
        prefs.edit().putString("googleID", "deleter").commit();
        post("del1", "de", "deleter", "Weg damit", 1);
        FeedActivity activity = feed("10");
        int before = activity.feed.posts.size();
        row(activity.feed).itemView.findViewById(R.id.moreBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // On one's own post the report item asks for confirmation, and its positive button deletes
        // the post from the list and from Firestore.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before - 1, activity.feed.posts.size());
        assertFalse(result(FirebaseFirestore.getInstance().collection("t").document("del1").get()).exists());
        // the tab rebuilt from its map keeps it out
        activity.findViewById(R.id.segButton1).performClick();
        // Switching back to the first tab rebuilds the list, and the deleted post does not come
        // back.
        assertEquals(before - 1, activity.feed.posts.size());
    }

    @Test
    public void changedFeedLanguageReloadsTheFeed() {
        prefs.edit().putString("feedLanguage", "nl").commit();
        post("nl1", "nl", "u1", "Hallo allemaal", 1);
        post("sv1", "sv", "u2", "Hej alla", 1);
        ActivityController<BottomActivity> c = feedTab();
        Feed feed = c.get().feedFragment;
        assertEquals("Hallo allemaal", feed.posts.get(0).text);

        // FeedLanguage is opened on its own; choosing a row writes feedLanguage at once.
        FeedLanguage language = Robolectric.setupActivity(FeedLanguage.class);
        RecyclerView list = language.findViewById(R.id.recyclerView);
        layout(list);
        // The row is the selected languages, plus two rows before the full list, plus the position
        // of "sv" in that list: e.g. one selected language and "sv" at index 7 give row 10. If
        // "sv" is missing, indexOf gives -1 and the tap lands one row too early.
        int row = language.selectedLanguages.size() + 2 + indexOf(language.allLanguages, "sv");
        // Scrolling and laying out again binds the row even when it lies below the first screen.
        list.scrollToPosition(row);
        layout(list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals("sv", prefs.getString("feedLanguage", ""));

        // Pausing and resuming the launcher makes the feed read feedLanguage again, so only the
        // "sv" post is left.
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, feed.posts.size());
        assertEquals("Hej alla", feed.posts.get(0).text);
    }

    private static int indexOf(ArrayList<ChatItem> languages, String code) {
        // A plain linear search by code; returns -1 when no item matches.
        for (int i = 0; i < languages.size(); i++) if (languages.get(i).code.equals(code)) return i;
        return -1;
    }
}
