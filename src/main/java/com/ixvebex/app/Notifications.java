/*
 * Shows the stored comment entries newest first and keeps them in step with incoming pushes.
 * loadComments reads the JSON map "commentDic" from prefs, turns each entry into a ChatItem, sorts
 * by descending date, prunes ids missing from it out of "notOpenedComments", and toggles the empty
 * text. The adapter holds the same comments list, so a reload plus notifyDataSetChanged refreshes
 * the rows. While started, a local receiver reloads when a "NEW_PUSH" comment from another user
 * arrives, and onStop unregisters it.
 */
package com.ixvebex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.ChatItem;
import app.ui.NotificationsAdapter;
import app.util.PrefHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Notifications extends AppCompatActivity {

    public RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter is set in onCreate and used by the push receiver and onStart to refresh after
     * loadComments.
     */
    public RecyclerView.Adapter adapter;

    /**
     * Holds the elapsedRealtime in milliseconds of the last accepted back or up press; both paths
     * compare against it for the one-second guard.
     */
    public long lastBackTime = 0;

    /**
     * The same list instance is handed to the adapter, so loadComments clears and refills it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    public ArrayList<ChatItem> comments = new ArrayList<>();

    public RecyclerView recyclerView;
    public TextView emptyText;
    /**
     * Stays 0 until the first onStart, which sets it to 2; later starts see 2 and reload.
     */
    public int resumeCount = 0;
    public SharedPreferences prefs;
    public Context context;

    public Gson gson;

    public BroadcastReceiver pushReceiver;

    public final void navigateBack() {
        // When no other activity lies below this one in the task, BottomActivity is started so
        // leaving this screen does not close the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, BottomActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
        }
    }

    public final void loadComments() {

        // Each "commentDic" entry maps an id to a field map: "o" becomes userId, "z" the text, and
        // "t" epoch milliseconds as a string. A missing or non-numeric "t" makes parseLong throw.
        Type myType = new TypeToken<HashMap<String, HashMap<String, String>>>() {}.getType();
        String dicString = prefs.getString("commentDic",null);
        HashMap<String,HashMap<String,String>> finalDic = gson.fromJson(dicString, myType);
        // A missing "commentDic" key yields a null JSON string, which Gson turns into null; an
        // empty map replaces it.
        if(finalDic == null) finalDic = new HashMap<>();

        comments.clear();
        for(Map.Entry<String,HashMap<String,String>> entry : finalDic.entrySet()) {
            HashMap<String,String> msg = entry.getValue();
            ChatItem msgObj = new ChatItem();
            msgObj.id = entry.getKey();
            msgObj.userId = msg.get("o");
            msgObj.text = msg.get("z");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((Long.valueOf(Long.parseLong(msg.get("t")))));
            msgObj.date = calendar.getTime();
            comments.add(msgObj);
        }

        // Sort objects

        Collections.sort(comments, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ChatItem p1 = (ChatItem)o1;
                ChatItem p2 = (ChatItem)o2;
                // Comparing p2 against p1 sorts newest first; for example, t=2000 comes before
                // t=1000.
                return p2.date.compareTo(p1.date);
            }
        });

        // Check if commentIDs exist and delete if not

        Type stringType = new TypeToken<HashMap<String, String>>() {}.getType();
        String notOpenedString = prefs.getString("notOpenedComments",null);
        HashMap<String,String> notOpenedComments = gson.fromJson(notOpenedString, stringType);
        if(notOpenedComments == null) notOpenedComments = new HashMap<>();

        // The JSON is parsed a second time so the loop can iterate one map while removing from the
        // other; removing from the map being iterated would throw ConcurrentModificationException.
        HashMap<String,String> notOpenedCommentsEdit = gson.fromJson(notOpenedString, stringType);
        if(notOpenedCommentsEdit == null) notOpenedCommentsEdit = new HashMap<>();

        boolean changed = false;

        for(Map.Entry<String,String> entry : notOpenedComments.entrySet()) {

            String messageID = entry.getKey();

            if (!finalDic.containsKey(messageID)) {

                notOpenedCommentsEdit.remove(messageID);
                changed = true;

            }
        }

        // Prefs are written only when at least one stale id was removed.
        if (changed) {

            prefs.edit().putString("notOpenedComments", gson.toJson(notOpenedCommentsEdit)).apply();

        }

        if (comments.size() > 0) {

            emptyText.setVisibility(View.GONE);

        } else {

            emptyText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);

        Gson gson = new Gson();
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

        this.context = this;

        this.gson = new Gson();

        this.getSupportActionBar().setTitle(R.string.NEUIGKEITEN_);

        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayShowHomeEnabled(true);
        emptyText=(TextView)findViewById(R.id.textViewVC1);

        recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        // This must run after prefs, gson and emptyText are set, and before the adapter is built,
        // so the adapter starts with the filled list.
        loadComments();

        NotificationsAdapter notificationsAdapter = new NotificationsAdapter(context, prefs, comments);
        adapter = notificationsAdapter;

        notificationsAdapter.clickListener = new NotificationClickHandler(this);

        notificationsAdapter.longClickListener = new NotificationLongClickHandler(this);

        recyclerView.setAdapter(notificationsAdapter);

        PrefHelper.remove(prefs, "redOpenedComments");

    }

    @Override
    public void onStart() {
        super.onStart();

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("NEW_PUSH")) {

                    // The extra is the HashMap that MyFirebaseMessagingService attaches under
                    // "PUSH_MAP".
                    Map<String, Object> pushMap = (HashMap<String, Object>) intent.getSerializableExtra("PUSH_MAP");

                    if (pushMap != null && pushMap.get("z") != null && pushMap.get("i") != null) {

                        // This is the same rule the service uses for showing comment
                        // notifications: a reload happens only for pushes with "z" and an "i" that
                        // differs from the stored googleID.
                        if (!((String) pushMap.get("i")).equals(prefs.getString("googleID", "abc"))) {

                            loadComments();
                            adapter.notifyDataSetChanged();

                        }
                    }
                }
            }
        };

        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction("NEW_PUSH");

        // A new receiver is created and registered on every start; onStop must unregister it so
        // registrations do not pile up.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, pushFilter);

        // The first start only marks the screen as started; later starts reload the list
        if(resumeCount == 2) {
            prefs.edit().remove("delPostInt").apply();
            loadComments();
            adapter.notifyDataSetChanged();
        } else {
            resumeCount = 2;
        }
    }

    @Override
    public void onBackPressed() {

        // A press within 1000 ms of the last accepted one is ignored, so a double tap cannot
        // finish this activity twice or start BottomActivity twice.
        if (SystemClock.elapsedRealtime() - lastBackTime < 1000){
            return;
        }
        lastBackTime = SystemClock.elapsedRealtime();

        navigateBack();

        // In the task-root branch, this is the only transition applied; in the other branch,
        // navigateBack has already set the same animation.
        this.overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items; only the home
        // button is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // This is the same one-second guard as in onBackPressed; it shares lastBackTime, so a
            // back press and an up tap in quick succession also count as a double tap.
            if (SystemClock.elapsedRealtime() - lastBackTime < 1000){
                return true;
            }

            lastBackTime = SystemClock.elapsedRealtime();

            navigateBack();

            this.overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;

        } else {

            return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // This pairs with the registration in onStart; without it, the old receiver would keep
        // reloading a stopped screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    /** Row tap: the adapter opens the post of the tapped item. */
    public static class NotificationClickHandler implements NotificationsAdapter.OnNotificationClickListener {
        public final Notifications notifications;

        public NotificationClickHandler(Notifications notifications) {
            this.notifications = notifications;
        }
    }

    /** Row long tap: the adapter asks whether to delete the item. */
    public static class NotificationLongClickHandler implements NotificationsAdapter.OnNotificationLongClickListener {
        public final Notifications notifications;

        public NotificationLongClickHandler(Notifications notifications) {
            this.notifications = notifications;
        }
    }
}
