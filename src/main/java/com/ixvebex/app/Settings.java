/*
 * Lets the user edit their own profile name, gender and birthday in a vertical RecyclerView list,
 * and preview the profile as a card. onCreate copies the stored values into pendingValues and
 * birthdayCalendar, builds the ChatItem preview with loadProfile, and hands all of them to
 * ProfileSettingsAdapter. The adapter's two callbacks switch the toolbar to the save menu once an
 * edit differs from SharedPreferences, and open CriteriaSelect for the criteria rows. Leaving goes
 * through confirmExit or validateAndSave, which compare the pending values with prefs, ask for
 * confirmation of gender or birthday changes, and end in commitChanges. A gender or birthday edit
 * is refused while its stored change timestamp is less than 48 hours older than MainScreen's
 * newest timestamp.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import app.ui.MainScreen;
import app.ui.ChatItem;
import app.ui.ProfileSettingsAdapter;
import app.ui.SettingsClickListener;
import app.ui.SettingsTask;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class Settings extends AppCompatActivity {

    /**
     * Holds this activity so that dialogs and intents built inside anonymous listeners, where
     * `this` is the listener, still get the activity as their Context.
     */
    public Context context;
    public SharedPreferences prefs;
    public Gson gson;
    /**
     * Supplies the reference time for the 48-hour change lock, the option lists used by
     * loadProfile, the card binding for the info overlay and the profile upload.
     */
    public MainScreen profileManager;
    /**
     * Pending edits under "name", "gender" ("m", "w" or "?") and "visibleBigView" ("0" or "2");
     * the map is passed to the adapter and compared here with prefs to tell whether anything
     * changed.
     */
    public HashMap<String, String> pendingValues = new HashMap<>();

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    /**
     * Pending birthday; its millis are compared with prefs "birthday" the same way the map entries
     * are.
     */
    public Calendar birthdayCalendar;

    public static final int NONE = 0;
    static final int PROFILE = 2;
    /**
     * NONE inflates menu_info and PROFILE inflates menu_settings, which holds the save action;
     * onSettingChanged is what sets PROFILE.
     */
    public int menuMode = NONE;

    /**
     * Set to 2 while a "cannot change" notice is showing and back to NONE when it is closed by OK,
     * back or a tap outside, so repeated taps do not stack notices.
     */
    public int changeDialogState = 0;
    /**
     * One 1000 ms debounce stamp for back, toolbar home, the info action and criteria row taps, so
     * a tap on any of them blocks the others for a second.
     */
    public long lastClickTime = 0;

    /**
     * 2 while the profile card overlay sits in the content view, NONE after hideBigView; mirrored
     * as a string in pendingValues under "visibleBigView".
     */
    public int bigViewState = 0;
    /**
     * Preview data filled by loadProfile and drawn on the card by bindProfileCard.
     */
    public ChatItem profile = new ChatItem();

    /**
     * Tells the first onStart after onCreate apart from later ones.
     */
    public int resumeState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Required when extending AppCompatActivity
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        // Same preferences file as SettingsSeg, so a distance unit chosen there changes the
        // distance label built in loadProfile.
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        gson = new Gson();
        context = this;
        profileManager = new MainScreen();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.PROFIL_));
        setSupportActionBar(toolbar);

        //Aktion Bar auslesen:
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        //Zurück Button hinzufügen:
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(actionBar).setDisplayShowHomeEnabled(true);

        // Set before loadProfile and before the adapter is built, so the card starts marked as
        // hidden.
        pendingValues.put("visibleBigView", "0");
        loadProfile();

        // The pending values start equal to the stored ones, so no change is seen until the
        // adapter edits them; the "?" default matches commitChanges removing the gender key.
        pendingValues.put("name", prefs.getString("name", ""));
        pendingValues.put("gender", prefs.getString("gender", "?"));
        birthdayCalendar = Calendar.getInstance();
        // A missing birthday reads as 0 millis, the epoch, and the comparisons below use the same
        // default.
        birthdayCalendar.setTimeInMillis(prefs.getLong("birthday", 0));

        //Elemente definieren:
        String[] items = new String[15];
        items[0] = getString(R.string.NUTZERNAME_).toUpperCase();
        items[1] = getString(R.string.NUTZERNAME_);
        items[2] = getString(R.string.WAEHLE_GENAU_1);
        items[3] = getString(R.string.ALTER_).toUpperCase();
        items[4] = getString(R.string.ALTER_);
        items[5] = "";
        items[6] = getString(R.string.NIEMAND_SIEHT_GEBURTSDATUM);
        items[7] = getString(R.string.GESCHLECHT_).toUpperCase();
        items[8] = "";
        items[9] = "";
        items[10] = getString(R.string.ICH_SPRECHE);
        items[11] = getString(R.string.ICH_SUCHE);
        items[12] = getString(R.string.MEINE_INTERESSEN);
        items[13] = getString(R.string.ICH_BIN);
        items[14] = "";

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        adapter = new ProfileSettingsAdapter(context, items, prefs, pendingValues, birthdayCalendar, profileManager,
                profile, new SettingsListener() {
            @Override
            public void onSettingChanged(int position) {

                // Position 2 is the birthday row; its edit is refused while the last birthday
                // change is still inside the 48-hour lock.
                if(position == 2){ //Alter

                    // The lock is 1000 * 60 * 60 * 48 = 172,800,000 ms, which fits in an int
                    // before being added to the long. With alterDate stored at T, edits stay
                    // blocked until the newest timestamp passes T + 172,800,000.
                    if((prefs.getLong("alterDate", 0) + (1000 * 60 * 60 * 48)) >
                            profileManager.getNewestTimestamp(context).getTime()){

                        // changeDialogState keeps repeated taps from stacking notices, and
                        // isFinishing avoids showing a dialog on an activity that is closing.
                        if(!isFinishing() && changeDialogState == NONE) {
                            changeDialogState = 2;
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.AENDERN_NICHT_MOEGLICH));
                            builder.setMessage(getString(R.string.ALTER_BEREITS_GEAENDERT));
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    changeDialogState = NONE;
                                }
                            });
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    changeDialogState = NONE;
                                }
                            });
                            builder.create().show();
                        }
                        // Returns before the menu check, so a refused edit does not switch the
                        // toolbar to the save menu.
                        return;
                    }

                }else if(position == 3){ //Geschlecht

                    // Position 3, the gender row, uses the same 48-hour lock keyed on
                    // "geschlechtDate".
                    if((prefs.getLong("geschlechtDate", 0) + (1000 * 60 * 60 * 48)) >
                            profileManager.getNewestTimestamp(context).getTime()){

                        if(!isFinishing() && changeDialogState == NONE){
                            changeDialogState = 2;
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.AENDERN_NICHT_MOEGLICH));
                            builder.setMessage(getString(R.string.GESCHLECHT_BEREITS_GEAENDERT));
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    changeDialogState = NONE;
                                }
                            });
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    changeDialogState = NONE;
                                }
                            });
                            builder.create().show();
                        }
                        return;
                    }
                }

                // Once any pending value differs from prefs, invalidateOptionsMenu makes
                // onCreateOptionsMenu run again with menuMode PROFILE; after that this check is
                // skipped, so further edits do not rebuild the menu.
                if(menuMode != PROFILE && (!pendingValues.get("name").equals(prefs.getString("name", ""))
                        || !pendingValues.get("gender").equals(prefs.getString("gender", "?"))
                        || birthdayCalendar.getTimeInMillis() != prefs.getLong("birthday", 0))){

                    menuMode = PROFILE;
                    invalidateOptionsMenu();
                }
            }
        });

        ((ProfileSettingsAdapter) adapter).listener =
                new SettingsActivityListener() {
            @Override
            public void onItemClicked(int position) {
                // Rows 10 to 13 open the criteria choice for languages, looking for, interests
                // and traits; ignored while the card is open or within 1000 ms of the last tap.
                if (position < 10 || position > 13 || bigViewState == 2
                        || SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // The stamp is set only when the tap is accepted, so ignored taps do not extend
                // the 1000 ms window.
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(context, CriteriaSelect.class);
                intent.putExtra("introInt", 2);
                // Rows 10, 11, 12 and 13 send 3.0, 4.0, 5.0 and 6.0 respectively.
                intent.putExtra("currentVCDouble", (double) (position - 7));
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        };

        recyclerView.setAdapter(adapter);

    }

    /**
     * The first call after onCreate only marks the state, because onCreate has already loaded the
     * profile. Later calls, for example on return from CriteriaSelect, reload the preview from
     * prefs and redraw every row so changed criteria appear.
     */
    @Override
    public void onStart(){
        super.onStart();

        if(resumeState != PROFILE){
            resumeState = PROFILE;

        }else{
            loadProfile();

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves only after checks. With no change it just closes; a blank name shows a notice and
     * stays. A gender or birthday change needs confirmation, and confirming stores the matching
     * lock timestamp before commitChanges. A name-only change is committed at once.
     */
    public final void validateAndSave(){
        //Falls Tastatur sichtbar ist tun wir es jetzt verstecken:
        View currentFocus = getCurrentFocus();
        // Focus is cleared and the soft keyboard hidden before any dialog appears or the activity
        // finishes.
        if (currentFocus != null){
            currentFocus.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // No differences from prefs, so there is nothing to save and the screen just closes with
        // the slide-back animation.
        if(pendingValues.get("name").equals(prefs.getString("name", ""))
                && pendingValues.get("gender").equals(prefs.getString("gender", "?"))
                && birthdayCalendar.getTimeInMillis() == prefs.getLong("birthday", 0)){

            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);

        }else{

            // A name of only spaces, such as "   ", trims to length 0; the title-only notice
            // appears and nothing is saved.
            if(pendingValues.get("name").trim().length() < 1){
                if(!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.WAEHLE_GENAU_1);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                }
                return;
            }

            // Gender or birthday changed: one of three confirmation dialogs follows. When only the
            // name changed, the final branch commits without asking.
            if(!pendingValues.get("gender").equals(prefs.getString("gender", "?"))
                    || birthdayCalendar.getTimeInMillis() != prefs.getLong("birthday", 0)){

                // "m" picks MAENNLICH_, "w" picks WEIBLICH_ and any other code picks KEINE_ANGABE;
                // the text is uppercased for the warning message.
                String geschlechtUpper =
                        getString(pendingValues.get("gender").equals("m") ? R.string.MAENNLICH_
                                : pendingValues.get("gender").equals("w") ? R.string.WEIBLICH_
                                : R.string.KEINE_ANGABE).toUpperCase();
                // The new birthday in the default locale's long date style, uppercased.
                String alterUpper =
                        DateFormat.getDateInstance(java.text.DateFormat.LONG)
                                .format(birthdayCalendar.getTime()).toUpperCase();

                // Both changed: a single dialog names both, and saving stamps both lock dates.
                if(!pendingValues.get("gender").equals(prefs.getString("gender", "?"))
                        && birthdayCalendar.getTimeInMillis() != prefs.getLong("birthday", 0)){

                    if(!isFinishing()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.ACHTUNG_));
                        alertDialog.setMessage(getString(R.string.AENDERN_GESCHLECHT_ALTER,
                                        geschlechtUpper, alterUpper));

                        alertDialog.setPositiveButton(getString(R.string.SPEICHERN_),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The lock stamps use the device clock and are written
                                        // before commitChanges; cancelling writes nothing and
                                        // leaves the screen open.
                                        prefs.edit().putLong("geschlechtDate",
                                                Calendar.getInstance().getTimeInMillis()).apply();
                                        prefs.edit().putLong("alterDate",
                                                Calendar.getInstance().getTimeInMillis()).apply();
                                        commitChanges();
                                    }
                                });

                        alertDialog.setNegativeButton(getString(R.string.ABBRECHEN_), null);
                        alertDialog.create().show();
                    }
                    return;
                }else if(!pendingValues.get("gender").equals(prefs.getString("gender", "?"))){
                    if(!isFinishing()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.ACHTUNG_));
                        alertDialog.setMessage(getString(R.string.AENDERN_GESCHLECHT, geschlechtUpper));

                        alertDialog.setPositiveButton(getString(R.string.SPEICHERN_),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        prefs.edit().putLong("geschlechtDate",
                                                Calendar.getInstance().getTimeInMillis()).apply();
                                        commitChanges();
                                    }
                                });

                        alertDialog.setNegativeButton(getString(R.string.ABBRECHEN_), null);
                        alertDialog.create().show();
                    }
                    return;
                }else{
                    if(!isFinishing()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(getString(R.string.ACHTUNG_));
                        alertDialog.setMessage(getString(R.string.AENDERN_ALTER, alterUpper));

                        alertDialog.setPositiveButton(getString(R.string.SPEICHERN_),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        prefs.edit().putLong("alterDate",
                                                Calendar.getInstance().getTimeInMillis()).apply();
                                        commitChanges();
                                    }
                                });

                        alertDialog.setNegativeButton(getString(R.string.ABBRECHEN_), null);
                        alertDialog.create().show();
                    }
                    return;
                }
            }else{
                commitChanges();
                return;
            }
        }
    }


    /**
     * Writes name, gender and birthday to prefs, each through its own apply, then uploads the
     * profile and closes. Gender "?" removes the key rather than storing it, so a later read with
     * the "?" default gives the same value.
     */
    public final void commitChanges(){
        prefs.edit().putString("name", pendingValues.get("name")).apply();
        if(pendingValues.get("gender").equals("?")){
            prefs.edit().remove("gender").apply();
        }else{
            prefs.edit().putString("gender", pendingValues.get("gender")).apply();
        }
        prefs.edit().putLong("birthday", birthdayCalendar.getTimeInMillis()).apply();

        profileManager.uploadUserProfile(context);

        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    /**
     * Leaves at once when nothing differs from prefs; otherwise offers save, discard or cancel.
     * Discard finishes without writing, and cancel only closes the dialog.
     */
    public final void confirmExit(){
        //Falls Tastatur sichtbar ist tun wir es jetzt verstecken:
        View currentFocus = getCurrentFocus();
        if (currentFocus != null){
            currentFocus.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        if(pendingValues.get("name").equals(prefs.getString("name", ""))
                && pendingValues.get("gender").equals(prefs.getString("gender", "?"))
                && birthdayCalendar.getTimeInMillis() == prefs.getLong("birthday", 0)){

            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.UNGESPEICHERTE_AENDERUNGEN);
            builder.setMessage(R.string.MOECHTEST_SPEICHERN);

            // Save runs the full validateAndSave, so the blank-name check and the gender or
            // birthday confirmations still apply.
            builder.setPositiveButton(R.string.SPEICHERN_, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   validateAndSave();
                }
            });
            builder.setNegativeButton(R.string.NICHT_SPEICHERN, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
                }
            });
            builder.setNeutralButton(R.string.ABBRECHEN_, null);
            builder.create().show();
        }
    }

    /**
     * Back presses within 1000 ms of the last accepted tap are ignored; otherwise back goes
     * through confirmExit instead of closing directly.
     */
    @Override
    public void onBackPressed(){

        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        confirmExit();
    }

    /** Edits reported by the rows: 1 name, 2 birthday, 3 gender. */
    public interface SettingsListener extends ProfileSettingsAdapter.ProfileAdapterCallback {
        void onSettingChanged(int position);
    }

    /** Taps on the criteria rows (10 to 13). */
    public interface SettingsActivityListener extends ProfileSettingsAdapter.ProfileItemListener {
        void onItemClicked(int position);
    }

    /**
     * Removes the card overlay added by the info action. View.inflate with a root appends the card
     * as the last child of android.R.id.content, so removing the last child removes it as long as
     * nothing was added after it.
     */
    public static void hideBigView(Settings settings){
        FrameLayout contentLayout = settings.findViewById(android.R.id.content);
        contentLayout.removeViewAt(contentLayout.getChildCount()-1);
        settings.bigViewState = NONE;
        settings.pendingValues.put("visibleBigView", "0");
    }

    /**
     * Picks the menu from menuMode; it runs again after invalidateOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(menuMode == PROFILE){
            getMenuInflater().inflate(R.menu.menu_settings, menu);
        }else{
            getMenuInflater().inflate(R.menu.menu_info, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == android.R.id.home){

            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            confirmExit();
            return true;
        }else if(item.getItemId() == R.id.action_info){

            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Guards against adding a second card while one is already shown.
            if(bigViewState != 2) {
                bigViewState = 2;
                pendingValues.put("visibleBigView", "2");

                FrameLayout contentLayout = findViewById(android.R.id.content);
                // Attaches card_and_background on top of the activity content; hideBigView later
                // removes it.
                View.inflate(context, R.layout.card_and_background, contentLayout);
                LinearLayout viewMain = findViewById(R.id.viewMain);

                ConstraintLayout constraintButtons = viewMain.findViewById(R.id.lineButtons);
                // The card's button row is hidden, so only the cancel button is left to close it.
                constraintButtons.setVisibility(View.GONE);

                ImageButton cancelBtn = findViewById(R.id.cancelBtn);
                cancelBtn.setOnClickListener(new SettingsClickListener(this));

                profileManager.bindProfileCard(context, viewMain, profile);

                viewMain.setOnTouchListener(new SettingsTask(this, this));
            }
            return true;
        }else if(item.getItemId() == R.id.save){
            // The save action appears only in menu_settings, which is inflated once menuMode is
            // PROFILE.
            validateAndSave();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the ChatItem preview from prefs: name, age from the stored birthday, gender code and
     * text, distance label, the texts for the four criteria lists and the search languages, and a
     * version tag.
     */
    public final void loadProfile() {

        profile.name = prefs.getString("name", "");
        Date date = new Date(prefs.getLong("birthday", 0));
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(date);
        //Alter berechnen:
        int age = Calendar.getInstance().get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (Calendar.getInstance().get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                || (Calendar.getInstance().get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                && Calendar.getInstance().get(Calendar.DATE) < birthday.get(Calendar.DATE))) {
            age--;
        }
        //Alter darf maximal 99 sein
        age = Math.min(age, 99);

        profile.age = String.valueOf(age);

        //Geschlecht einlesen:
        String gender = prefs.getString("gender", "?");
        String geschlecht;
        if(gender.equals("m")){
            geschlecht = getString(R.string.MAENNLICH_).toLowerCase();
        }else if(gender.equals("w")){
            geschlecht = getString(R.string.WEIBLICH_).toLowerCase();
        }else{
            geschlecht = "?";
        }
        // gender keeps the raw code, while genderText holds the localized lowercase word, or "?"
        // for any other code.
        profile.gender = prefs.getString("gender", "?");
        profile.genderText = geschlecht;

        //Entfernung einstellen:
        if (prefs.getString("distanceKey", "km").equals("mi")) { //Meilen
            profile.distanceLabel = "< 3";
        } else {
            profile.distanceLabel = "< 4";
        }

        // The TypeToken carries the generic type Gson needs to build an ArrayList<String> from the
        // stored JSON arrays.
        Type listType = new com.google.gson.reflect.TypeToken<ArrayList<String>>() {}.getType();

        String myLanguageString = prefs.getString("languageArr", "");
        ArrayList<String> myLanguageKeys = (ArrayList<String>) gson.fromJson(myLanguageString, listType);
        // When the key is absent, the empty-string default parses to null, so the list falls back
        // to empty.
        if(myLanguageKeys == null){
            myLanguageKeys = new ArrayList<>();
        }
        // Each text is built from the option labels, their keys and the stored keys.
        profile.commonLanguagesText = profileManager.joinCommonItems(profileManager.getLanguageOptions(getResources()),
                profileManager.getLanguageKeys(), myLanguageKeys,
                0, context);

        String lookingForString = prefs.getString("lookingForArr", "");
        ArrayList<String> lookingForKeys = (ArrayList<String>) gson.fromJson(lookingForString, listType);
        if(lookingForKeys == null){
            lookingForKeys = new ArrayList<>();
        }
        profile.commonLookingForText = profileManager.joinCommonItems(profileManager.getLookingForOptions(getResources()),
                profileManager.getLookingForKeys(), lookingForKeys,
                0, context);

        String interestString = prefs.getString("interestArr", "");
        ArrayList<String> interestKeys = (ArrayList<String>) gson.fromJson(interestString, listType);
        if(interestKeys == null){
            interestKeys = new ArrayList<>();
        }
        profile.commonInterestsText = profileManager.joinCommonItems(profileManager.getInterestOptions(getResources()),
                profileManager.getInterestKeys(), interestKeys,
                0, context);

        String characterString = prefs.getString("characterArr", "");
        ArrayList<String> characterKeys = (ArrayList<String>) gson.fromJson(characterString, listType);
        if(characterKeys == null){
            characterKeys = new ArrayList<>();
        }
        profile.commonCharactersText = profileManager.joinCommonItems(profileManager.getTraitOptions(getResources()),
                profileManager.getTraitKeys(), characterKeys, 0,
                context);

        // The search languages reuse the same language labels and keys as the spoken-language
        // text.
        String languageString = prefs.getString("searchLanguageArr", "");
        ArrayList<String> languageKeys = (ArrayList<String>) gson.fromJson(languageString, listType);
        if(languageKeys == null){
            languageKeys = new ArrayList<>();
        }
        profile.searchLanguages = profileManager.joinCommonItems(profileManager.getLanguageOptions(getResources()),
                profileManager.getLanguageKeys(), languageKeys, 0,
                context);

        final String verifiedProfile = prefs.getString("verifiedProfile", "0");
        // A stored "4" sets version "ve"; any other value, including the "0" default, leaves it
        // empty.
        if(verifiedProfile.equals("4")){
            profile.version = "ve";
        }else{
            profile.version = "";
        }
    }
}
