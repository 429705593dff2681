/*
 * Shows the ratings this user has received in a vertical list and pushes non-premium users toward
 * the premium screen. onCreate wires ReviewListAdapter to the shared ratingItems list. When
 * online, it fetches this user's document from the "bw" Firestore collection and hands the result
 * to RatingsLoadListener. The "newRatingArr" preference is cleared both when the screen opens and
 * when it stops. vipKey and premiumKey, read from preferences, gate the premium dialog on open and
 * let onStart refresh the list when the user returns after becoming premium.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.ChatItem;
import app.ui.MainScreen;
import app.ui.RatingsLoadListener;
import app.ui.ReviewListAdapter;

import java.util.ArrayList;

@SuppressWarnings("all")
public class Bewertungen extends AppCompatActivity {
    public RecyclerView recyclerView;
    public TextView label;
    /**
     * The same list instance is passed to the adapter, so the rows come from whatever is put in
     * this list before the adapter is notified.
     */
    public ArrayList<ChatItem> ratingItems = new ArrayList<>();
    public ChatItem ratingItem = new ChatItem();

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public ProgressBar progressBar;

    public SharedPreferences prefs;
    public MainScreen appUtils;
    /**
     * "0" in both keys means neither VIP nor premium; that case opens the premium dialog and is
     * checked again in onStart.
     */
    public String vipKey = "0";
    public String premiumKey = "0";
    /**
     * Stays 0 until the first onStart and is 2 after it, which lets onStart tell the start right
     * after onCreate apart from a return to this screen.
     */
    public int loadState = 0;
    public Context context;
    public long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bewertungen);

        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        appUtils = new MainScreen();

        context = this;

        LinearLayout bgSurroundings = findViewById(R.id.bgSurroundings);
        progressBar = findViewById(R.id.progress);

        recyclerView = findViewById(R.id.recyclerSurroundings);
        label = findViewById(R.id.bgLabel);


        // clear stored new ratings
        prefs.edit().remove("newRatingArr").apply();

        getSupportActionBar().setTitle(getString(R.string.ERHALTENE_BEWERTUNGEN));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context, 1, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setVerticalScrollBarEnabled(true);

        adapter = new ReviewListAdapter(context, prefs, ratingItems, ratingItem, appUtils, getResources());
        ((ReviewListAdapter) adapter).clickListener = new ReviewsClickListener(this);
        recyclerView.setAdapter(adapter);

        // Keeps a touch that starts on the list from being taken over by a scrolling parent.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Asks every ancestor not to intercept the rest of this gesture, so
                        // scrolling the list wins over the parent.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                // Returning false leaves the event to the RecyclerView's own handling.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // When offline, only the dialog shows: there is no spinner and no load.
        if (!appUtils.isOnline(context)) {
            appUtils.buildNoInternetDialog(context).show();
        } else {
            // show loading icon
            progressBar.setVisibility(View.VISIBLE);

            // The document id is the stored "googleID", or "abc" if none is stored.
            DocumentReference docRef = FirebaseFirestore.getInstance().collection("bw").document(prefs.getString("googleID", "abc"));
            docRef.get().addOnCompleteListener(new RatingsLoadListener(Bewertungen.this));
        }

        vipKey = prefs.getString("vipKey", "0");
        premiumKey = prefs.getString("premiumKey", "0");

        // Shown over the list even while the ratings are loading.
        if (vipKey.equals("0") && premiumKey.equals("0")) {
            showPremiumDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first onStart follows onCreate, which already read the keys, so it only records that
        // the screen has started.
        if (loadState != 2) {
            loadState = 2;
        } else {
            // On a later start, such as a return from the VIP screen, a user who was not premium
            // is checked again. If appUtils.isPremium now reports true, the keys are reread and
            // the list is redrawn.
            if (vipKey.equals("0") && premiumKey.equals("0")) {
                if (appUtils.isPremium(prefs)) {
                    vipKey = prefs.getString("vipKey", "0");
                    premiumKey = prefs.getString("premiumKey", "0");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public final void exitScreen() {
        // When this screen is the only activity in its task, finishing would leave the app, so
        // BottomActivity is started first.
        if (isTaskRoot()) {
            Intent intent = new Intent(Bewertungen.this, BottomActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
        }
    }

    public final void showPremiumDialog() {
        // Skips the dialog while the activity is finishing, since a dialog cannot be shown on a
        // closing window.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final AlertDialog alertDialog = builder.create();

            alertDialog.setTitle(getString(R.string.PREMIUM_FUNKTION));
            alertDialog.setMessage(getString(R.string.VIP_FUNKTION_BEWERTUNG));

            CharSequence primaryText = appUtils.getPremiumButtonText(context, prefs);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, primaryText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // log event to firebase analytics
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    String becomePremiumBewertungen = "becomePremiumBewertungen";
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent(becomePremiumBewertungen, bundle);

                    // become premium
                    Intent i = new Intent(Bewertungen.this, VIP.class);
                    // The VIP screen receives "whichInt" 1.
                    i.putExtra("whichInt", 1);
                    startActivity(i);
                }
            });

            String ok = getString(R.string.ABBRECHEN_);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        exitScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return true;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            exitScreen();
            return (true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the key again on leaving, so anything stored under it while this screen was
        // visible does not outlast it.
        prefs.edit().remove("newRatingArr").apply();
    }

    /** The adapter's row listener: the adapter runs the tap against this screen. */
    public static class ReviewsClickListener implements ReviewListAdapter.ReviewClickListener {
        /**
         * The screen that the adapter's row taps act on, set once in the constructor.
         */
        public final Bewertungen owner;

        public ReviewsClickListener(Bewertungen owner) {
            this.owner = owner;
        }
    }
}
