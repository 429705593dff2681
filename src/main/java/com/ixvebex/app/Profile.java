/*
 * Shows the search criteria screen as a vertical RecyclerView driven by SearchFilterAdapter, with
 * its data read from the app's private SharedPreferences. onCreate sets up prefs, Gson and
 * matchService, then fills searchProfile through loadSearchProfile. It hands that same ChatItem,
 * the analytics map and section to the adapter, and later reloads overwrite the ChatItem's fields
 * in place rather than replacing it. Each onStart after the first reloads the profile and
 * refreshes the list. The info menu item lays a card filled from searchProfile over the screen,
 * and onStop may call matchService.uploadUserProfile depending on section, the stored "reloadInt"
 * and reloadCount.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BigViewDialog;
import app.ui.ChatItem;
import app.ui.MainScreen;
import app.ui.SearchFilterAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class Profile extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    public Context context;
    public Gson gson;
    public SharedPreferences prefs;

    /**
     * Created in onCreate before loadSearchProfile runs, which needs it for the option labels, the
     * keys and joining the texts.
     */
    public MainScreen matchService;
    /**
     * The one instance given to the adapter and to the info card; loadSearchProfile only assigns
     * its fields, so both keep seeing the current values.
     */
    public ChatItem searchProfile = new ChatItem();
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * 0 until the first onStart sets it to 2, and from then on every onStart reloads. The onStart
     * that follows onCreate therefore does not load the profile a second time.
     */
    public int resumeCount = 0;
    /**
     * Handed to the adapter; its "visibleBigView" entry is "0" from onCreate and becomes "2" once
     * the info card opens.
     */
    public HashMap<String, String> analytics = new HashMap<>();
    /**
     * Elapsed-realtime of the last accepted home or back press. Both handlers share it, so a home
     * tap also blocks a back press for the next 1000 ms.
     */
    public long lastClickTime = 0;
    // 2 while the info card is shown
    public int infoState = 0;
    /**
     * onStop uploads only while this is 0; onStart sets it back to 0 after each reload.
     */
    public int reloadCount = 0;
    /**
     * "0" unless the "onlyOneSection" extra replaces it; only "0" gets the info menu and only "2"
     * lets onStop upload.
     */
    public String section = "0";

    /** Row taps of SearchFilterAdapter, which opens Settings or CriteriaSelect for this screen. */
    public static class RowClickHandler implements SearchFilterAdapter.RowClickListener {
        /**
         * Activity that created the handler, kept so row taps can act on this screen.
         */
        public final Profile owner;

        public RowClickHandler(Profile owner) {
            this.owner = owner;
        }
    }

    // Fill the search profile from the stored preferences
    public final void loadSearchProfile() {
        // A missing name becomes the empty string.
        searchProfile.name = prefs.getString("name", "");

        // Age from the birthday, at most 99
        Date birthday = new Date(prefs.getLong("birthday", 0L));
        // A missing birthday reads as 0L, the epoch, so the age then counts from around 1970.
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtract one when this year's birthday is still ahead; Calendar months are 0-based on
        // both sides. Example: born 15 Aug 2000, today 10 Mar 2024 gives 24, then month 2 < 7, so
        // 23.
        if (Calendar.getInstance().get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (Calendar.getInstance().get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        searchProfile.age = String.valueOf(Math.min(age, 99));

        // Only the codes "m" and "w" map to lowercased resource labels; any other value, including
        // a missing key, shows "?".
        String gender = prefs.getString("gender", "?");
        String genderText;
        if (gender.equals("m")) {
            genderText = getString(R.string.MAENNLICH_).toLowerCase();
        } else if (gender.equals("w")) {
            genderText = getString(R.string.WEIBLICH_).toLowerCase();
        } else {
            genderText = "?";
        }
        // The raw code is kept next to its display text.
        searchProfile.gender = prefs.getString("gender", "?");
        searchProfile.genderText = genderText;

        // Only "mi" selects "< 3"; the default "km" and every other value give "< 4".
        if (prefs.getString("distanceKey", "km").equals("mi")) {
            searchProfile.distanceLabel = "< 3";
        } else {
            searchProfile.distanceLabel = "< 4";
        }

        // One TypeToken serves all five lists, so Gson builds an ArrayList<String> from each
        // stored JSON string.
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();

        ArrayList<String> languages = gson.fromJson(prefs.getString("languageArr", ""), listType);
        // Gson returns null for an empty string, so a missing key ends as an empty selection
        // rather than a null list passed to joinCommonItems. The four blocks below repeat this
        // step.
        if (languages == null) {
            languages = new ArrayList<>();
        }
        // Each of the five calls passes the resource labels, the keys of the same category and the
        // stored selection, all with the argument 0.
        searchProfile.commonLanguagesText = matchService.joinCommonItems(matchService.getLanguageOptions(getResources()),
                matchService.getLanguageKeys(), languages, 0, context);

        ArrayList<String> lookingFor = gson.fromJson(prefs.getString("lookingForArr", ""), listType);
        if (lookingFor == null) {
            lookingFor = new ArrayList<>();
        }
        searchProfile.commonLookingForText = matchService.joinCommonItems(matchService.getLookingForOptions(getResources()),
                matchService.getLookingForKeys(), lookingFor, 0, context);

        ArrayList<String> interests = gson.fromJson(prefs.getString("interestArr", ""), listType);
        if (interests == null) {
            interests = new ArrayList<>();
        }
        searchProfile.commonInterestsText = matchService.joinCommonItems(matchService.getInterestOptions(getResources()),
                matchService.getInterestKeys(), interests, 0, context);

        ArrayList<String> characters = gson.fromJson(prefs.getString("characterArr", ""), listType);
        if (characters == null) {
            characters = new ArrayList<>();
        }
        searchProfile.commonCharactersText = matchService.joinCommonItems(matchService.getTraitOptions(getResources()),
                matchService.getTraitKeys(), characters, 0, context);

        ArrayList<String> searchLanguages = gson.fromJson(prefs.getString("searchLanguageArr", ""), listType);
        if (searchLanguages == null) {
            searchLanguages = new ArrayList<>();
        }
        // Reuses the language labels and keys of commonLanguagesText, but with the separate
        // "searchLanguageArr" selection.
        searchProfile.searchLanguages = matchService.joinCommonItems(matchService.getLanguageOptions(getResources()),
                matchService.getLanguageKeys(), searchLanguages, 0, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // Same file name as ReceiveButtonClick and ReplayUsers use, so values such as "reloadInt"
        // are shared between these screens.
        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        gson = new Gson();
        context = this;
        // prefs, gson and matchService must all exist before loadSearchProfile below, which reads
        // each of them.
        matchService = new MainScreen();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarProfile);
        toolbar.setTitle(getString(R.string.SUCHKRITERIEN_));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if setSupportActionBar left no action bar, instead of
        // failing later at the setters.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar2 = getSupportActionBar();
        Objects.requireNonNull(actionBar2);
        actionBar2.setDisplayShowHomeEnabled(true);

        // Runs before the adapter is built, so the adapter receives an already filled
        // searchProfile.
        loadSearchProfile();
        String[] names;
        // With the extra, names holds 5 entries; without it, names holds 12, and the first five
        // are the same in both.
        if (getIntent().getStringExtra("onlyOneSection") != null) {
            section = getIntent().getStringExtra("onlyOneSection");
            getSupportActionBar().setTitle(R.string.SUCHKRITERIEN_);
            names = new String[]{getString(R.string.SUCHKRITERIEN_).toUpperCase(), "", "", getString(R.string.SPRACHEN_), ""};
        } else {
            getSupportActionBar().setTitle(R.string.SUCHKRITERIEN_);
            names = new String[]{getString(R.string.SUCHKRITERIEN_).toUpperCase(), "", "", getString(R.string.SPRACHEN_), "",
                    getString(R.string.PROFIL_).toUpperCase(), getString(R.string.PROFIL_), getString(R.string.ICH_SPRECHE),
                    getString(R.string.ICH_SUCHE), getString(R.string.MEINE_INTERESSEN), getString(R.string.ICH_BIN), ""};
        }

        analytics.put("visibleBigView", "0");
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        adapter = new SearchFilterAdapter(context, prefs, names, searchProfile, analytics, section);
        ((SearchFilterAdapter) adapter).rowListener = new RowClickHandler(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Ignore quick double click
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            finish();
            // Called right after finish so the slide-back animation replaces the default exit
            // transition.
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }

        // infoState keeps a second card from being inflated while one is already on screen.
        if (item.getItemId() == R.id.action_info && infoState != 2) {
            // Open info view
            infoState = 2;
            analytics.put("visibleBigView", "2");
            FrameLayout root = (FrameLayout) findViewById(android.R.id.content);
            // Inflating with the content FrameLayout as root attaches the card layout on top of
            // the list.
            View.inflate(context, R.layout.card_and_background, root);

            // Looked up from the activity after inflation, so it finds the card just added.
            final LinearLayout cardAndBigview = (LinearLayout) findViewById(R.id.viewMain);

            TextView name = (TextView) cardAndBigview.findViewById(R.id.name);
            TextView infos = (TextView) cardAndBigview.findViewById(R.id.infos);
            // The four lines share the textLine and imgLine ids, so each lookup goes through its
            // own line container first to reach the right child.
            TextView line1 = (TextView) cardAndBigview.findViewById(R.id.line1).findViewById(R.id.textLine);
            TextView line2 = (TextView) cardAndBigview.findViewById(R.id.line2).findViewById(R.id.textLine);
            TextView line3 = (TextView) cardAndBigview.findViewById(R.id.line3).findViewById(R.id.textLine);
            TextView line4 = (TextView) cardAndBigview.findViewById(R.id.line4).findViewById(R.id.textLine);

            ImageView img1 = (ImageView) cardAndBigview.findViewById(R.id.line1).findViewById(R.id.imgLine);
            ImageView img2 = (ImageView) cardAndBigview.findViewById(R.id.line2).findViewById(R.id.imgLine);
            ImageView img3 = (ImageView) cardAndBigview.findViewById(R.id.line3).findViewById(R.id.imgLine);
            ImageView img4 = (ImageView) cardAndBigview.findViewById(R.id.line4).findViewById(R.id.imgLine);
            img1.setImageDrawable(context.getDrawable(R.drawable.ic_line_languages));
            img2.setImageDrawable(context.getDrawable(R.drawable.ic_line_looking_for));
            img3.setImageDrawable(context.getDrawable(R.drawable.ic_line_interests));
            img4.setImageDrawable(context.getDrawable(R.drawable.ic_line_character));

            ConstraintLayout lineButtons = (ConstraintLayout) cardAndBigview.findViewById(R.id.lineButtons);
            lineButtons.setVisibility(View.GONE);

            // Fill the card texts from the search profile
            matchService.bindProfileText(name, infos, line1, line2, line3, line4, searchProfile, context);

            // Touches on the card go to a BigViewDialog built from this activity.
            cardAndBigview.setOnTouchListener(new BigViewDialog(this, this));
        }

        // Every item other than home, the info item included, ends here with super's result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. The first call only sets resumeCount; each later
        // return to this screen resets reloadCount, reloads the profile and redraws the rows from
        // the changed searchProfile.
        if (resumeCount == 2) {
            reloadCount = 0;
            loadSearchProfile();
            adapter.notifyDataSetChanged();
        } else {
            resumeCount = 2;
        }
    }

    @Override
    public void onBackPressed() {
        // Ignore quick double click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the full list ("0") offers the info item; a single-section screen gets no items.
        if (section.equals("0")) {
            getMenuInflater().inflate(R.menu.menu_info, menu);
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // All three checks must pass: section "2", a stored "reloadInt" of "2" (ReplayUsers writes
        // it after a reset) and reloadCount at 0.
        if (section.equals("2")) {
            if (prefs.getString("reloadInt", "0").equals("2")) {
                if (reloadCount == 0) {
                    matchService.uploadUserProfile(context);
                }
            }
        }
    }

}
