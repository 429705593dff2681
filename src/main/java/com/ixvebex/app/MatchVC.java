/*
 * Runs a two-card swipe deck of profiles, backed by SharedPreferences and Firestore. Profiles
 * fetched by queryProfiles and runQuery are cached as JSON under "gameDic". refreshCandidates
 * turns that cache into a filtered, shuffled pool in candidates, and showCard moves the head of
 * that pool onto the first or second info view. The two views are stacked: activeSide names the
 * one on top, which alone reacts to drags and the buttons, and swipeCard, saveSwipe and removeCard
 * record the choice, fly the view out and refill it. When the pool drops below four a query batch
 * starts, moving from location tiles to a "c" filter to no place filter while too few profiles
 * result; most int state fields here use 2 for set and 0 for cleared, as do the string flags read
 * from the preferences.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.MainScreen;
import app.ui.ChatItem;
import app.ui.TileGrid;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchVC extends AppCompatActivity {
    /**
     * App-private preferences holding nearly every setting, cache and flag this screen reads or
     * writes; list and map values are stored as JSON strings encoded and decoded with gson.
     */
    public SharedPreferences prefs;
    public MainScreen matchHelper;
    public LinearLayout secondInfoView;
    /**
     * Pool of profiles ready to show, rebuilt and shuffled by refreshCandidates. showCard always
     * takes index 0 and removes it, so within one rebuild each pooled profile is shown at most
     * once.
     */
    public ArrayList<ChatItem> candidates = new ArrayList<>();
    /**
     * Profile id to field map, persisted as JSON under "gameDic". runQuery adds documents to it,
     * refreshCandidates drops expired entries, and a move of more than 50 km between loads clears
     * it.
     */
    public HashMap<String, HashMap<String, Object>> gameDic;
    /**
     * Same shape as gameDic, but filled only by phase-0 queries and saved under "resultsDic"; it
     * is also cleared after a move of more than 50 km.
     */
    public HashMap<String, HashMap<String, Object>> resultsDic = new HashMap<>();
    public Gson gson = new Gson();
    public TileGrid geoHelper = new TileGrid();
    public ImageButton rightButton;
    public ImageButton profileButton;
    public ImageButton heartButton;
    public ImageButton leftButton;
    public ImageButton cancelButton;
    /**
     * Five-second timer started after each finished batch; when it finishes it clears loadState so
     * showCard may start a new load.
     */
    public CountDownTimer refreshTimer;
    public LinearLayout topCoinsLayout;
    public LinearLayout firstInfoView;
    public Context context;
    public ConstraintLayout locationLayout;
    public ProgressBar progressBar;
    public Button activateButton;
    public Button allLanguagesButton;
    public Button coinsButton;
    public FirebaseAnalytics analytics;
    public TextView firstNameView; public TextView firstInfosView;
    public TextView firstLine1Text; public TextView firstLine2Text; public TextView firstLine3Text; public TextView firstLine4Text;
    public ImageView firstLine1Icon; public ImageView firstLine2Icon; public ImageView firstLine3Icon; public ImageView firstLine4Icon;
    public TextView secondNameView; public TextView secondInfosView;
    public TextView secondLine1Text; public TextView secondLine2Text; public TextView secondLine3Text; public TextView secondLine4Text;
    public ImageView secondLine1Icon; public ImageView secondLine2Icon; public ImageView secondLine3Icon; public ImageView secondLine4Icon;
    public LinearLayout lineButtonsLayout;
    public Button boostButton;
    /**
     * Elapsed-realtime in ms of the last accepted back or home action; repeats within 1000 ms of
     * it are ignored.
     */
    public long lastBackPress = 0;
    public TextView coinsLabel;
    public TextView noUsersText;
    public DisplayMetrics displayMetrics;
    /**
     * Answers received in the current query batch, reset to 0 when a batch starts and compared in
     * runQuery against the batch size.
     */
    public int responseCount = 0;
    /**
     * 2 while a query batch is in flight; queryProfiles starts nothing while it is set, and
     * runQuery clears it once the whole batch has answered.
     */
    public int queryState = 0;
    /**
     * 2 from the start of a load until refreshTimer finishes; while it is set, showCard does not
     * start a load on its own.
     */
    public int loadState = 0;
    /**
     * 0 until the first onStart, which only sets it to 2, so the reload logic in onStart runs from
     * the second start on.
     */
    public int resumeState;
    /**
     * Which search runs next: 0 location tiles, 2 all profiles filtered on "c", 4 all profiles
     * with no place filter. runQuery steps it up by 2 when too few profiles result and sets it
     * back to 0 when the search ends.
     */
    public int queryPhase = 0;
    /**
     * Values for the "q" filter, reloaded from matchHelper.buildAgeOptions at the start of each
     * load; applyFilters reads its first element, so the list must be non-empty before any query
     * is built.
     */
    public List<String> languages;

    /**
     * radius is overwritten from the "radius" preference (default 40) before each tile search and
     * passed to the TileGrid bounds and tile helpers.
     */
    public double latitude = 0; public double longitude = 0; public double radius = 40;
    /**
     * Flipped before each tile search, so consecutive searches order "l" in opposite directions;
     * combined with the 300-document limit per query, they can return different ends of the same
     * range.
     */
    public Query.Direction sortOrder = Query.Direction.DESCENDING;

    public int sideState = 0;
    /**
     * Side on top of the stack: 2 means secondInfoView, any other value firstInfoView, as
     * getActiveLayout maps it.
     */
    public int activeSide = 1;
    public int boostStage = 0;
    public static final int NO_VALUE = 0;

    public ChatItem pendingCard = null;
    /**
     * Card being acted on; swipeCard sets it from firstCard or secondCard before the choice is
     * saved.
     */
    public ChatItem currentCard = new ChatItem();
    /**
     * Profiles now bound to firstInfoView and secondInfoView; showCard sets the one for its side
     * to null when the pool is empty.
     */
    public ChatItem firstCard = new ChatItem();
    public ChatItem secondCard = new ChatItem();

    public int barState = 0;
    /**
     * Set to 2 by the first measureLayout call; later calls keep the values measured then.
     */
    public int layoutMeasured = 0;
    /**
     * Rest position of a card in pixels; both views spring back to layoutX after a short drag and
     * are reset to it after a fling.
     */
    public int centerX = 0; public int layoutX = 0; public int layoutY = 0;

    public boolean unusedFlag = false;
    /**
     * User ids to hide: disliked, liked and chatted users. refreshCandidates rebuilds it from
     * preferences and each saveSwipe appends the swiped id.
     */
    public List<String> chatUserIds = new ArrayList<>();

    /**
     * One listener serves both info views; downX is held in the listener, so only one drag is
     * tracked at a time.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public float downX = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the card on top follows the finger. Released past a quarter of the screen
            // width it is liked (right) or disliked (left); otherwise it springs back.
            LinearLayout active = getActiveLayout(activeSide);
            if (view != active) {
                return false;
            }
            // Records the card rest position on the first touch only; the drag offsets below are
            // added to that position.
            measureLayout(active);
            // At ACTION_DOWN this still uses the previous gesture's downX, but that case does not
            // read it.
            float moved = event.getRawX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    active.setX(layoutX + moved);
                    // The card tilts one degree per 40 px of drag: a drag of 135 px gives 135 / 40
                    // = 3.375 degrees.
                    active.setRotation(moved / 40.0F);
                    getActiveIcon(activeSide).setImageResource(moved > 0 ? R.drawable.notification_accept : R.drawable.no_selected_red);
                    // The icon fades in with the drag. On a 1080 px wide screen the threshold is
                    // 1080 / 4 = 270 px, so 135 px gives alpha 0.5 and 270 px or more gives 1.
                    getActiveIcon(activeSide).setAlpha(Math.min(1.0F, Math.abs(moved) / (displayMetrics.widthPixels / 4.0F)));
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(moved) > displayMetrics.widthPixels / 4.0F) {
                        // Right maps to kind 2 (like) and left to kind 0 (dislike), the same codes
                        // the heart and cancel buttons pass.
                        swipeCard(moved > 0 ? 2 : 0);
                    } else {
                        active.animate().x(layoutX).rotation(0.0F).setDuration(200L);
                        getActiveIcon(activeSide).setAlpha(0.0F);
                    }
                    return true;
                default:
                    return false;
            }
        }
    };
    public int navBarColor = 0;
    public int overlayState = 0;

    @Override
    public void onBackPressed() {
        // A second back press within 1000 ms of the last accepted one is swallowed, so the exit
        // and its transition are not started twice.
        if (SystemClock.elapsedRealtime() - lastBackPress < 1000) {
            return;
        } else {
            lastBackPress = SystemClock.elapsedRealtime();
        }
        exitScreen();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow gets the same one-second guard and the same exit path as the back key.
        if (id == android.R.id.home) {
            if (SystemClock.elapsedRealtime() - lastBackPress < 1000) {
                return true;
            } else {
                lastBackPress = SystemClock.elapsedRealtime();
            }
            exitScreen();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_activity);
        // Preferences file named after the package, private to the app; all later reads and writes
        // use this instance.
        prefs = this.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        matchHelper = new MainScreen();
        context = this;
        analytics = FirebaseAnalytics.getInstance(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Captured before any overlay changes it, so removeOverlay can put the original color
        // back.
        navBarColor = getWindow().getNavigationBarColor();
        topCoinsLayout = findViewById(R.id.topCoins);
        leftButton = topCoinsLayout.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitScreen();
            }
        });
        rightButton = topCoinsLayout.findViewById(R.id.btnRight);
        updateLikeButton();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the like list clears the "2" flag and turns the star white again.
                String redLikeInt = prefs.getString("redLikeInt", "0");
                if (redLikeInt.equals("2")) {
                    prefs.edit().remove("redLikeInt").apply();
                    rightButton.setImageDrawable(getDrawable(R.drawable.ic_star_white_24));
                }
                Intent komm = new Intent(MatchVC.this, LikeVC.class);
                startActivity(komm);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        profileButton = topCoinsLayout.findViewById(R.id.btnLeft2);
        profileButton.setVisibility(View.VISIBLE);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent komm = new Intent(MatchVC.this, Profile.class);
                startActivity(komm);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        coinsButton = topCoinsLayout.findViewById(R.id.coinsBtn);
        coinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shop = new Intent(MatchVC.this, EarnCoins.class);
                startActivity(shop);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        coinsLabel = topCoinsLayout.findViewById(R.id.coinsLabel);
        // The coin count is taken once here from "restCoins"; onStart does not update this label.
        coinsLabel.setText(String.valueOf(prefs.getInt("restCoins", 0)));
        String characterArr = prefs.getString("characterArr", "");
        // An empty "characterArr" hides the like list, profile and coin buttons.
        if (characterArr.equals("")) {
            rightButton.setVisibility(View.GONE);
            profileButton.setVisibility(View.GONE);
            coinsButton.setVisibility(View.GONE);
        }
        LinearLayout bgView = findViewById(R.id.bgView);
        noUsersText = findViewById(R.id.textViewVC1);
        String msg = getString(R.string.KEINE_NUTZER_GEFUNDEN) + "\n" + getString(R.string.UEBERPRUEFE_SUCHKRITERIEN);
        noUsersText.setText(msg);
        progressBar = findViewById(R.id.progressVC1);
        allLanguagesButton = findViewById(R.id.allLanguagesBtn);
        allLanguagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the stored language filter and querying again widens the search to
                // every language.
                prefs.edit().remove("searchLanguageArr").apply();
                allLanguagesButton.setVisibility(View.GONE);
                queryProfiles();
            }
        });
        firstInfoView = findViewById(R.id.infoView1);
        secondInfoView = findViewById(R.id.infoView2);
        locationLayout = findViewById(R.id.locationView);
        TextView locationTitle = findViewById(R.id.title);
        TextView locationSubtitle = findViewById(R.id.subtitle);
        activateButton = findViewById(R.id.activateButton);

        firstNameView = firstInfoView.findViewById(R.id.name);
        firstInfosView = firstInfoView.findViewById(R.id.infos);
        // Both info views use the same child ids, so each line is looked up inside its own view.
        firstLine1Text = firstInfoView.findViewById(R.id.line1).findViewById(R.id.textLine); firstLine2Text = firstInfoView.findViewById(R.id.line2).findViewById(R.id.textLine);
        firstLine3Text = firstInfoView.findViewById(R.id.line3).findViewById(R.id.textLine); firstLine4Text = firstInfoView.findViewById(R.id.line4).findViewById(R.id.textLine);
        firstLine1Icon = firstInfoView.findViewById(R.id.line1).findViewById(R.id.imgLine); firstLine2Icon = firstInfoView.findViewById(R.id.line2).findViewById(R.id.imgLine);
        firstLine3Icon = firstInfoView.findViewById(R.id.line3).findViewById(R.id.imgLine); firstLine4Icon = firstInfoView.findViewById(R.id.line4).findViewById(R.id.imgLine);
        secondNameView = secondInfoView.findViewById(R.id.name);
        secondInfosView = secondInfoView.findViewById(R.id.infos);
        secondLine1Text = secondInfoView.findViewById(R.id.line1).findViewById(R.id.textLine); secondLine2Text = secondInfoView.findViewById(R.id.line2).findViewById(R.id.textLine);
        secondLine3Text = secondInfoView.findViewById(R.id.line3).findViewById(R.id.textLine); secondLine4Text = secondInfoView.findViewById(R.id.line4).findViewById(R.id.textLine);
        secondLine1Icon = secondInfoView.findViewById(R.id.line1).findViewById(R.id.imgLine); secondLine2Icon = secondInfoView.findViewById(R.id.line2).findViewById(R.id.imgLine);
        secondLine3Icon = secondInfoView.findViewById(R.id.line3).findViewById(R.id.imgLine); secondLine4Icon = secondInfoView.findViewById(R.id.line4).findViewById(R.id.imgLine);

        firstLine1Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_languages));
        firstLine2Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_looking_for));
        firstLine3Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_interests));
        firstLine4Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_character));
        secondLine1Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_languages));
        secondLine2Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_looking_for));
        secondLine3Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_interests));
        secondLine4Icon.setImageDrawable(context.getDrawable(R.drawable.ic_line_character));

        lineButtonsLayout = findViewById(R.id.linearLineButtons);
        cancelButton = lineButtonsLayout.findViewById(R.id.cancel1);
        heartButton = lineButtonsLayout.findViewById(R.id.heart1);
        boostButton = lineButtonsLayout.findViewById(R.id.boost1);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeCard(0);
            }
        });
        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeCard(2);
            }
        });
        // A boost spends one extraBoost; without any, the Power-Booster shop opens.
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.getInt("extraBoost", 0) > 0) {
                    swipeCard(4);
                } else {
                    startActivity(new Intent(MatchVC.this, PowerBooster.class));
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            }
        });
        // Both views get the listener; it ignores touches on the view that is not on top.
        firstInfoView.setOnTouchListener(touchListener);
        secondInfoView.setOnTouchListener(touchListener);

        // Without a saved location the prompt covers the cards and no query runs.
        locationTitle.setText(R.string.AKTIVIERE_STANDORT);
        locationSubtitle.setText(R.string.AKTIVIERE_STANDORT_TEXT);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent komm = new Intent(MatchVC.this, ActivateLocation.class);
                komm.putExtra("typeInt", "2");
                startActivity(komm);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        // Both coordinates exactly 0 counts as no saved location, and the prompt is shown.
        if (prefs.getFloat("nKoordKey", 0.0F) == 0.0F && prefs.getFloat("eKoordKey", 0.0F) == 0.0F) {
            locationLayout.setVisibility(View.VISIBLE);
        }
        // Builds the pool from the cached gameDic and binds one profile per side; showCard starts
        // a load when fewer than four remain afterwards.
        refreshCandidates();
        showFirstCard();
        showSecondCard();
        updateBoostButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start after onCreate only arms resumeState, because onCreate has just built
        // the deck.
        if (resumeState != 2) {
            resumeState = 2;
            return;
        }
        if (overlayState == 2) {
            overlayState = 0;
            removeOverlay();
        }
        // "boostSentMatchVC" at "2" means a boost was sent for the card on top from another
        // screen.
        if (prefs.getString("boostSentMatchVC", "0").equals("2")) {
            LinearLayout activeLayout = getActiveLayout(activeSide);
            getPassiveLayout(activeSide);
            getPassiveIcon(activeSide);
            getActiveIcon(activeSide);
            measureLayout(activeLayout);
            boostStage = 1;
            int side = activeSide;
            ChatItem card;
            if (side != 2) {
                if (side == 1) {
                    boostStage = 2;
                    card = firstCard;
                    currentCard = card;
                }
            } else {
                card = secondCard;
                currentCard = card;
            }
            updateBoostButton();
            // The boost was sent from elsewhere: the card only leaves the stack.
            removeCard(activeSide, 4);
        }
        // Cleared on every start, so the flag is acted on once.
        prefs.edit().remove("boostSentMatchVC").apply();
        // With the location prompt hidden, only the boost count is refreshed here.
        if (locationLayout.getVisibility() == View.GONE) {
            updateBoostButton();
        } else if (prefs.getFloat("nKoordKey", 0.0F) != 0.0F || prefs.getFloat("eKoordKey", 0.0F) != 0.0F) {
            // The location was activated meanwhile: the prompt goes and the cards load below.
            locationLayout.setVisibility(View.GONE);
        }
        // "changeDistance2" at "2" rebuilds both cards from a fresh pool. "reloadInt" at "2"
        // instead cancels the timer and clears loadState, so the next showCard may load at once.
        if (prefs.getString("changeDistance2", "0").equals("2")) {
            prefs.edit().remove("changeDistance2").apply();
            refreshCandidates();
            showFirstCard();
            showSecondCard();
        } else if (prefs.getString("reloadInt", "0").equals("2")) {
            prefs.edit().remove("reloadInt").apply();
            CountDownTimer timer = refreshTimer;
            if (timer != null) {
                timer.cancel();
            }
            loadState = 0;
        }
        if (!matchHelper.isBanned(context)) {
            refreshCandidates();
            // With both views hidden there is nothing to check, so both sides are filled.
            if (firstInfoView.getVisibility() == View.GONE && secondInfoView.getVisibility() == View.GONE) {
                showFirstCard();
                showSecondCard();
            } else {
                // Replace cards that no longer match the search settings
                ChatItem second = secondCard;
                // Age must parse as an integer or parseInt throws. Because && binds tighter than
                // ||, the gender test reads as "a gender filter is set and this card's gender
                // differs"; an empty "searchGender" accepts any gender.
                if (second == null || Integer.parseInt(second.age) < prefs.getInt("lowerAge", 17)
                        || Integer.parseInt(secondCard.age) > prefs.getInt("upperAge", 99)
                        || !prefs.getString("searchGender", "").equals("") && !prefs.getString("searchGender", "").equals(secondCard.gender)
                        || chatUserIds.contains(secondCard.userId) || matchHelper.filterByLanguage(prefs, secondCard.languages).size() == 0) {
                    showSecondCard();
                }
                ChatItem first = firstCard;
                // The first card gets the same check after the second, and is replaced from the
                // pool if it no longer fits.
                if (first == null || Integer.parseInt(first.age) < prefs.getInt("lowerAge", 17)
                        || Integer.parseInt(firstCard.age) > prefs.getInt("upperAge", 99)
                        || !prefs.getString("searchGender", "").equals("") && !prefs.getString("searchGender", "").equals(firstCard.gender)
                        || chatUserIds.contains(firstCard.userId) || matchHelper.filterByLanguage(prefs, firstCard.languages).size() == 0) {
                    showFirstCard();
                }
            }
        }
    }

    public final Query applyFilters(Query query) {
        // An empty "searchGender" adds no "w" filter.
        String searchGender = prefs.getString("searchGender", "");
        if (!searchGender.equals("")) {
            query = query.whereEqualTo("w", searchGender);
        }
        Type type2 = new TypeToken<ArrayList<String>>(){}.getType();
        // "searchLanguageArr" holds the chosen "s" values as a JSON list; missing or empty JSON
        // decodes to null, treated as no selection.
        ArrayList<String> langArr = gson.fromJson(prefs.getString("searchLanguageArr", ""), type2);
        if (langArr == null) langArr = new ArrayList<>();
        // Example: languages ["a", "b"] with one search language "x" gives whereIn("q", ["a",
        // "b"]) plus whereArrayContains("s", "x"); with two or more search languages in this
        // branch no "s" filter is added.
        if (!languages.get(0).equals("all") && languages.size() > 1) {
            query = query.whereIn("q", languages);
            if (langArr.size() == 1) {
                query = query.whereArrayContains("s", langArr.get(0));
            }
        } else {
            // Example: languages ["a"] with search languages ["x", "y"] gives whereEqualTo("q",
            // "a") plus whereArrayContainsAny("s", ["x", "y"]); a first element of "all" adds no
            // "q" filter.
            if (!languages.get(0).equals("all") && languages.size() == 1) {
                query = query.whereEqualTo("q", languages.get(0));
            }
            if (langArr.size() > 1) {
                query = query.whereArrayContainsAny("s", langArr);
            } else if (langArr.size() == 1) {
                query = query.whereArrayContains("s", langArr.get(0));
            }
        }
        return query;
    }

    public final void updateLikeButton() {
        String notClicked = prefs.getString("notClickedArray", null);
        ArrayList<String> notClickedList = gson.fromJson(notClicked, new TypeToken<ArrayList<String>>(){}.getType());
        if (notClickedList == null) notClickedList = new ArrayList<>();
        // Red star only when "redLikeInt" is "2" and the "notClickedArray" JSON list has at least
        // one entry; a missing list counts as empty, giving the white star.
        if (prefs.getString("redLikeInt", "0").equals("2") && notClickedList.size() > 0) {
            rightButton.setImageDrawable(getDrawable(R.drawable.ic_star_red_24dp));
        } else {
            rightButton.setImageDrawable(getDrawable(R.drawable.ic_star_white_24));
        }
    }

    public final void removeOverlay() {
        Window window = getWindow();
        window.setStatusBarColor(context.getColor(R.color.statusBarColor));
        // A captured color of 0 falls back to the light gray resource.
        if (navBarColor != 0) {
            getWindow().setNavigationBarColor(navBarColor);
        } else {
            getWindow().setNavigationBarColor(context.getColor(R.color.lightgray));
        }
        barState = 0;
        FrameLayout content = findViewById(android.R.id.content);
        // Removes whichever view was added last to the content frame, so the overlay must still be
        // its last child when this runs.
        content.removeViewAt(content.getChildCount() - 1);
    }

    public final void refreshCandidates() {
        Type dicType = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
        // The pool is built from the stored cache rather than the current gameDic field, so it
        // matches what was last saved.
        gameDic = gson.fromJson(prefs.getString("gameDic", ""), dicType);
        if (gameDic == null) {
            gameDic = new HashMap<>();
        }
        // Rebuilt from scratch each time, so ids appended in memory by earlier swipes are replaced
        // by what the preferences hold.
        chatUserIds = new ArrayList<>();
        matchHelper.loadIdList("dislikeIDs", chatUserIds, context);
        matchHelper.loadIdList("loveIDs", chatUserIds, context);
        String chatList = prefs.getString("chatListArray", null);
        Type chatType = new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType();
        ArrayList<HashMap<String, String>> chats = gson.fromJson(chatList, chatType);
        if (chats == null) {
            chats = new ArrayList<>();
        }
        // Chat partners are added only if not already in the list.
        for (int i = 0; i < chats.size(); i++) {
            if (!chatUserIds.contains(chats.get(i).get("userID"))) {
                chatUserIds.add(chats.get(i).get("userID"));
            }
        }
        // Expiry is judged against matchHelper.getNewestTimestamp, not directly against the device
        // clock.
        Date now = matchHelper.getNewestTimestamp(context);
        ArrayList<String> expired = new ArrayList<>();
        candidates.clear();
        for (Map.Entry<String, HashMap<String, Object>> entry : gameDic.entrySet()) {
            HashMap<String, Object> value = entry.getValue();
            ChatItem profile = matchHelper.createProfile(value, entry.getKey(), context, getResources());
            // Profiles expire five days after their timestamp
            Calendar expiry = Calendar.getInstance();
            // 4.32E08 ms = 5 × 24 × 60 × 60 × 1000; a profile stamped at time T is dropped once
            // the reference time is after T + 432,000,000 ms.
            expiry.setTimeInMillis((long) (profile.date.getTime() + 4.32E08));
            if (now.after(expiry.getTime())) {
                expired.add(entry.getKey());
                continue;
            }
            int lowerAge = prefs.getInt("lowerAge", 17);
            int upperAge = prefs.getInt("upperAge", 99);
            String searchGender = prefs.getString("searchGender", "");
            // Profiles now on screen are left out, so the same user cannot be bound to both cards.
            String firstId = firstCard == null ? "abc" : firstCard.userId;
            String secondId = "abc";
            if (secondCard != null) {
                secondId = secondCard.userId;
            }
            // A profile passes only if its age lies in [lowerAge, upperAge] (defaults 17 and 99,
            // both ends included), its gender matches any set "searchGender", it is not in
            // chatUserIds, and filterByLanguage returns at least one entry for its languages.
            if (Integer.parseInt(profile.age) >= lowerAge && Integer.parseInt(profile.age) <= upperAge
                    && (searchGender.equals("") || searchGender.equals(profile.gender)) && !chatUserIds.contains(profile.userId)
                    && matchHelper.filterByLanguage(prefs, profile.languages).size() > 0
                    && !firstId.equals(profile.userId) && !secondId.equals(profile.userId)) {
                candidates.add(profile);
            }
        }
        // Shuffling makes showCard's take-from-index-0 a random pick among the profiles that
        // passed.
        Collections.shuffle(candidates);
        // Expired keys are removed after the loop, because removing from gameDic while iterating
        // its entrySet would throw ConcurrentModificationException; the cache is written once per
        // removed key, and not at all when nothing expired.
        for (int i = 0; i < expired.size(); i++) {
            gameDic.remove(expired.get(i));
            prefs.edit().putString("gameDic", gson.toJson(gameDic)).apply();
        }
    }

    /**
     * side 2 means the second view; any other value means the first.
     */
    public final void showCard(Integer side) {
        if (!matchHelper.isBanned(context)) {
            LinearLayout layout;
            TextView nameView;
            TextView infosView;
            TextView line1;
            TextView line2;
            TextView line3;
            TextView line4;
            if (side == 2) {
                layout = secondInfoView;
                nameView = secondNameView;
                infosView = secondInfosView;
                line1 = secondLine1Text;
                line2 = secondLine2Text;
                line3 = secondLine3Text;
                line4 = secondLine4Text;
            } else {
                layout = firstInfoView;
                nameView = firstNameView;
                infosView = firstInfosView;
                line1 = firstLine1Text;
                line2 = firstLine2Text;
                line3 = firstLine3Text;
                line4 = firstLine4Text;
            }
            // Empty pool: this side's card becomes null and its view hides; if the other view is
            // still shown, it becomes the top card.
            if (candidates.size() <= 0) {
                if (side == 2) {
                    secondCard = null;
                } else {
                    firstCard = null;
                }
                layout.setVisibility(View.GONE);
                if (side == 2) {
                    if (firstInfoView.getVisibility() == View.VISIBLE) {
                        activeSide = 1;
                        firstInfoView.bringToFront();
                        lineButtonsLayout.bringToFront();
                    }
                } else if (secondInfoView.getVisibility() == View.VISIBLE) {
                    activeSide = 2;
                    secondInfoView.bringToFront();
                    lineButtonsLayout.bringToFront();
                }
                // Both views hidden: the buttons hide, and "all languages" appears only when a
                // language filter is set and no progress bar is showing.
                if (firstInfoView.getVisibility() == View.GONE && secondInfoView.getVisibility() == View.GONE) {
                    lineButtonsLayout.setVisibility(View.GONE);
                    Type listType = new TypeToken<ArrayList<String>>(){}.getType();
                    ArrayList<String> searchLanguages = gson.fromJson(prefs.getString("searchLanguageArr", ""), listType);
                    if ((searchLanguages == null ? new ArrayList<String>() : searchLanguages).size() > 0
                            && progressBar.getVisibility() == View.GONE) {
                        allLanguagesButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // While the location prompt is visible, the profile is still taken and bound, but
                // the view and the buttons keep their visibility.
                if (locationLayout.getVisibility() == View.GONE) {
                    layout.setVisibility(View.VISIBLE);
                    lineButtonsLayout.setVisibility(View.VISIBLE);
                    allLanguagesButton.setVisibility(View.GONE);
                    // The new card goes on top only when the other view is hidden; otherwise it
                    // waits beneath the current top card.
                    if (side == 2) {
                        if (firstInfoView.getVisibility() == View.GONE) {
                            activeSide = 2;
                            layout.bringToFront();
                            lineButtonsLayout.bringToFront();
                        }
                    } else if (side == 1 && secondInfoView.getVisibility() == View.GONE) {
                        activeSide = 1;
                        layout.bringToFront();
                        lineButtonsLayout.bringToFront();
                    }
                }
                ChatItem card = candidates.get(0);
                candidates.remove(0);
                if (side == 2) {
                    secondCard = card;
                } else {
                    firstCard = card;
                }
                matchHelper.bindProfileText(nameView, infosView, line1, line2, line3, line4, card, context);
            }
            // With fewer than four left, no load blocked by loadState and no location prompt, a
            // batch starts. Example: taking a card from a pool of 4 leaves 3, which starts a load.
            if (candidates.size() < 4 && loadState != 2 && locationLayout.getVisibility() == View.GONE) {
                queryProfiles();
            }
        }
    }

    public final void queryProfiles() {
        Query.Direction descending = Query.Direction.DESCENDING;
        // Offline, already loading or banned: no query starts. Only the offline case shows a
        // dialog, and not while the activity is finishing.
        if (matchHelper.isOnline(context) && queryState != 2 && !matchHelper.isBanned(context)) {
            queryState = 2;
            // queryState blocks new batches until this one answers; loadState blocks
            // showCard-triggered loads until five seconds after that.
            loadState = 2;
            responseCount = 0;
            noUsersText.setVisibility(View.GONE);
            allLanguagesButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Refreshed here because applyFilters reads it for every query built below.
            languages = matchHelper.buildAgeOptions(prefs);
            Type dicType = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
            // Both caches are reloaded from preferences, so new results are added to what is
            // stored.
            resultsDic = gson.fromJson(prefs.getString("resultsDic", ""), dicType);
            if (resultsDic == null) {
                resultsDic = new HashMap<>();
            }
            gameDic = gson.fromJson(prefs.getString("gameDic", ""), dicType);
            if (gameDic == null) {
                gameDic = new HashMap<>();
            }
            int phase = queryPhase;
            // Phase 0, or any value other than 2 and 4, runs the location tile search.
            if (phase != 2 && phase != 4) {
                latitude = prefs.getFloat("nKoordKey", 0.0F);
                longitude = prefs.getFloat("eKoordKey", 0.0F);
                Location current = new Location("loc");
                current.setLatitude(latitude);
                current.setLongitude(longitude);
                Location last = new Location("loc2");
                last.setLatitude(prefs.getFloat("lastQueryLat", 0.0F));
                last.setLongitude(prefs.getFloat("lastQueryLon", 0.0F));
                // The current position is saved as the last-query position, so the next load
                // measures its move from here.
                prefs.edit().putFloat("lastQueryLat", (float) latitude).apply();
                prefs.edit().putFloat("lastQueryLon", (float) longitude).apply();
                // Cached results are dropped once the user moved more than 50 km
                if (last.distanceTo(current) > 50000.0F) {
                    prefs.edit().remove("resultsDic").apply();
                    prefs.edit().remove("gameDic").apply();
                    resultsDic = new HashMap<>();
                    gameDic = new HashMap<>();
                    // After a big move, a stored radius smaller than "optimalRadius" is raised to
                    // it; both default to 40.
                    if (prefs.getFloat("radius", 40.0F) < prefs.getFloat("optimalRadius", 40.0F)) {
                        prefs.edit().putFloat("radius", prefs.getFloat("optimalRadius", 40.0F)).apply();
                    }
                }
                // Alternate the sort direction between queries
                sortOrder = sortOrder == descending ? Query.Direction.ASCENDING : descending;
                // Updates the radius field and the local copy together; the bounds below use the
                // new value.
                double searchRadius = radius = prefs.getFloat("radius", 40.0F);
                double maxLat = geoHelper.getNorthLatitude(latitude, searchRadius);
                double minLat = geoHelper.getSouthLatitude(latitude, radius);
                double maxLon = geoHelper.getEastLongitude(latitude, longitude, radius);
                double minLon = geoHelper.getWestLongitude(latitude, longitude, radius);
                // Top edge pulled in by 3% of the span, bottom edge raised by 3% of what remains.
                // Example: minLat 50.0 and maxLat 51.0 give upperLat 50.97 and a lower bound of
                // 50.0 + 0.97 × 0.03 = 50.0291.
                double upperLat = maxLat - (maxLat - minLat) * 0.03;
                ArrayList<HashMap<String, String>> tiles = geoHelper.getTileKeys(latitude, longitude, radius);
                GeoPoint lower = new GeoPoint((upperLat - minLat) * 0.03 + minLat, minLon);
                GeoPoint upper = new GeoPoint(upperLat, maxLon);
                for (int i = 0; i < tiles.size(); i++) {
                    String key = "";
                    String value = "";
                    // Only the last entry read from each tile map is used, as one equality filter
                    // on that tile's query.
                    for (Map.Entry<String, String> entry : tiles.get(i).entrySet()) {
                        key = entry.getKey();
                        value = entry.getValue();
                    }
                    Query.Direction order = sortOrder;
                    // One query per tile, each limited to 300 documents and ordered on "l"; the
                    // batch completes once tiles.size() answers have arrived.
                    runQuery(applyFilters(FirebaseFirestore.getInstance().collection("p").whereEqualTo("g", "g")
                            .whereGreaterThan("l", lower).whereLessThan("l", upper).whereEqualTo(key, value)
                            .whereEqualTo("y", "4").orderBy("l", order).limit(300L)), tiles.size());
                }
            } else {
                // Phases 2 and 4 ignore location and take the most recent profiles by "t"; phase 2
                // also requires "c" to equal the stored "countryCode" (default "xx").
                Query query = applyFilters(FirebaseFirestore.getInstance().collection("p").whereEqualTo("g", "g").orderBy("t", descending));
                if (queryPhase == 2) {
                    query = query.whereEqualTo("c", prefs.getString("countryCode", "xx"));
                }
                Type listType = new TypeToken<ArrayList<String>>(){}.getType();
                ArrayList<String> searchLanguages = gson.fromJson(prefs.getString("searchLanguageArr", ""), listType);
                if (searchLanguages == null) {
                    searchLanguages = new ArrayList<>();
                }
                // With several search languages and several "q" values, one 50-document query runs
                // per search language with its own arrayContains("s") filter, and the batch waits
                // for that many answers.
                if (searchLanguages.size() > 1 && languages.size() > 1) {
                    Query limited = query.limit(50L);
                    for (String language : searchLanguages) {
                        runQuery(limited.whereArrayContains("s", language), searchLanguages.size());
                    }
                } else {
                    // A single query with expected count 0, so its first answer completes the
                    // batch.
                    runQuery(query.limit(100L), 0);
                }
            }
        } else if (!matchHelper.isOnline(context) && !isFinishing()) {
            matchHelper.buildNoInternetDialog(context).show();
        }
    }

    public final void runQuery(Query query, Integer expectedCount) {
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // A failed query adds no documents but still counts toward the batch below.
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Documents without "t" are skipped entirely, including the
                        // newest-timestamp tracking.
                        if (document.get("t") == null) {
                            continue;
                        }
                        // "newestTimestamp" keeps the largest "t" value seen so far, in ms.
                        long newest = prefs.getLong("newestTimestamp", 0L);
                        if (document.getDate("t").getTime() > newest) {
                            prefs.edit().putLong("newestTimestamp", document.getDate("t").getTime()).apply();
                        }
                        // The user's own profile, matched by the stored "googleID", is never
                        // cached.
                        if (document.getId().equals(prefs.getString("googleID", ""))) {
                            continue;
                        }
                        HashMap<String, Object> map = matchHelper.mapFromDocument(document, 0);
                        // Only documents that carry "cA" enter the swipe cache; in phase 0 every
                        // remaining document also goes into resultsDic.
                        if (document.get("cA") != null) {
                            gameDic.put(document.getId(), map);
                        }
                        if (queryPhase == 0) {
                            resultsDic.put(document.getId(), map);
                        }
                    }
                }
                // All queries of this batch have answered
                if (++responseCount >= expectedCount) {
                    // Cleared before any follow-up, so the queryProfiles call below is not blocked
                    // by this batch.
                    queryState = 0;
                    if (queryPhase == 0) {
                        prefs.edit().putString("resultsDic", gson.toJson(resultsDic)).apply();
                    }
                    prefs.edit().putString("gameDic", gson.toJson(gameDic)).apply();
                    refreshCandidates();
                    // Fewer than three usable profiles: phases 0 and 2 step up by 2 and search
                    // again; after phase 4 the search stops and the phase returns to 0.
                    if (candidates.size() < 3) {
                        int phase = queryPhase;
                        if (phase < 4) {
                            queryPhase = phase + 2;
                            queryProfiles();
                        } else {
                            noUsersText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            queryPhase = 0;
                        }
                    } else {
                        noUsersText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        queryPhase = 0;
                    }
                    // Fill any hidden side, then raise the top card and keep the button row above
                    // it.
                    if (candidates.size() > 0) {
                        if (firstInfoView.getVisibility() == View.GONE) {
                            showFirstCard();
                        }
                        if (secondInfoView.getVisibility() == View.GONE) {
                            showSecondCard();
                            // If only one profile was left, the second view stays hidden and the
                            // first becomes the top card.
                            if (secondInfoView.getVisibility() == View.GONE) {
                                activeSide = 1;
                            }
                        }
                        (activeSide == 2 ? secondInfoView : firstInfoView).bringToFront();
                        lineButtonsLayout.bringToFront();
                    } else if (firstInfoView.getVisibility() == View.GONE && secondInfoView.getVisibility() == View.GONE
                            && progressBar.getVisibility() == View.GONE) {
                        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
                        ArrayList<String> searchLanguages = gson.fromJson(prefs.getString("searchLanguageArr", ""), listType);
                        if ((searchLanguages == null ? new ArrayList<String>() : searchLanguages).size() > 0) {
                            allLanguagesButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // The earlier countdown is cancelled, so only the latest batch's timer clears
                    // loadState.
                    CountDownTimer timer = refreshTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    // A new load is allowed again after five seconds
                    refreshTimer = new CountDownTimer(5000L, 5000L) {
                        @Override
                        public void onFinish() {
                            loadState = 0;
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {}
                    }.start();
                }
            }
        });
    }

    public final void exitScreen() {
        // As the task root, BottomActivity is started before finishing, so the task keeps a screen
        // after this one closes.
        if (isTaskRoot()) {
            startActivity(new Intent(this, BottomActivity.class));
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
        }
    }

    public final LinearLayout getPassiveLayout(Integer side) {
        // Mirror of getActiveLayout: side 2 gives the first view, any other value the second.
        if (side == 2) {
            return firstInfoView;
        }
        return secondInfoView;
    }

    public final LinearLayout getActiveLayout(Integer side) {
        if (side == 2) {
            return secondInfoView;
        }
        return firstInfoView;
    }

    public final void measureLayout(LinearLayout layout) {
        // Only the first call measures; both views share the values recorded then.
        if (layoutMeasured != 2) {
            layoutMeasured = 2;
            int x = (int) layout.getX();
            // Horizontal middle of the card: x 40 and width 1000 give 1000 / 2 + 40 = 540.
            centerX = layout.getWidth() / 2 + x;
            layoutX = (int) layout.getX();
            layoutY = (int) layout.getY();
        }
    }

    public final ImageView getActiveIcon(Integer side) {
        return getActiveLayout(side).findViewById(R.id.imgSwipe);
    }

    public final ImageView getPassiveIcon(Integer side) {
        return getPassiveLayout(side).findViewById(R.id.imgSwipe);
    }

    public final void showFirstCard() {
        showCard(1);
    }

    public final void showSecondCard() {
        showCard(2);
    }

    public final void updateBoostButton() {
        int extraBoost = prefs.getInt("extraBoost", 0);
        // The count is appended only with boosts left and the button row shown, giving for example
        // the booster label followed by " 3".
        if (extraBoost > 0 && lineButtonsLayout.getVisibility() != View.GONE) {
            boostButton.setText(getString(R.string.POWER_BOOSTER) + " " + String.valueOf(extraBoost));
            return;
        }
        boostButton.setText(R.string.POWER_BOOSTER);
    }

    /**
     * kind 0 dislikes, 2 likes and 4 boosts the card on top, which then leaves the stack.
     */
    public final void swipeCard(int kind) {
        int side = activeSide;
        ChatItem card = side == 2 ? secondCard : firstCard;
        // Does nothing without a bound card or while the top view is hidden, so taps on an empty
        // deck are ignored.
        if (card == null || getActiveLayout(side).getVisibility() != View.VISIBLE) {
            return;
        }
        // Banned users may still dislike, but likes and boosts show the ban dialog and nothing is
        // saved.
        if (kind != 0 && matchHelper.isBanned(context)) {
            matchHelper.buildBanDialog(context).show();
            return;
        }
        currentCard = card;
        // The choice is stored before the view animates away and the side is refilled.
        saveSwipe(card, kind);
        removeCard(side, kind);
    }

    /**
     * The card of this side flies out, the other card (if shown) becomes the active one, and this
     * side takes the next profile from the pool.
     */
    public final void removeCard(final int side, int kind) {
        final LinearLayout layout = getActiveLayout(side);
        measureLayout(layout);
        // The other card, if shown, is raised first, so touches and buttons act on it while this
        // one is still flying out.
        if (getPassiveLayout(side).getVisibility() == View.VISIBLE) {
            activeSide = side == 2 ? 1 : 2;
            getPassiveLayout(side).bringToFront();
            lineButtonsLayout.bringToFront();
        }
        // Dislikes show the red icon and fly left; likes and boosts show the accept icon and fly
        // right, one screen width in 300 ms.
        getActiveIcon(side).setImageResource(kind == 0 ? R.drawable.no_selected_red : R.drawable.notification_accept);
        getActiveIcon(side).setAlpha(1.0F);
        layout.animate().x(kind == 0 ? -displayMetrics.widthPixels : displayMetrics.widthPixels).setDuration(300L).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The view is put back at rest with its icon hidden before showCard binds the next
                // profile to it, or hides it if the pool is empty.
                layout.setX(layoutX);
                layout.setRotation(0.0F);
                getActiveIcon(side).setAlpha(0.0F);
                showCard(side);
                updateBoostButton();
            }
        });
    }

    /**
     * A left swipe goes into dislikeIDs, a right swipe into loveIDs (user id -> swipe time in ms,
     * as ReplayUsers reads them). A like goes to the user's inbox c/{id}/m with the own profile in
     * the keys MessageHandler reads there; if that user liked me before it is a match ("z" = "m",
     * chat row as in LikeVC), a boost is marked "z" = "b" and costs one extraBoost.
     */
    public final void saveSwipe(ChatItem card, int kind) {
        String key = kind == 0 ? "dislikeIDs" : "loveIDs";
        // Missing JSON decodes to null, handled as an empty map.
        HashMap<String, String> ids = gson.fromJson(prefs.getString(key, ""), new TypeToken<HashMap<String, String>>(){}.getType());
        if (ids == null) {
            ids = new HashMap<>();
        }
        String now = String.valueOf(matchHelper.getNewestTimestamp(context).getTime());
        // Stored as user id to swipe time in ms as a string; swiping the same id again overwrites
        // its time.
        ids.put(card.userId, now);
        prefs.edit().putString(key, gson.toJson(ids)).apply();
        // Appended at once, so the checks in onStart hide this user before the next rebuild.
        chatUserIds.add(card.userId);
        if (kind == 0) {
            return;
        }
        HashMap<String, Object> like = new HashMap<>();
        // Each stored list becomes indexed keys: a "languageArr" of ["a", "b"] gives s0 = "a" and
        // s1 = "b"; a missing list adds nothing.
        String[][] lists = {{"s", "languageArr"}, {"lA", "lookingForArr"}, {"iA", "interestArr"}, {"cA", "characterArr"}};
        for (String[] list : lists) {
            ArrayList<String> values = gson.fromJson(prefs.getString(list[1], ""), new TypeToken<ArrayList<String>>(){}.getType());
            for (int i = 0; values != null && i < values.size(); i++) {
                like.put(list[0] + i, values.get(i));
            }
        }
        like.put("l1", String.valueOf(prefs.getFloat("nKoordKey", 0.0F)));
        like.put("l2", String.valueOf(prefs.getFloat("eKoordKey", 0.0F)));
        Type dicType = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
        HashMap<String, HashMap<String, Object>> likedMe = gson.fromJson(prefs.getString("likedMeDic", ""), dicType);
        // A missing "likedMeDic" leaves match false, which also keeps the map removal below from
        // running.
        boolean match = likedMe != null && likedMe.containsKey(card.userId);
        if (kind == 4) {
            // A boost spends one extraBoost even when it is also a match.
            prefs.edit().putInt("extraBoost", prefs.getInt("extraBoost", 0) - 1).apply();
        }
        if (match || kind == 4) {
            // A match takes precedence: a boost to a user who liked me first is sent with "z" =
            // "m", not "b".
            like.put("z", match ? "m" : "b");
        }
        matchHelper.updateRequestRecord(like, card.userId, context);
        if (match) {
            ArrayList<HashMap<String, String>> chats = gson.fromJson(prefs.getString("chatListArray", null), new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
            if (chats == null) {
                chats = new ArrayList<>();
            }
            HashMap<String, String> row = new HashMap<>();
            row.put("userID", card.userId);
            row.put("text", getString(R.string.DU_HAST_MATCH));
            // The chat row's time is the same timestamp recorded for the swipe above.
            row.put("timeInt", now);
            row.put("userName", card.name);
            chats.add(row);
            prefs.edit().putString("chatListArray", gson.toJson(chats)).apply();
            // The matched user leaves likedMeDic and is recorded as chatted, so the user is not
            // offered again.
            likedMe.remove(card.userId);
            prefs.edit().putString("likedMeDic", gson.toJson(likedMe)).apply();
            matchHelper.addChattedId(card.userId, prefs);
        }
    }
}
