/*
 * Lists credited third-party works in a fixed-size RecyclerView. Taps go through
 * TitleClickListener, which keeps this activity and the title array. Back closes the screen behind
 * a one-second debounce, and up closes it at once.
 */
package com.ixvebex.app;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LicencesAdapter;

import java.util.Objects;

public class Licences extends AppCompatActivity {
    public long lastBackTime = 0;

    /** Row taps of LicencesAdapter: opens LicencesView for the tapped title. */
    public static class TitleClickListener implements LicencesAdapter.OnRowClickListener {
        public final Licences activity;
        public final String[] titles;

        public TitleClickListener(Licences activity, String[] titles) {
            this.activity = activity;
            this.titles = titles;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licences);

        // These strings must match the titles LicencesView compares exactly, or that screen shows
        // no licence text.
        String[] dataSet = new String[]{"Crystal Range Seekbar",
                "Freepik",
                "Icons8"};

        // set title in toolbar
        getSupportActionBar().setTitle(R.string.LIZENZEN_);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        // get reference to RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The RecyclerView's own size does not depend on the adapter's contents, so RecyclerView
        // can skip some layout passes when items change.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager with default vertical orientation
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        // use custom Adapter as the adapter for RecyclerView.
        RecyclerView.Adapter mAdapter = new LicencesAdapter(this, dataSet);
        ((LicencesAdapter) mAdapter).listener = new TitleClickListener(this, dataSet);
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onBackPressed() {
        // Ignores a back press within 1000 ms of the last accepted one, measured with the
        // monotonic elapsedRealtime clock.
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
            // Up closes the screen without the debounce and without touching lastBackTime.
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
