/*
 * Shows one settings screen for the distance unit: a header label, an empty middle row and a
 * footer text are handed to DistanceAdapter along with the shared preferences and the key
 * "distanceKey". Settings.loadProfile reads the same key from the same file to choose its distance
 * label. Back and toolbar home both close the screen with the slide-back animation.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import app.ui.DistanceAdapter;

import java.util.Objects;

public class SettingsSeg extends AppCompatActivity {

    public Context context;
    public SharedPreferences prefs;

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    /**
     * Debounce stamp used only by onBackPressed.
     */
    public long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Required when extending AppCompatActivity
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_switch);

        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        context = this;
        new Gson();

        //Elemente definieren:
        String item1 = getString(R.string.DISTANZEINHEIT_).toUpperCase();
        String footerText = getString(R.string.DISTANZEINHEIT_FOOTER);

        getSupportActionBar().setTitle(getString(R.string.DISTANZ_));

        //Aktion Bar auslesen:
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        //Zurück Button hinzufügen:
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(actionBar).setDisplayShowHomeEnabled(true);

        // The labels follow adapter position: header, an empty second row, then the footer.
        String[] items = {item1, "", footerText};

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        // The adapter gets the preferences and the key name "distanceKey", the key
        // Settings.loadProfile reads.
        adapter = new DistanceAdapter(context, prefs, items, "distanceKey");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed(){

        // A second back press within 1000 ms is ignored, so one quick double press does not run
        // finish twice.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == android.R.id.home){
            // Toolbar home finishes directly, without the back debounce, using the same animation.
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }
}
