/*
 * Shows every language the app knows and marks the ones the user has picked. It pairs codes and
 * names from MainScreen into ChatItem rows and sorts them by name. The saved picks come from the
 * "languageArr" preference, or from MainScreen defaults when that preference is absent. The picks
 * are topped up with "en" and "de" when the list is short, mapped to names and sorted the same
 * way. LanguageAdapter receives both lists and draws them as wrapping rows in a Flexbox
 * RecyclerView. Back and toolbar-up share a one-second guard before the screen closes with a slide
 * animation.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.MainScreen;
import app.ui.ChatItem;
import app.ui.LanguageAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class FeedLanguage extends AppCompatActivity {
    public Context context;
    public RecyclerView recyclerView;
    public SharedPreferences prefs;
    public Gson gson;
    public ArrayList<ChatItem> selectedLanguages;
    public ArrayList<ChatItem> allLanguages = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public MainScreen languageStore;
    /**
     * Parallel lists: the code at index i and the name at index i describe the same language, and
     * the loops below depend on that pairing.
     */
    public ArrayList<String> languageNames = new ArrayList<>(),
            languageCodes = new ArrayList<>();
    /**
     * Time of the last accepted back or up press, from SystemClock.elapsedRealtime. Back and up
     * share it, so a press of either blocks the other for a second.
     */
    public long lastBackTime = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_language);

        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

        gson = new Gson();
        context = this;
        // get language arrays
        languageStore = new MainScreen();
        languageNames = languageStore.getLanguageOptions(context.getResources());
        languageCodes = languageStore.getLanguageKeys();
        // prepare arrayList
        allLanguages = new ArrayList<>();
        // Builds one ChatItem per language code. languageNames must be at least as long as
        // languageCodes, or get(i) throws.
        for (int i = 0; i < languageCodes.size(); i++) {
            ChatItem chatMessage = new ChatItem();

            chatMessage.code = languageCodes.get(i);
            chatMessage.name = languageNames.get(i);

            allLanguages.add(chatMessage);
        }

        // sort all languages
        Collections.sort(allLanguages, new Comparator() {
            @Override
            public int compare(Object f1, Object f2) {
                String s1 = ((ChatItem) f1).name.toLowerCase();
                String s2 = ((ChatItem) f2).name.toLowerCase();
                // Folds ä, ö and ü to their base letters so they sort among the plain vowels.
                // Without this, 'ä' compares above every ASCII letter and would land after 'z'.
                // Example: "ägyptisch" becomes "agyptisch" and sorts before "albanisch" because
                // 'g' < 'l'.
                s1 = s1.replace("ä", "a").replace("ö", "o").replace("ü", "u");
                s2 = s2.replace("ä", "a").replace("ö", "o").replace("ü", "u");
                return s1.compareTo(s2);
            }
        });

        // get selected languages
        selectedLanguages = new ArrayList<>();
        // initial value
        ArrayList<String> temp;
        // Gson needs a TypeToken to rebuild the generic ArrayList<String> from the stored JSON.
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        temp = new ArrayList<>();
        // try to parse saved values
        if (prefs.getString("languageArr", null) != null) {
            temp = gson.fromJson(prefs.getString("languageArr", ""), type);
        }
        else {
            // default language array
            temp = languageStore.getDefaultLanguages(context, prefs);
        }
        // make sure if Ger and En are at least indexed
        if (temp.size() < 3 && !temp.contains("en"))
            temp.add("en");
        // Trace of both checks: [] gains "en" and then "de"; ["fr"] becomes ["fr","en"] and stops
        // at size 2; ["fr","it"] becomes ["fr","it","en"]; ["de"] becomes ["de","en"]. These
        // additions stay in memory, and nothing here writes them back to prefs.
        if (temp.size() < 2 && !temp.contains("de"))
            temp.add("de");

        // add to selectedLanguages
        for (String elem : temp) {
            // Codes the app no longer offers are skipped. A code listed twice in the saved JSON
            // produces two rows.
            if (languageCodes.contains(elem)) {
                // add
                ChatItem chatMessage = new ChatItem();
                chatMessage.code = elem;
                // The name comes from the same index as the code in the parallel lists.
                chatMessage.name = languageNames.get(languageCodes.indexOf(elem));
                selectedLanguages.add(chatMessage);
            }
        }

        // sort selectedLanguages
        Collections.sort(selectedLanguages, new Comparator() {
            // Uses the same umlaut-folding order as allLanguages, so both lists the adapter gets
            // are ordered alike.
            @Override
            public int compare(Object f1, Object f2) {
                String s1 = ((ChatItem) f1).name.toLowerCase();
                String s2 = ((ChatItem) f2).name.toLowerCase();
                s1 = s1.replace("ä", "a").replace("ö", "o").replace("ü", "u");
                s2 = s2.replace("ä", "a").replace("ö", "o").replace("ü", "u");
                return s1.compareTo(s2);
            }
        });


        // setup toolbar
        getSupportActionBar().setTitle(getString(R.string.FEED_SPRACHE));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        // setup recyclerview
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        // Row direction with wrapping lays the language items out side by side and starts a new
        // line when a row is full.
        layoutManager.setFlexDirection(FlexDirection.ROW);
        // reset this layout setting to 0 and relayout if it changed
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        // get reference to RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // set LayoutManager on RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        //allow scrollbar
        recyclerView.setVerticalScrollBarEnabled(true);
        // Set CustomAdapter as the adapter for RecyclerView.
        adapter = new LanguageAdapter(context, prefs, allLanguages, selectedLanguages);
        ((LanguageAdapter) adapter).listener = new LanguageClickHandler(this);
        // The listener is assigned before the adapter is attached, so the adapter has it by its
        // first bind.
        recyclerView.setAdapter(adapter);
    }


    /** The adapter's row listener; it reaches this screen through feedLanguage. */
    public static class LanguageClickHandler implements LanguageAdapter.OnLanguageClickListener {
        public final FeedLanguage feedLanguage;
        public LanguageClickHandler(FeedLanguage feedLanguage) { this.feedLanguage = feedLanguage; }
    }

    @Override
    public void onBackPressed() {
        // Drops a press that comes less than 1000 ms after the last accepted one. Example: presses
        // at 5000 ms and 5400 ms are 400 ms apart, so the second is ignored. The first press
        // passes because lastBackTime starts at 0.
        if (SystemClock.elapsedRealtime() - lastBackTime < 1000){
            return;
        } else
            lastBackTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty while
        // up-navigation still works.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The same one-second guard as onBackPressed, using the shared lastBackTime.
            if (SystemClock.elapsedRealtime() - lastBackTime < 1000){
                return true;
            } else
                lastBackTime = SystemClock.elapsedRealtime();
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
