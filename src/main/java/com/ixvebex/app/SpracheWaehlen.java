/*
 * onCreate reads the code from the extra "name" and hands it to LanguageAdapter2 twice: through
 * its constructor and through a LanguageClickHandler that holds only this activity and the code.
 * The adapter draws the language rows from the given resources. Back ignores a second press within
 * 1000 ms; the home arrow closes the screen at once.
 */
package com.ixvebex.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.LanguageAdapter2;

/**
 * Opened from CodeVerwalten ("share code") with the extra "name" (the code): pick German, English
 * or French, and the share text of the code in that language goes to a share chooser
 * (LanguageAdapter2).
 */
public class SpracheWaehlen extends AppCompatActivity {

    public SharedPreferences prefs;
    public long lastClickTime = 0;
    public RecyclerView recyclerView;
    public LanguageAdapter2 adapter;

    /** The language-row listener LanguageAdapter2 casts to; code = the code to share. */
    public static class LanguageClickHandler implements LanguageAdapter2.OnLanguageClickListener {
        public final SpracheWaehlen spracheWaehlen;
        /**
         * The code exactly as it came with the intent extra.
         */
        public final String code;

        public LanguageClickHandler(SpracheWaehlen spracheWaehlen, String code) {
            this.spracheWaehlen = spracheWaehlen;
            this.code = code;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sprache_waehlen);
        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        // Null when the intent has no "name" extra; the value is passed on unchecked.
        String code = getIntent().getStringExtra("name");

        getSupportActionBar().setTitle(R.string.CODE_TEILEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new LanguageAdapter2(this, code, getResources());
        // The handler is set after construction and before setAdapter, so it is there before the
        // first row is bound.
        adapter.clickListener = new LanguageClickHandler(this, code);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Blocks a second back press within 1000 ms of the last accepted one.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes without the repeat-press guard.
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
