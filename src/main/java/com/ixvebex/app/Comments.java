/*
 * Shows one post from Firestore collection t with its comments and lets the user comment, vote,
 * delete and open authors' profiles. onCreate builds the post item from the intent, restores the
 * draft and clears the post's not-opened mark, then loadPost reads the post document and
 * afterwards its c subcollection into post.commentMap. refreshComments turns that map into the
 * date-sorted comments list, which the adapter shows after the post in row 0, so a comment's row
 * is its list index plus one. Sending, voting and deleting change the local map or list and
 * Firestore separately. finish hands the post back as the result and stores the unsent text.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;

import app.ui.ChatItem;
import app.ui.CommentCooldownTimer;
import app.ui.CommentIdsTypeToken;
import app.ui.CommentPostFailureListener;
import app.ui.CommentSuccessListener;
import app.ui.CommentsClickListener;
import app.ui.CommentsDismissListener;
import app.ui.CommentsExitClickListener;
import app.ui.CommentsSendListener;
import app.ui.FeedAdapter2;
import app.ui.MainScreen;
import app.ui.PostPromiseDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A post and its comments (t/{postId}, comments in t/{postId}/c). Opened with extra "postRecipe"
 * (a post with its id) or "msgID" (a post id); gives the post back as "postRecipe" and sets prefs
 * delPostInt to "2" when the post was deleted.
 */
public class Comments extends AppCompatActivity {
    /**
     * Opened in onCreate; holds googleID, name, the per-post drafts, the vote record and the send
     * times used by the rate limit.
     */
    public SharedPreferences prefs;
    public Context context;
    public Gson gson = new Gson();
    public MainScreen helper = new MainScreen();
    /**
     * Same MainScreen instance as helper, so anything set through one is seen through the other.
     */
    public MainScreen profileHelper = helper;
    /** The post (row 0); currentPost and mainItem are the same object. */
    public ChatItem post, currentPost, mainItem;
    /** The profile shown in the card overlay. */
    public ChatItem currentItem;
    public TextView extraData;
    /** The comments shown in rows 1.., oldest first; post.comments and commentList are the same list. */
    public ArrayList<ChatItem> comments = new ArrayList<>(), commentList = comments;
    /**
     * postKey equals postId; draftKey adds the post id to "commentDraft", so each post keeps its
     * own unsent text in prefs.
     */
    public String postId, postKey, draftKey;
    public int pageIndex = 0;
    /** 2 while the cooldown after a sent comment runs. */
    public int cooldown = 0;
    /**
     * Created in onCreate before the adapter, which receives it; the cooldown timer and the error
     * dialog's exit listener reach the activity through it too.
     */
    public FeedCallback listener;
    public HashMap<String, HashMap<String, String>> subscriptions;
    public EditText commentInput;
    public Button sendButton;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FeedAdapter2 adapter;
    public LinearLayout overlayLayout;
    /**
     * elapsedRealtime of the last accepted back press; onBackPressed ignores another within 1000
     * ms.
     */
    public long lastClickTime = 0;

    /** The adapter's listener; every holder of this screen reaches it through the one field. */
    public static class FeedCallback implements FeedAdapter2.FeedListener {
        /**
         * All three names refer to the same activity.
         */
        public final Comments comments, host, owner;

