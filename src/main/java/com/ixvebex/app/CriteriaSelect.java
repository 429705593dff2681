/*
 * Lets the user pick criteria keys from one list and stores the picks as a Gson JSON string array
 * in SharedPreferences. The list is chosen by the double extra currentVCDouble. onCreate maps that
 * value to a preferences key, option lists, title and limit, loads earlier picks, builds sorted
 * ChatItem rows and wires the adapter, whose taps toggle keys in the shared selectedItems list.
 * The introInt extra sets the mode: 2 is standalone editing, which finishes back to the caller and
 * uploads the profile, while other values chain screens 3, 4, 5 and 6 and then open StartIntro3.
 * Next, back and the toolbar up button all persist through saveSelection or persistSelection.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.MainScreen;
import app.ui.ChatItem;
import app.ui.CriteriaAdapter;
import app.ui.CriteriaSelectDismissListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class CriteriaSelect extends AppCompatActivity {
    public RecyclerView.Adapter adapter;
    /**
     * Rows shown by the adapter, one per key, sorted by display name after being built in
     * onCreate.
     */
    public ArrayList<ChatItem> criteriaItems = new ArrayList<>();
    /**
     * Chosen item codes, filled from preferences in onCreate, toggled by the row click listener
     * and written back as JSON under prefKey.
     */
    public ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Parallel to itemKeys: displayNames.get(i) is the label for itemKeys.get(i).
     */
    public ArrayList<String> displayNames = new ArrayList<>();
    public ArrayList<String> itemKeys = new ArrayList<>();
    public RecyclerView recyclerView;
    public SharedPreferences prefs;
    public MainScreen helper;
    public Context context;
    public Button nextButton;
    /**
     * Screen selector from the intent: 3 and 10 use the language lists, 4 the looking-for lists, 5
     * the interest lists and 6 the trait lists; it is a double but is only compared with whole
     * numbers.
     */
    public double currentVc;
    public TextView subtitleLabel;
    public Gson gson;
    /**
     * Time of the last accepted back or up press, used for a one-second debounce.
     */
    public long lastClickTime = 0;
    /**
     * Preferences key the selection is stored under; it stays empty if currentVc matches no
     * branch.
     */
    public String prefKey = "";
    public ProgressBar progressBar;
    /**
     * Most keys a tap may add: 6 unless currentVc is 4, which sets 3, and not applied at all for
     * currentVc 10.
     */
    public int maxCriteria = 6;
    /**
     * 2 means standalone editing; any other value means the intro flow.
     */
    public int introStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.criteria_select);

        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        gson = new Gson();
        context = CriteriaSelect.this;
        helper = new MainScreen();

        // Gson needs the full generic type to read the stored JSON back as an ArrayList<String>.
        Type type3 = new TypeToken<ArrayList<String>>() {}.getType();

        currentVc = getIntent().getDoubleExtra("currentVCDouble",0);
        introStep = getIntent().getIntExtra("introInt",0);

        subtitleLabel = (TextView) findViewById(R.id.subtitleLabel);
        nextButton = (Button) findViewById(R.id.weiterButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        if (introStep == 2) {
            nextButton.setText(getString(R.string.FERTIG_));
        }

        String title ="";

        if (currentVc == 3 || currentVc == 10) {
            displayNames = helper.getLanguageOptions(getResources());
            itemKeys = helper.getLanguageKeys();
            // Only 3 or 10 reach this branch, so this is the search-language case.
            if (currentVc != 3) {
                prefKey = "searchLanguageArr";
                title = getString(R.string.WELCHE_SPRACHEN);

                // Set here because the limit subtitle further down is skipped for currentVc 10.
                subtitleLabel.setText(R.string.WELCHE_SPRACHEN_TEXT);

                if (!prefs.getString(prefKey, "").equals("")) {
                    selectedItems = gson.fromJson(prefs.getString(prefKey, ""), type3 );
                }
            }
            else {
                prefKey = "languageArr";
                title = getString(R.string.ICH_SPRECHE);
                // With nothing stored yet, the spoken-language screen starts from the helper's
                // default languages instead of an empty list.
                if (prefs.getString(prefKey, "").equals("")) {
                    selectedItems = helper.getDefaultLanguages(CriteriaSelect.this, prefs );
                }
                else {
                    selectedItems = gson.fromJson(prefs.getString(prefKey, ""), type3 );
                }
                progressBar.bringToFront();
            }
        }
        else if (currentVc == 4) {
            prefKey = "lookingForArr";
            maxCriteria = 3;
            displayNames = helper.getLookingForOptions(getResources());
            itemKeys = helper.getLookingForKeys();
            title = getString(R.string.ICH_SUCHE_AUF_TWIQ);
            if (!prefs.getString(prefKey, "").equals("")) {
                selectedItems = gson.fromJson(prefs.getString(prefKey, ""), type3 );
            }
            progressBar.bringToFront();
        }
        else if (currentVc == 5) {
            prefKey = "interestArr";
            displayNames = helper.getInterestOptions(getResources());
            itemKeys = helper.getInterestKeys();
            title = getString(R.string.MEINE_INTERESSEN);
            if (!prefs.getString(prefKey, "").equals("")) {
                selectedItems = gson.fromJson(prefs.getString(prefKey, ""), type3 );
            }
            progressBar.bringToFront();
        }
        else if (currentVc == 6) {
            prefKey = "characterArr";
            displayNames = helper.getTraitOptions(getResources());
            itemKeys = helper.getTraitKeys();

            title = getString(R.string.ICH_BIN);
            if (!prefs.getString(prefKey, "").equals("")) {
                selectedItems = gson.fromJson(prefs.getString(prefKey, ""), type3 );
            }
            progressBar.bringToFront();
        }

        // Scales the step into the bar: currentVc 3 gives (int)(3/7.0*94+6) = (int)46.29 = 46, and
        // 6 gives (int)86.57 = 86.
        progressBar.setProgress((int) (currentVc/7.0*94+6));

        // Deserializing the stored JSON text null, or a null from the helper, leaves null here;
        // the later size and contains calls need a list.
        if (selectedItems == null)
            selectedItems = new ArrayList<>();

        // Formats the limit into the subtitle, for example 3 for currentVc 4.
        if (currentVc != 10) {
            subtitleLabel.setText(getString(R.string.WAEHLE_MAX_KRITERIEN,
                    maxCriteria));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Standalone mode gets a toolbar with an up arrow, handled in onOptionsItemSelected; the
        // intro hides the toolbar and shows the progress bar and a title label instead.
        if (introStep == 2) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);

            TextView titleLabel = (TextView) findViewById(R.id.titleLabel);
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(title);
            // White status bar plus the light-status-bar flag, so the system icons are drawn dark
            // and stay visible.
            getWindow().setStatusBarColor(context.getColor(R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        criteriaItems = new ArrayList<>();
        // Pairs labels and keys by index, so displayNames must be at least as long as itemKeys; an
        // unknown currentVc leaves both empty and the list blank.
        for(int ii = 0; ii<itemKeys.size();ii++) {
            ChatItem item2 = new ChatItem();
            item2.name = displayNames.get(ii);
            item2.code = itemKeys.get(ii);

            criteriaItems.add(item2);
        }

        // Sorting the finished rows keeps each name with its code, and adapter positions refer to
        // this sorted order. For example, "Übersee" compares as "ubersee" and lands between "tanz"
        // and "wandern" rather than after "z".
        Collections.sort(criteriaItems, new Comparator<ChatItem>(){
            public int compare(ChatItem obj1, ChatItem obj2) {
                // sort by name, treating umlauts like their base vowels
                String name1 = obj1.name.toLowerCase();
                String name2 = obj2.name.toLowerCase();

                name1 = name1.replace("ä", "a");
                name1 = name1.replace("ö", "o");
                name1 = name1.replace("ü", "u");

                name2 = name2.replace("ä", "a");
                name2 = name2.replace("ö", "o");
                name2 = name2.replace("ü", "u");

                return name1.compareTo(name2);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Search languages are saved even when empty because that screen has no minimum;
                // persistSelection below then writes the same key again through prefKey.
                if (currentVc == 10) {
                    prefs.edit().putString("searchLanguageArr", gson.toJson(selectedItems)).apply();
                }
                else if (selectedItems.size() == 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(getString(R.string.NICHTS_GEWAEHLT));
                    alertDialog.setMessage(getString(R.string.NICHTS_GEWAEHLT_TEXT));
                    alertDialog.setButton(-1, "OK",
                            new CriteriaSelectDismissListener(CriteriaSelect.this));
                    alertDialog.show();
                    return;
                }

                // Stores before navigating, so the caller or the next screen reads the new value.
                persistSelection();

                // Standalone edits just close, since persistSelection has already uploaded the
                // profile.
                if (introStep == 2) {
                    finish();
                    overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
                }
                else if (currentVc < 6) {
                    // we go to the next CriteriaSelect with the next +1 VC.
                    Intent intent = new Intent(context, CriteriaSelect.class);
                    // 3 becomes 4, 4 becomes 5 and 5 becomes 6; the next screen always starts in
                    // intro mode.
                    intent.putExtra("currentVCDouble", currentVc+1);
                    intent.putExtra("introInt", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
                }
                else {
                    // we are done here. let's move along.
                    if (!prefs.getString("introDone","0").equals("2")) {
                        // Set only when introDone was not already "2", so the analytics event
                        // below is logged once.
                        prefs.edit().putString("introDone","2").apply();

                        // log the completed intro
                        Bundle params2bundle = new Bundle();
                        params2bundle.putString("tutorial_complete", "Android");
                        params2bundle.putString("sign_up", prefs.getString("gender","?"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        mFirebaseAnalytics.logEvent("introDoneAndroid", params2bundle);
                    }

                    // Runs every time the last screen finishes, whether or not introDone was
                    // already 2.
                    helper.uploadUserProfile(context);

                    // Any step of 6 or more outside standalone mode ends here and passes
                    // currentVc+1 on.
                    Intent intent=new Intent(CriteriaSelect.this, StartIntro3.class);
                    intent.putExtra("currentVCDouble", currentVc+1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);
                }
            }
        });

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setFlexWrap(FlexWrap.WRAP);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        // The adapter gets criteriaItems and selectedItems, and the listener below toggles keys in
        // selectedItems by sorted position.
        adapter = new CriteriaAdapter(context,
                criteriaItems, selectedItems);
        ((CriteriaAdapter) adapter).itemClickListener =
                new CriteriaAdapter.CriteriaItemClickListener() {
                    @Override
                    public void onCriteriaItemClick(int position) {
                        // Toggles the tapped key in selectedItems (the list the adapter reads);
                        // a new choice is only added below the limit, search languages have none.
                        if (position < 0) {
                            return;
                        }
                        // Example with limit 3 and keys a, b and c chosen: tapping b removes it,
                        // and tapping a fourth key d adds nothing, though the row is still
                        // refreshed.
                        String key = criteriaItems.get(position).code;
                        if (selectedItems.contains(key)) {
                            selectedItems.remove(key);
                        } else if (currentVc == 10 || selectedItems.size() < maxCriteria) {
                            selectedItems.add(key);
                        }
                        // Refreshes only the tapped row so it redraws its selected state.
                        adapter.notifyItemChanged(position);
                    }
                };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Used by back and up: search languages are always written, other screens only when at least
     * one key is chosen, so leaving with nothing selected keeps the earlier stored value.
     */
    public final void saveSelection() {
        if (currentVc == 10) {
            prefs.edit().putString("searchLanguageArr", gson.toJson(selectedItems)).apply();
        }
        // persist the data via SharedPreference
        else if (selectedItems.size() > 0) {
            persistSelection();
        }
    }

    /**
     * Also uploads the profile in standalone mode, because that mode finishes without reaching the
     * intro's final upload.
     */
    public final void persistSelection() {
        prefs.edit().putString(prefKey, gson.toJson(selectedItems)).apply();

        // Copies the spoken-language selection (currentVc 3) to searchLanguageArr, and never in
        // standalone mode.
        if (currentVc == 3 && introStep != 2) {
            prefs.edit().putString("searchLanguageArr", gson.toJson(selectedItems)).apply();
        }

        if (introStep == 2) {
            helper.uploadUserProfile(context);
        }
    }

    @Override
    public void onBackPressed() {
        // Ignores a second press within 1000 ms of the last accepted one, so a double tap does not
        // save and finish twice.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        saveSelection();
        finish();
        overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Same one-second debounce as onBackPressed, followed by the same save and close.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return true;
            lastClickTime = SystemClock.elapsedRealtime();

            saveSelection();
            finish();
            overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
