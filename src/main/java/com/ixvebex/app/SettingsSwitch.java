/*
 * Shows the request settings as a list: onCreate builds two label arrays, one with the criteria
 * row and one without, and gives both, with prefs and a StatusListener, to FilterSettingsAdapter.
 * The adapter reports through StatusListener: status 4 only marks the screen as changed, and any
 * other status redraws the whole list. onStop uploads the profile once if something was marked,
 * then clears the mark. Back is guarded against repeated presses within 1000 ms; the home arrow
 * closes at once.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.FilterSettingsAdapter;
import app.ui.MainScreen;

import java.util.Objects;

/**
 * Request settings (Me, ChatList): the request filter with its criteria row and the visibility
 * switches, through FilterSettingsAdapter and PrivacyToggleListener. Changes are uploaded on leave.
 */
public class SettingsSwitch extends AppCompatActivity {

    /**
     * Holds this activity; it is passed to the adapter and to uploadUserProfile.
     */
    public Context context;
    public SharedPreferences prefs;
    public RecyclerView recyclerView;
    public FilterSettingsAdapter adapter;
    public long lastClickTime = 0;
    // 2 once a switch was changed
    public int changed = 0;

    /** Setting row tap (criteria of the request filter); FilterSettingsAdapter does the work. */
    public static class SettingsClickListener implements FilterSettingsAdapter.SettingsListener {
        public final SettingsSwitch owner;

        public SettingsClickListener(SettingsSwitch owner) {
            this.owner = owner;
        }
    }

    /** Switch changes: 4 = a switch changed, 2 / 0 = request filter on / off (row 2 comes or goes). */
    public static class StatusListener implements FilterSettingsAdapter.ClickCallback {
        public final SettingsSwitch owner;

        public StatusListener(SettingsSwitch owner) {
            this.owner = owner;
        }

        /**
         * Any status other than 4, not only 2 and 0, leads to a full redraw.
         */
        public void onStatusChanged(int status) {
            if (status == 4) {
                owner.changed = 2;
            } else {
                // Posting defers notifyDataSetChanged until the adapter's current callback has
                // returned, instead of changing the data from inside it.
                owner.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_switch);

        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        context = this;

        // requireNonNull throws if the theme gives no action bar, so the next two lines can use it
        // without a check.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.ANFRAGE_EINSTELLUNGEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Layout with the request filter on: the criteria row sits at 2.
        String[] labels = {getString(R.string.ANFRAGE_EINSTELLUNGEN).toUpperCase(), getString(R.string.ANFRAGEN_FILTERN),
                getString(R.string.SUCHKRITERIEN_), getString(R.string.ANFRAGEN_FILTERN_TEXT),
                getString(R.string.UMGEBUNGSLISTE_).toUpperCase(), "", getString(R.string.UMGEBUNGSLISTE_TEXT),
                getString(R.string.ZUFAELLIGER_CHAT).toUpperCase(), "", getString(R.string.ZUFAELLIGER_CHAT_FOOTER),
                getString(R.string.HOCHWERTIGE_CHATS).toUpperCase(), "", getString(R.string.HOCHWERTIGER_CHAT_EXP_)};
        // The same without the criteria row.
        String[] altLabels = {labels[0], labels[1], labels[3], labels[4], labels[5], labels[6],
                labels[7], labels[8], labels[9], labels[10], labels[11], labels[12]};

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setVerticalScrollBarEnabled(true);
        // labels has 13 entries and altLabels 12; dropping index 2 shifts every later label down
        // by one, so labels[4] is altLabels[3].
        adapter = new FilterSettingsAdapter(context, prefs, this, labels, altLabels, new StatusListener(this));
        // Set before setAdapter so the listener is in place before any row is bound.
        adapter.settingsListener = new SettingsClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (changed == 2) {
            // The mark is cleared before the upload, so a later stop with no new change sends
            // nothing.
            changed = 0;
            new MainScreen().uploadUserProfile(context);
        }
    }

    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike back, the home arrow closes at once without the 1000 ms guard.
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