        public FeedCallback(Comments comments) {
            this.comments = comments;
            this.host = comments;
            this.owner = comments;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        context = this;
        listener = new FeedCallback(this);
        // Gives the shared helper a reference back to this screen.
        helper.commentsScreen = this;
        subscriptions = helper.loadSubscriptions(prefs);

        // Without "postRecipe" a bare item is built from "msgID" with empty text; loadPost fills
        // in the rest.
        post = (ChatItem) getIntent().getSerializableExtra("postRecipe");
        if (post == null) {
            post = new ChatItem();
            post.postId = getIntent().getStringExtra("msgID");
            post.text = "";
        }
        // the notifications list hands over the post under its id only
        if (post.postId == null) post.postId = post.id;
        // Both are made non-null so refreshComments, updateAuthorName and sendPost can work on
        // them before loading finishes.
        if (post.commentMap == null) post.commentMap = new HashMap<>();
        if (post.commenterIds == null) post.commenterIds = new ArrayList<>();
        // post.comments becomes the same list the adapter receives, so refreshComments' in-place
        // refill shows in both.
        post.comments = comments;
        currentPost = post;
        mainItem = post;
        postId = post.postId;
        postKey = postId;
        draftKey = "commentDraft" + postId;
        // the post counts as opened: its blue dot in Notifications goes
        HashMap<String, String> notOpened = gson.fromJson(prefs.getString("notOpenedComments", null), new app.ui.HashMapTypeToken(null).getType());
        // remove returns non-null only when the id was present, so prefs are rewritten only when
        // the map changed.
        if (notOpened != null && notOpened.remove(postId) != null) prefs.edit().putString("notOpenedComments", gson.toJson(notOpened)).apply();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        commentInput = findViewById(R.id.commentInput);
        // Restores the text that finish saved for this post.
        commentInput.setText(prefs.getString(draftKey, ""));
        sendButton = findViewById(R.id.sendButton);
        progressBar = findViewById(R.id.progress);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the rules are promised once before the first comment
                if (!prefs.getString("iPromisePost", "0").equals("2")) {
                    AlertDialog promise = new AlertDialog.Builder(Comments.this).create();
                    promise.setTitle(getString(R.string.VERSPRECHEN_));
                    promise.setMessage(getString(R.string.VERSPRECHEN_TEXT));
                    promise.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.VERSPRECHEN_), new PostPromiseDialogListener(Comments.this));
                    promise.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_), new CommentsDismissListener(Comments.this));
                    promise.show();
                } else sendPost(Comments.this);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets the post for row 0 and the comments list that refreshComments later
        // refills in place.
        adapter = new FeedAdapter2(this, prefs, post, comments, helper, listener);
        recyclerView.setAdapter(adapter);
        loadPost();
    }

    /** Reads the post and its comments; a post that no longer exists closes the screen. */
    public void loadPost() {
        progressBar.setVisibility(View.VISIBLE);
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("t").document(postId).get().addOnSuccessListener(doc -> {
            // The read may finish after the user left; no views or dialogs are touched then.
            if (isFinishing()) return;
            if (!doc.exists()) {
                progressBar.setVisibility(View.GONE);
                showError();
                return;
            }
            // String.valueOf of a missing field yields the text "null" rather than a null
            // reference.
            post.userId = String.valueOf(doc.get("i"));
            post.text = String.valueOf(doc.get("m"));
            post.name = doc.get("n") == null ? "" : String.valueOf(doc.get("n"));
            // A missing timestamp becomes epoch 0, so timeAgo shows the whole span since 1970 in
            // days.
            post.date = doc.getDate("t") == null ? new Date(0) : doc.getDate("t");
            post.timeAgo = timeAgo(post.date);
            post.uCount = doc.get("u") == null ? 0 : Integer.parseInt(String.valueOf(doc.get("u")));
            post.yCount = doc.get("y") == null ? 0 : Integer.parseInt(String.valueOf(doc.get("y")));
            post.zMap = doc.get("z") == null ? new HashMap<>() : (HashMap<String, String>) doc.get("z");
            post.zcList = doc.get("zc") == null ? new ArrayList<>() : (ArrayList<String>) doc.get("zc");
            post.zsList = doc.get("zs") == null ? new ArrayList<>() : (ArrayList<String>) doc.get("zs");
            post.commenterIds = doc.get("zm") == null ? new ArrayList<>() : (ArrayList<String>) doc.get("zm");
            // urlandroid is preferred over url; with neither the link is empty.
            post.url = doc.get("urlandroid") != null ? String.valueOf(doc.get("urlandroid")) : doc.get("url") != null ? String.valueOf(doc.get("url")) : "";
            post.urlName = doc.get("urln") == null ? "" : String.valueOf(doc.get("urln"));
            // Comments are read only after the post document succeeded; the progress bar stays
            // visible until this second read completes.
            db.collection("t").document(postId).collection("c").get().addOnCompleteListener(task -> {
                progressBar.setVisibility(View.GONE);
                if (task.isSuccessful()) {
                    // On a failed read the previous commentMap is kept, yet the rows are still
                    // rebuilt from it.
                    HashMap<String, HashMap<String, String>> map = new HashMap<>();
                    for (QueryDocumentSnapshot d : task.getResult()) {
                        HashMap<String, String> entry = new HashMap<>();
                        entry.put("i", String.valueOf(d.get("i")));
                        entry.put("m", String.valueOf(d.get("m")));
                        entry.put("n", d.get("n") == null ? "" : String.valueOf(d.get("n")));
                        // Time is stored as a millisecond string; a missing date becomes "0",
                        // which refreshComments parses back as epoch.
                        entry.put("t", String.valueOf(d.getDate("t") == null ? 0 : d.getDate("t").getTime()));
                        entry.put("u", d.get("u") == null ? "0" : String.valueOf(d.get("u")));
                        // Keyed by the comment document id, which is also the key in
                        // votedCommentDic and in the Firestore path.
                        map.put(d.getId(), entry);
                    }
                    post.commentMap = map;
                }
                refreshComments();
                adapter.notifyDataSetChanged();
            });
        }).addOnFailureListener(e -> {
            progressBar.setVisibility(View.GONE);
            showError();
        });
    }

    public void showError() {
        if (isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.FEHLER_));
        dialog.setMessage(getString(R.string.POST_NICHT_GEFUNDEN));
        // The exit listener receives the callback object to reach this activity.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CommentsExitClickListener(listener));
        dialog.show();
    }

    public String timeAgo(Date date) {
        // 45 s gives JETZT_, 3540 s "59min", 7200 s "2h", 90000 s "1D" (as in the feed)
        double duration = (double) (System.currentTimeMillis() - date.getTime()) / 1000;
        // Exactly 60 s still gives JETZT_ and 61 s gives "1min"; a date in the future gives a
        // negative duration and also JETZT_.
        if (duration <= 60) return getString(R.string.JETZT_);
        else if (duration <= 3600) return ((int) Math.floor(duration / 60)) + "min";
        else if (duration <= 86400) return ((int) Math.floor(duration / 3600)) + "h";
        return ((int) Math.floor(duration / 86400)) + "D";
    }

    /** Rebuilds the comment rows from post.commentMap, oldest first. */
    public void refreshComments() {
        // Cleared and refilled rather than replaced, so the list held by the adapter and by
        // post.comments stays the same object.
        comments.clear();
        for (Map.Entry<String, HashMap<String, String>> e : post.commentMap.entrySet()) {
            ChatItem comment = new ChatItem();
            // The comment's postId field carries its comment document id, not the post id.
            comment.postId = e.getKey();
            comment.userId = e.getValue().get("i");
            comment.text = e.getValue().get("m");
            comment.name = e.getValue().get("n");
            comment.date = new Date(Long.parseLong(e.getValue().get("t")));
            comment.timeAgo = timeAgo(comment.date);
            comment.uCount = Integer.parseInt(e.getValue().get("u"));
            comments.add(comment);
        }
        // Sorted ascending by date; Collections.sort is stable, so equal dates keep the HashMap's
        // unspecified iteration order.
        Collections.sort(comments, (a, b) -> a.date.compareTo(b.date));
    }

    /** A changed author name goes into the post and into that author's comments. */
    public void updateAuthorName(String userId, String name) {
        if (userId.equals(post.userId)) post.name = name;
        // Only the map changes; rows show the new name after the next refreshComments.
        for (HashMap<String, String> entry : post.commentMap.values()) if (userId.equals(entry.get("i"))) entry.put("n", name);
    }

    /** Sends the text of the input as a comment; the cooldown and the last three send times limit the pace. */
    public static void sendPost(Comments c) {
        String text = c.commentInput.getText().toString().trim();
        // Empty text after trimming, or a running cooldown, returns without any message.
        if (text.length() == 0 || c.cooldown == 2) return;
        if (!c.helper.isOnline(c)) {
            c.helper.buildNoInternetDialog(c).show();
            return;
        }
        if (c.helper.isBanned(c)) {
            c.helper.buildBanDialog(c).show();
            return;
        }
        // Send times as stored by the success listener; with no entry the limit check is skipped.
        ArrayList<Long> times = c.gson.fromJson(c.prefs.getString("commentTimeArray", null), new CommentIdsTypeToken(c).getType());
        if (times == null) times = new ArrayList<>();
        long now = System.currentTimeMillis();
        // a fourth comment within a minute waits
        if (times.size() >= 3 && now - times.get(2) < 60000) {
            new AlertDialog.Builder(c).setTitle(R.string.FEHLER_).setMessage(R.string.ZU_VIELE_KOMMENTARE)
                    .setPositiveButton("OK", new CommentsDismissListener(c)).show();
            return;
        }
        // The flag blocks further sends at once; the timer runs 3000 ms in 1000 ms ticks and gets
        // the callback object.
        c.cooldown = 2;
        new CommentCooldownTimer(c.listener, 3000, 1000).start();
        // The input is cleared before the write; the text survives in the local variable that the
        // failure listener receives.
        c.commentInput.setText("");
        c.sendButton.setEnabled(false);
        c.sendButton.setVisibility(View.INVISIBLE);
        c.progressBar.setVisibility(View.VISIBLE);

        String me = c.prefs.getString("googleID", "abc");
        // The id is the sender id, an underscore and the device millis, e.g. "abc_123456", so two
        // sends in the same millisecond by one user would share an id.
        String commentId = me + "_" + now;
        HashMap<String, Object> data = new HashMap<>();
        data.put("i", me);
        data.put("m", text);
        data.put("n", c.prefs.getString("name", ""));
        // Firestore stores the server time, while the local entry below uses the device's now; a
        // later loadPost shows the server value.
        data.put("t", FieldValue.serverTimestamp());
        data.put("u", 0);
        HashMap<String, String> entry = new HashMap<>();
        entry.put("i", me);
        entry.put("m", text);
        entry.put("n", c.prefs.getString("name", ""));
        entry.put("t", String.valueOf(now));
        entry.put("u", "0");
        // A copy with the new comment is handed to the success listener; post.commentMap itself is
        // not changed here.
        HashMap<String, HashMap<String, String>> commentMap = new HashMap<>(c.post.commentMap);
        commentMap.put(commentId, entry);

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // the post counts its comments (y), lists them (zc) and its commenters (zm)
        if (!c.post.zcList.contains(commentId)) c.post.zcList.add(commentId);
        c.post.yCount = c.post.zcList.size();
        HashMap<String, Object> update = new HashMap<>();
        // arrayUnion keeps zc and zm free of duplicates, whereas y is incremented by one on each
        // successful send.
        update.put("zc", FieldValue.arrayUnion(commentId));
        update.put("zm", FieldValue.arrayUnion(me));
        update.put("y", FieldValue.increment(1));
        // Success listeners run in registration order, and the post document is updated only after
        // the comment document was written.
        db.collection("t").document(c.postId).collection("c").document(commentId).set(data)
                .addOnSuccessListener(new CommentSuccessListener(c, times, now, commentMap))
                .addOnSuccessListener(v -> db.collection("t").document(c.postId).update(update))
                .addOnFailureListener(e -> {
                    c.post.zcList.remove(commentId);
                    c.post.yCount = c.post.zcList.size();
                })
                .addOnFailureListener(new CommentPostFailureListener(c, text));
    }

    /** Vote 1 (up) or 2 (down) on the post (comment null) or on a comment; a second tap takes the vote back. */
    public static void handleItemAction(Comments c, ChatItem mainItem, int action, ChatItem comment) {
        if (c.helper.isBanned(c)) {
            c.helper.buildBanDialog(c).show();
            return;
        }
        if (comment == null) {
            // Post votes go to the helper; row 0 is redrawn only when it reports a change.
            if (c.helper.voteOnPost(c, c.prefs, mainItem, action, null)) c.adapter.notifyItemChanged(0);
            return;
        }
        // Maps comment ids to "u" or "d"; absent means not voted.
        HashMap<String, String> voted = c.gson.fromJson(c.prefs.getString("votedCommentDic", null), new app.ui.HashMapTypeToken(null).getType());
        if (voted == null) voted = new HashMap<>();
        String old = voted.remove(comment.postId);
        // Taking back the old vote undoes it: an old "d" adds 1, an old "u" subtracts 1.
        if (old != null) comment.uCount += old.equals("d") ? 1 : -1;
        // Traced: old "u" and action 1 gives -1 with nothing stored (taken back); old "u" and
        // action 2 gives -1 then -1, net -2, stored "d"; no old vote and action 2 gives -1. Any
        // action other than 2 counts as up.
        if (old == null || !old.equals(action == 2 ? "d" : "u")) {
            voted.put(comment.postId, action == 2 ? "d" : "u");
            comment.uCount += action == 2 ? -1 : 1;
        }
        c.prefs.edit().putString("votedCommentDic", c.gson.toJson(voted)).apply();
        HashMap<String, String> entry = c.post.commentMap.get(comment.postId);
        if (entry != null) entry.put("u", String.valueOf(comment.uCount));
        HashMap<String, Object> update = new HashMap<>();
        // Writes the locally computed total, not an increment.
        update.put("u", comment.uCount);
        FirebaseFirestore.getInstance().collection("t").document(c.postId).collection("c").document(comment.postId).update(update);
        // Plus one because row 0 is the post; a comment not in the list gives index -1 and so
        // redraws row 0.
        c.adapter.notifyItemChanged(c.comments.indexOf(comment) + 1);
    }

    /** Own post (comment without id) or own comment: after confirming it is deleted. */
    public void deleteItem(final ChatItem comment, final int position) {
        if (isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // A null postId marks the post itself, giving it the post-delete title.
        dialog.setTitle(getString(comment.postId == null ? R.string.POST_LOESCHEN : R.string.LOESCHEN_));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_), new CommentsDismissListener(this));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.LOESCHEN_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                if (comment.postId == null) {
                    db.collection("t").document(postId).delete();
                    // Tells the caller, through prefs, that the post is gone; finish still returns
                    // the post as the result.
                    prefs.edit().putString("delPostInt", "2").apply();
                    finish();
                    overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
                    return;
                }
                // Local removal mirrors the Firestore delete; zc loses the id and y is decremented
                // by one, while the local count comes from the list size.
                db.collection("t").document(postId).collection("c").document(comment.postId).delete();
                post.commentMap.remove(comment.postId);
                post.zcList.remove(comment.postId);
                post.yCount = post.zcList.size();
                HashMap<String, Object> update = new HashMap<>();
                update.put("zc", FieldValue.arrayRemove(comment.postId));
                update.put("y", FieldValue.increment(-1));
                db.collection("t").document(postId).update(update);
                refreshComments();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /** Author of the post or of a comment: its chat if there is one, else its card. */
    public static void showProfile(Comments c, ChatItem item) {
        // Uses the attached profile when it is a ChatItem, otherwise the item itself.
        ChatItem profile = item.profile instanceof ChatItem ? (ChatItem) item.profile : item;
        // When no chat can be opened the profile card is shown instead.
        if (!c.helper.tryOpenChat(c, c.prefs, c, profile)) c.showCardOverlay(profile);
    }

    public void showCardOverlay(ChatItem profile) {
        currentItem = profile;
        // With an overlay already on screen only its content is rebound, so no second layer is
        // inflated.
        if (overlayLayout != null) {
            helper.bindProfileCard(context, overlayLayout, profile);
            return;
        }
        // Inflated into the content frame as its last child, which is what prepareRequest removes.
        View.inflate(this, R.layout.card_and_background, (FrameLayout) findViewById(android.R.id.content));
        overlayLayout = findViewById(R.id.viewMain);
        helper.bindProfileCard(context, overlayLayout, profile);
        ((ImageButton) findViewById(R.id.cancelBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareRequest();
            }
        });
        ((ImageButton) overlayLayout.findViewById(R.id.cancel1)).setOnClickListener(new CommentsClickListener(this));
        ((ImageButton) overlayLayout.findViewById(R.id.heart1)).setOnClickListener(new CommentsSendListener(this));
    }

    /** Removes the card overlay (the last child of the content frame). */
    public void prepareRequest() {
        if (overlayLayout == null) return;
        FrameLayout root = findViewById(android.R.id.content);
        // Relies on the overlay still being the frame's last child, as added in showCardOverlay.
        root.removeViewAt(root.getChildCount() - 1);
        overlayLayout = null;
    }

    /** The premium gate of the card buttons: true = stop (as FeedActivity.requirePremium). */
    public boolean closeOverlay(String featureWanted) {
        // Returns false (go on) when showFeed is "4", feedPercentile is "2", the user is premium,
        // or the feature is anything other than "F".
        if (prefs.getString("showFeed", "0").equals("4") || prefs.getString("feedPercentile", "0").equals("2")
                || helper.isPremium(prefs) || !featureWanted.equals("F")) return false;
        showConfirmationDialog(this);
        return true;
    }

    public static void showConfirmationDialog(final Comments c) {
        if (c.isFinishing()) return;
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(c.getString(R.string.HOCHWERTIGER_CHAT));
        alertDialog.setMessage(c.getString(R.string.HOCHWERTIGER_CHAT_ANNEHMEN, c.getString(R.string.VERSENDEN_)));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, c.helper.getPremiumButtonText(c, c.prefs), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intentVip = new Intent(c, VIP.class);
                intentVip.putExtra("whichInt", 1);
                c.startActivity(intentVip);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, c.getString(R.string.ABBRECHEN_), new CommentsDismissListener(c));
        alertDialog.show();
    }

    /** Gives the post back to the feed and keeps an unsent text as draft. */
    @Override
    public void finish() {
        // Saved even when empty, so a sent comment, which cleared the input, also clears the
        // stored draft.
        if (commentInput != null) prefs.edit().putString(draftKey, commentInput.getText().toString()).apply();
        Intent data = new Intent();
        // The post is returned whether or not loading has finished.
        data.putExtra("postRecipe", post);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open card overlay without leaving the screen.
        if (overlayLayout != null) {
            prepareRequest();
            return;
        }
        // A second back press within 1000 ms is ignored, so the slide-out is not started twice.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow follows the same overlay and double-press rules as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
