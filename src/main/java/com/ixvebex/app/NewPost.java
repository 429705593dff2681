/*
 * Composes a post: onCreate puts any saved draft back into the field, and sendPost checks the text
 * and the user, then adds a document to collection t. On success it builds a matching ChatItem
 * with the new document id and hands it back as the activity result. On failure the button comes
 * back and an error dialog shows. Back and the home arrow store the field text as postDraft, so
 * the next open starts where the user left off.
 */
package com.ixvebex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.ChatItem;
import app.ui.MainScreen;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Writes a post into Firestore t in the form the feed reads (i, m, n, c, t, u, y, z, zc, zs, zm)
 * and returns it to BottomActivity as extra "saveRecipe".
 */
public class NewPost extends AppCompatActivity {
    public SharedPreferences prefs;
    public MainScreen helper = new MainScreen();
    public EditText postInput;
    public Button sendButton;
    public ProgressBar progressBar;
    /**
     * Time (elapsedRealtime) of the last accepted back press; a press less than 1000 ms after it
     * is ignored.
     */
    public long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_post);
        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.NEUER_POST));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        postInput = findViewById(R.id.postInput);
        // With no saved draft this falls back to "", an empty field.
        postInput.setText(prefs.getString("postDraft", ""));
        progressBar = findViewById(R.id.progress);
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPost();
            }
        });
    }

    /** Empty text, offline, a ban or a forbidden word stop the post; else t gets it under a new id. */
    public void sendPost() {
        // Trimming makes whitespace-only input count as empty so it is not sent, and the trimmed
        // text is what gets stored and returned.
        final String text = postInput.getText().toString().trim();
        if (text.length() == 0) return;
        if (!helper.isOnline(this)) {
            helper.buildNoInternetDialog(this).show();
            return;
        }
        if (helper.isBanned(this)) {
            helper.buildBanDialog(this).show();
            return;
        }
        // A non-empty result means a word was found, so the post stops here and nothing is
        // uploaded.
        if (!helper.findForbiddenWord(text).equals("")) {
            new AlertDialog.Builder(this).setTitle(R.string.FEHLER_).setMessage(R.string.WARNING_TEXT)
                    .setPositiveButton("OK", (d, w) -> d.dismiss()).show();
            return;
        }
        // The button is disabled and hidden before the asynchronous add so a second tap cannot add
        // a second post while the first is in flight; the failure listener undoes all three steps.
        sendButton.setEnabled(false);
        sendButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Falls back to "abc" when no session has stored a googleID yet.
        final String me = prefs.getString("googleID", "abc");
        final String name = prefs.getString("name", "");
        HashMap<String, Object> data = new HashMap<>();
        data.put("i", me);
        data.put("m", text);
        data.put("n", name);
        data.put("c", prefs.getString("feedLanguage", "en"));
        data.put("t", FieldValue.serverTimestamp());
        data.put("u", 0);
        data.put("y", 0);
        data.put("z", new HashMap<String, String>());
        data.put("zc", new ArrayList<String>());
        data.put("zs", new ArrayList<String>());
        data.put("zm", new ArrayList<String>());
        // add lets Firestore generate the document id, which the success listener reads back as
        // ref.getId().
        FirebaseFirestore.getInstance().collection("t").add(data).addOnSuccessListener(ref -> {
            // The draft is removed only once the post is stored, so a failed send still leaves the
            // old draft for the next open.
            prefs.edit().remove("postDraft").apply();
            ChatItem post = new ChatItem();
            post.postId = ref.getId();
            post.userId = me;
            post.text = text;
            post.name = name;
            // The stored t is a server timestamp that is not known on the device, so the returned
            // copy uses the local time instead.
            post.date = new Date();
            post.timeAgo = getString(R.string.JETZT_);
            post.zMap = new HashMap<>();
            post.zcList = new ArrayList<>();
            post.zsList = new ArrayList<>();
            post.url = "";
            post.urlName = "";
            Intent result = new Intent();
            result.putExtra("saveRecipe", post);
            setResult(RESULT_OK, result);
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
        }).addOnFailureListener(e -> {
            sendButton.setEnabled(true);
            sendButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The check keeps a dialog from being shown on an activity that is already closing.
            if (!isFinishing()) new AlertDialog.Builder(this).setTitle(R.string.FEHLER_)
                    .setMessage(R.string.BEIM_SENDEN_FEHLER).setPositiveButton("OK", (d, w) -> d.dismiss()).show();
        });
    }

    /** Leaving keeps the unsent text as draft. */
    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();
        // The untrimmed text is kept, so the draft comes back exactly as typed.
        prefs.edit().putString("postDraft", postInput.getText().toString()).apply();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the home arrow through onBackPressed saves the draft too and puts it under
            // the same 1000 ms guard.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
