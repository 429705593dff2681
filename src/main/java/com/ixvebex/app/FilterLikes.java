/*
 * Settings list for sorting and filtering likes, built from nine localized strings handed to
 * LikesAdapter. Index 0 and index 5 are uppercased section headers. The adapter calls back after
 * an option is tapped. The callback compares the stored "filterLikes" preference with a cached
 * copy and inserts or removes the search-criteria row at position 7 to match. Back is guarded by a
 * one-second debounce. Up closes the screen at once.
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

import com.google.gson.Gson;

import app.ui.LikesAdapter;

import java.util.Objects;

public class FilterLikes extends AppCompatActivity {
    public Context context;
    public RecyclerView recyclerView;
    public SharedPreferences prefs;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public String filterValue;
    public long lastBackTime = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_switch);

        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

        context = this;
        new Gson();

        // setup toolbar
        getSupportActionBar().setTitle(getString(R.string.LIKES_FILTERN));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        // get data
        String[] dataSet = {getString(R.string.SORTIERUNG_).toUpperCase(),
                getString(R.string.LIKE_DATUM_1),
                getString(R.string.LIKE_DATUM_2),
                getString(R.string.GEMEINSAMKEITEN_1),
                getString(R.string.GEMEINSAMKEITEN_2),
                getString(R.string.FILTERN_).toUpperCase(),
                getString(R.string.FILTERN_NACH_SUCHKRITERIEN),
                getString(R.string.SUCHKRITERIEN_),
                getString(R.string.FILTERN_NACH_SUCHKRITERIEN_FOOTER)
        };
        // Cached copy of the stored filter, read with "0" as the default. onOptionClicked compares
        // it with the preference to tell whether a tap changed anything.
        filterValue = prefs.getString("filterLikes", "0");

        // setup recyclerview
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // get reference to RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // set LayoutManager on RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        //allow scrollbar
        recyclerView.setVerticalScrollBarEnabled(true);
        adapter = new LikesAdapter(context, prefs, dataSet, new LikesAdapter.LikesListener() {
            @Override
            public void onOptionClicked(int pos) {
                // Returns early when the preference still equals the cache, which covers a tap on
                // the option already chosen. The adapter must store the new value before calling,
                // or this check hides the change.
                if (filterValue.equals(prefs.getString("filterLikes", "0"))) return;
                else filterValue = prefs.getString("filterLikes", "0");
                // Only the option at position 2 shows the criteria row at index 7. Any other
                // option hides it.
                if (pos == 2) {
                    if (adapter.getItemCount() == 9) {
                        // Expects getItemCount to already report the new size: 9 with the row, 8
                        // without. Example: switching to position 2 gives a count of 9, and item 7
                        // is announced as inserted. Switching away gives 8, and item 7 is
                        // announced as removed.
                        adapter.notifyItemInserted(7);
                    }
                }
                else {
                    if (adapter.getItemCount() == 8) {
                        adapter.notifyItemRemoved(7);
                    }
                }
            }
        });
        // Set CustomAdapter as the adapter for RecyclerView.
        ((LikesAdapter) adapter).likesListener = new LikesClickHandler(this);
        // likesListener is set after construction but before attaching, so it is present before
        // the first bind.
        recyclerView.setAdapter(adapter);
    }


    /** The criteria row's listener: LikesAdapter opens Profile from its owner. */
    public static class LikesClickHandler implements LikesAdapter.LikesClickListener {
        public final FilterLikes owner;

        public LikesClickHandler(FilterLikes owner) {
            this.owner = owner;
        }
    }

    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastBackTime < 1000){
            return;
        } else
            lastBackTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Unlike the back button, up has no debounce and does not update lastBackTime.
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
