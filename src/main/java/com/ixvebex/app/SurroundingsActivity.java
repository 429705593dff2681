/*
 * Shows a list of nearby user profiles built from a JSON cache kept in SharedPreferences, and
 * refreshes that cache from Firestore. loadCachedProfiles turns the cache into the profiles list.
 * It drops entries older than a day, applies the gender and age filter stored in preferences,
 * buckets distances and sorts by last activity or by distance. fetchResults issues either one
 * country-wide query or one bounded geo query per tile, and each query's result goes to a
 * SurroundingsResultListener that is given this activity. The filter panel writes its choices
 * straight to preferences. Closing the panel rebuilds the list from the cache and starts a new
 * fetch only when the filter goes beyond what the earlier queries covered.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.TileGrid;
import app.ui.ChatItem;
import app.ui.MainScreen;
import app.ui.SurroundingsAdapter;
import app.ui.SurroundingsResultListener;
import app.ui.AgeRangeChangeListener2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurroundingsActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public LinearLayout emptyLayout, topBar;
    public TextView coinsLabel, emptyLabel, genderLabel, ageLabel, sortLabel, filterTitle;
    public RecyclerView recyclerView;
    public ImageButton backButton, filterButton;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public ConstraintLayout filterView;

    public LinearLayout genderSegLayout, sortSegLayout, rangeLayout;
    public CrystalRangeSeekbar ageRangeSeekbar;
    public Button allGenderButton, menGenderButton, womenGenderButton, onlineSortButton, distanceSortButton, doneFilterButton, cancelFilterButton1, cancelFilterButton2;

    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public Context context;
    public MainScreen utils;

    /**
     * layoutState and filterSetupState are compared against filterState (2); any other value,
     * normally defaultState, means the filter panel is closed or not yet set up.
     */
    public static final int defaultState = 0;
    private static final int filterState = 2;

    /**
     * fetchResults sets fetchState and fetchMode to 2 before it queries. While fetchState is 2, a
     * further fetchResults call only reloads the cache. fetchStep 2 selects the country-wide query
     * and anything else selects the geo queries. defaultLowerAge and defaultUpperAge hold the age
     * span the last queries are taken to cover, and hideFilter compares the current filter against
     * them.
     */
    public int sortMode = 0, fetchState = defaultState, fetchStep = 0, fetchMode = defaultState, queryCount = 0, layoutState = defaultState, filterSetupState = defaultState, pageOffset = 0, lowerAgeFilter = 17, upperAgeFilter = 99, defaultLowerAge = 17, defaultUpperAge = 99;
    public Date lastUpdated;
    public long lastClickTime = 0;
    public List<String> countryCodes;
    /**
     * Supplies the bounding-box edges and the per-tile key/value pairs used to build the geo
     * queries.
     */
    public TileGrid geoHelper = new TileGrid();
    /**
     * Each map is keyed by profile id, and each value is a field map whose short keys
     * loadCachedProfiles reads. resultsDic and gameDic are re-read from the JSON strings stored
     * under the same preference names.
     */
    public HashMap<String, HashMap<String, Object>> resultsDic = new HashMap<>(), gameDic = new HashMap<>(), pendingResults = new HashMap<>();
    public Gson json = new Gson();
    public double userLatitude = 0, userLongitude = 0, searchRadius = 40;
    /**
     * Flipped on every geo fetch, so consecutive fetches order by "l" from opposite ends before
     * limit(300) is applied.
     */
    public Query.Direction sortDirection = Query.Direction.DESCENDING;
    /**
     * profiles is the list handed to the adapter. visibleProfiles holds only the filtered profiles
     * that were active within the last hour.
     */
    public ArrayList<ChatItem> profiles = new ArrayList<>(), visibleProfiles = new ArrayList<>();
    /**
     * applySearchFilters only ever sets these to true, so once a gender has been queried,
     * hideFilter treats it as covered for the rest of the activity's life.
     */
    public boolean hasMaleFilter = false, hasFemaleFilter = false;

    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surroundingsold);

        // Every persisted setting, cache and flag used by this screen lives in this one private
        // preferences file.
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        utils = new MainScreen();
        context = this;

        topBar = findViewById(R.id.topCoins);
        backButton = topBar.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            }
        });
        filterButton = topBar.findViewById(R.id.btnRight);
        filterButton.setImageDrawable(getDrawable(R.drawable.ic_filter_list_white_24dp));
        // The same button opens and closes the panel, depending on whether layoutState currently
        // equals filterState.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutState == filterState) {
                    hideFilter();
                } else {
                    showFilter();
                }
            }
        });

        topBar.findViewById(R.id.coinsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SurroundingsActivity.this, EarnCoins.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        coinsLabel = topBar.findViewById(R.id.coinsLabel);
        // Shows the stored coin count once at creation; the label is not updated again here.
        coinsLabel.setText(String.valueOf(prefs.getInt("restCoins", 0)));

        emptyLayout = findViewById(R.id.bgSurroundings);
        recyclerView = findViewById(R.id.recyclerSurroundings);
        emptyLabel = findViewById(R.id.bgLabel);
        progressBar = findViewById(R.id.progressVC1);

        // Both the current filter and the covered span start from the stored ages. Because they
        // start equal, the first hideFilter only refetches if the user widens the range.
        lowerAgeFilter = prefs.getInt("lowerAge", 17);
        upperAgeFilter = prefs.getInt("upperAge", 99);
        defaultLowerAge = lowerAgeFilter;
        defaultUpperAge = upperAgeFilter;

        swipeRefresh = findViewById(R.id.pullToRefresh);
        // If fetchMode is 2, a fetch was already started in this activity, so pull-to-refresh only
        // rebuilds the list from the cache. Otherwise it resets fetchStep to 0 and starts a geo
        // fetch.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (fetchMode == 2)  {
                    loadCachedProfiles();
                    adapter.notifyDataSetChanged();
                } else {
                    fetchStep = 0;
                    fetchResults();
                }
                // The spinner is stopped at once; any queries started above keep running and
                // report through their listeners.
                swipeRefresh.setRefreshing(false);
            }
        });

        // The explanation dialog appears only while the flag still has its default "0". Writing
        // "2" before showing it makes it appear once per install, even if the activity is closed
        // before the dialog is dismissed.
        if (prefs.getString("firstOpenSurroundings", "0").equals("0")) {
            prefs.edit().putString("firstOpenSurroundings", "2").apply();
            if (!isFinishing()) {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(getString(R.string.UMGEBUNGSLISTE_));
                alertDialog.setMessage(getString(R.string.UMGEBUNGSLISTE_TEXT));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.VERSTANDEN_),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }

        // loadCachedProfiles must run first because it sets lastUpdated. That is the newest cached
        // activity date, or the epoch when nothing is listed. A fetch starts when this is more
        // than 600000 ms (10 minutes) older than utils.getNewestTimestamp. For example, a cache
        // newest at 12:00 against a timestamp of 12:11 triggers one, and an empty cache triggers
        // one almost always.
        loadCachedProfiles();
        if (lastUpdated.getTime() + 60 * 10 * 1000 < utils.getNewestTimestamp(context).getTime()) {
            fetchStep = 0;
            fetchResults();
        }

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        // The adapter receives the profiles list itself. loadCachedProfiles clears and refills
        // that same instance instead of replacing it, so notifyDataSetChanged is enough to show
        // new data.
        adapter = new SurroundingsAdapter(context, profiles, getResources());
        ((SurroundingsAdapter) adapter).onItemClickListener = new SurroundingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // Taps on rows are ignored while the filter panel is open. A second tap within
                // 1000 ms of the last accepted tap or back press is also dropped, because both
                // share lastClickTime.
                if (layoutState == filterState) return;
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // When the stored flag is "2", the user is offered a choice before a profile
                // opens. The positive button removes the flag, calls uploadUserProfile and then
                // opens the profile. The negative button only closes the dialog.
                if (prefs.getString("sichtbarUmgebung", "0").equals("2")) {
                    if (isFinishing() == false) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle(getString(R.string.FUNKTION_DEAKTIVIERT));
                        alertDialog.setMessage(getString(R.string.DEAKTIVIERT_TEXT, getString(R.string.DIE_UMGEBUNGSLISTE), getString(R.string.SIE_)));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.AKTIVIEREN_),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        prefs.edit().remove("sichtbarUmgebung").apply();
                                        utils.uploadUserProfile(context);
                                        // Position is checked again because the list may have been
                                        // reloaded and shrunk while the dialog was open.
                                        if (profiles.size() > position && position >= 0) {
                                            ChatItem item = profiles.get(position);
                                            openProfile(item);
                                        }
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                } else {
                    if (profiles.size() > position && position >= 0) {
                        ChatItem item = profiles.get(position);
                        openProfile(item);
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // On each ACTION_DOWN, the parent of the RecyclerView is asked not to intercept the rest
        // of the gesture. Returning false leaves the event with the RecyclerView for normal
        // scrolling and clicks.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        // A second way into the filter panel, used by the button inside the empty-state layout.
        findViewById(R.id.einstBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The "changeDistance" flag is handled once: it is removed, and the list is rebuilt so
        // distance labels are computed again with the current preferences.
        if (prefs.getString("changeDistance", "0").equals("2")) {
            prefs.edit().remove("changeDistance").apply();
            loadCachedProfiles();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Precondition: countryCodes must be non-null and non-empty; fetchResults assigns it before
     * calling this. A gender filter on "w" records the queried gender: "m" sets hasMaleFilter and
     * any other non-empty value sets hasFemaleFilter. No gender filter marks both as covered.
     */
    public final Query applySearchFilters(Query query) {
        String gender = prefs.getString("searchGender", "");

        if (!gender.equals("")) {
            query = query.whereEqualTo("w", gender);
            if (gender.equals("m")) {
                hasMaleFilter = true;
            } else {
                hasFemaleFilter = true;
            }
        } else {
            hasMaleFilter = true;
            hasFemaleFilter = true;
        }

        // If the first code is not "all", the query is limited to those codes and the covered age
        // span is widened to include the current filter. For example, a covered span of 25-40 with
        // a filter of 20-45 becomes 20-45. With "all", the covered span is reset to 17-99.
        if (!countryCodes.get(0).equals("all")) {
            query = query.whereIn("q", countryCodes);
            if (defaultLowerAge > lowerAgeFilter) {
                defaultLowerAge = lowerAgeFilter;
            }
            if (defaultUpperAge < upperAgeFilter) {
                defaultUpperAge = upperAgeFilter;
            }
        } else {
            defaultLowerAge = 17;
            defaultUpperAge = 99;
        }

        return query;
    }

    /**
     * Reloads the caches and starts the Firestore queries; the results arrive later through
     * SurroundingsResultListener callbacks.
     */
    public final void fetchResults() {
        Query resultQuery;

        // The cache alone is shown when the device is offline, when a fetch has already set
        // fetchState to 2, or when utils.isBanned is true. The no-internet dialog appears only in
        // the offline case.
        if (!utils.isOnline(context) || fetchState == 2 || utils.isBanned(context)) {
            if (!utils.isOnline(context) && !isFinishing()) {
                utils.buildNoInternetDialog(context).show();
            }
            loadCachedProfiles();
        } else {
            // Gson returns null for the empty default string, so each missing cache becomes an
            // empty map instead of null.
            Type resultsType = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
            resultsDic = json.fromJson(prefs.getString("resultsDic", ""), resultsType);
            if (resultsDic == null) {
                resultsDic = new HashMap<>();
            }

            gameDic = json.fromJson(prefs.getString("gameDic", ""), resultsType);
            if (gameDic == null) {
                gameDic = new HashMap<>();
            }

            // The full-screen spinner shows only when nothing is listed yet and no pull-to-refresh
            // is running. Otherwise existing rows stay visible while the queries run.
            if (profiles.size() == 0 && !swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // These are set before any query starts, so a second call made in the meantime takes
            // the cache-only branch above.
            fetchState = 2;
            fetchMode = 2;
            queryCount = 0;

            // Must be assigned before applySearchFilters runs, because that method reads
            // countryCodes.get(0).
            countryCodes = utils.buildAgeOptions(prefs);

            // Each fetch starts with a new, empty pendingResults map.
            pendingResults = new HashMap<>();

            // Country-wide path: fetchStep drops to 1, and one query sorted newest-first on "t" is
            // limited to pageOffset results. Its listener receives 0 where the geo path passes the
            // tile count.
            if (fetchStep == 2) {
                fetchStep = 1;
                resultQuery = FirebaseFirestore.getInstance().collection("p").whereEqualTo("u", "u").whereEqualTo("c", prefs.getString("countryCode", "xx")).orderBy("t", Query.Direction.DESCENDING).limit(pageOffset);
                resultQuery = applySearchFilters(resultQuery);
                resultQuery.get().addOnCompleteListener(new SurroundingsResultListener(this, 0));
            } else {
                // Coordinates are stored as floats. They are widened to double here, so a missing
                // value defaults to 0.
                userLatitude = prefs.getFloat("nKoordKey", 0);
                userLongitude = prefs.getFloat("eKoordKey", 0);
                Location userLoc = new Location("loc");
                userLoc.setLatitude(userLatitude);
                userLoc.setLongitude(userLongitude);
                Location lastQuery = new Location("loc2");
                lastQuery.setLatitude(prefs.getFloat("lastQueryLat", 0));
                lastQuery.setLongitude(prefs.getFloat("lastQueryLon", 0));

                // The current position is saved as the last query position before the comparison
                // below, so the next fetch measures movement from here.
                prefs.edit().putFloat("lastQueryLat", (float)userLatitude).apply();
                prefs.edit().putFloat("lastQueryLon", (float)userLongitude).apply();

                // distanceTo returns meters, so moving more than 50 km since the last query
                // discards the whole cache. In that case the radius is also raised to
                // optimalRadius if it is smaller; for example, a radius of 20 with an optimal
                // radius of 40 becomes 40.
                if (lastQuery.distanceTo(userLoc) > 50000) {
                    prefs.edit().remove("resultsDic").apply();
                    resultsDic = new HashMap<>();
                    if (prefs.getFloat("radius", 40) < prefs.getFloat("optimalRadius", 40)) {
                        prefs.edit().putFloat("radius", prefs.getFloat("optimalRadius", 40)).apply();
                    }
                }

                sortDirection = (sortDirection == Query.Direction.DESCENDING ? Query.Direction.ASCENDING : Query.Direction.DESCENDING);

                // The four box edges are computed around the user from the stored radius, which
                // defaults to 40.
                searchRadius = prefs.getFloat("radius", 40);
                double topLat = geoHelper.getNorthLatitude(userLatitude, searchRadius);
                double bottomLat = geoHelper.getSouthLatitude(userLatitude, searchRadius);
                double eastLong = geoHelper.getEastLongitude(userLatitude, userLongitude, searchRadius);
                double westLong = geoHelper.getWestLongitude(userLatitude, userLongitude, searchRadius);
                // Shrink the bounding box slightly at the top and bottom
                topLat = topLat - ((topLat - bottomLat) * 0.03);
                // topLat has already been reduced, so the bottom margin uses the reduced span. For
                // bottom 50.0 and top 51.0, topLat becomes 50.97 and latLimit becomes 50.0 + 0.97
                // × 0.03 = 50.0291.
                double latLimit = bottomLat + ((topLat - bottomLat) * 0.03);

                ArrayList<HashMap<String, String>> geoHashes;
                // Returns one map per tile, and each map supplies a field name and value for an
                // equality filter.
                geoHashes = geoHelper.getTileKeys(userLatitude, userLongitude, searchRadius);

                GeoPoint startPoint = new GeoPoint(latLimit, westLong);
                GeoPoint endPoint = new GeoPoint(topLat, eastLong);
                String startkey, endkey;

                for (int i = 0; i < geoHashes.size(); i++) {
                    startkey = "";
                    endkey = "";

                    // Only the last entry the loop visits is kept. A map with one entry gives
                    // exactly its pair; with several entries, the result depends on HashMap order.
                    for (Map.Entry<String, String> entry : geoHashes.get(i).entrySet()) {
                        startkey = entry.getKey();
                        endkey = entry.getValue();
                    }

                    // One query per tile combines the tile equality with a range on "l" between
                    // the south-west and north-east corners, ordered on "l" in the alternating
                    // direction and capped at 300.
                    resultQuery = FirebaseFirestore.getInstance().collection("p").whereEqualTo("u", "u").whereGreaterThan( "l", startPoint).whereLessThan("l", endPoint).whereEqualTo(startkey, endkey).whereEqualTo("y", "4").orderBy("l", sortDirection).limit(300);
                    resultQuery = applySearchFilters(resultQuery);
                    // Every listener is told how many tile queries were started in this round.
                    resultQuery.get().addOnCompleteListener(new SurroundingsResultListener(this, geoHashes.size()));
                }
            }
        }
    }

    /**
     * Rebuilds profiles and visibleProfiles from the stored cache using the current filter and
     * sort preferences. It also sets lastUpdated and toggles the empty-state layout. It reads and
     * writes only preferences and fields, so it can run before the adapter exists.
     */
    public final void loadCachedProfiles() {
        Type resultsType = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
        resultsDic = json.fromJson(prefs.getString("resultsDic", ""), resultsType);
        if (resultsDic == null) {
            resultsDic = new HashMap<>();
        }
        gameDic = json.fromJson(prefs.getString("gameDic", ""), resultsType);
        if (gameDic == null) {
            gameDic = new HashMap<>();
        }

        profiles.clear();
        visibleProfiles = new ArrayList<>();
        String gender;
        int filterResult;
        ArrayList<String> removeResults = new ArrayList<>();
        userLatitude = prefs.getFloat("nKoordKey", 0);
        userLongitude = prefs.getFloat("eKoordKey", 0);
        Location userLoc = new Location("loc");
        userLoc.setLatitude(userLatitude);
        userLoc.setLongitude(userLongitude);
        // Expired keys are gathered in removeResults and removed after the loop, because removing
        // them during iteration of entrySet would fail.
        for (HashMap.Entry<String, HashMap<String, Object>> entry3 : resultsDic.entrySet()) {
            HashMap<String, Object> cd = entry3.getValue();
            // An entry is discarded if it has no "st" or if "st" plus 86,400,000 ms (24 hours) is
            // already in the past.
            if (cd.get("st") == null || Double.parseDouble(String.valueOf(cd.get("st"))) + 1000 * 60 * 60 * 24 < Calendar.getInstance().getTimeInMillis()) {
                removeResults.add(entry3.getKey());
            } else {
                ChatItem profile = new ChatItem();
                profile.id = entry3.getKey();
                // A missing age becomes "99". Ages are later parsed with Float.parseFloat, so a
                // stored age must be a numeric string.
                profile.age = cd.get("v") == null ? "99" : String.valueOf(cd.get("v"));
                // A missing gender becomes "?". The value "w" becomes "f" unless the device
                // language is German, and every other value is kept as is.
                profile.gender = cd.get("w") == null ? "?" : Locale.getDefault().getLanguage().equals("de") || !String.valueOf(cd.get("w")).equals("w") ? String.valueOf(cd.get("w")) : "f";
                // Entries without a location are skipped with continue. They are neither listed
                // nor queued for removal, so they stay in the cache.
                if (cd.get("l") == null) {
                    profile.distance = 99999999.0;
                    profile.distanceLabel = "-";
                    continue;
                } else {
                    Location otherLoc = new Location("userLoc");
                    ArrayList<Double> locDic;
                    // Gson turns a JSON array inside an Object-typed map into a list of Doubles,
                    // read here as latitude then longitude.
                    locDic = (ArrayList<Double>)cd.get("l");
                    otherLoc.setLatitude(locDic.get(0));
                    otherLoc.setLongitude(locDic.get(1));
                    double distMeters = userLoc.distanceTo(otherLoc) * 1;
                    // The exact distance is replaced by the upper edge of a bucket. For example,
                    // 7,300 m becomes 9999.0 and 650 km becomes 600000.0, so distance sorting
                    // groups users by bucket.
                    if (distMeters <= 4000) {
                        profile.distance = 3999.0;
                    } else if (distMeters <= 10000) {
                        profile.distance = 9999.0;
                    } else if (distMeters <= 50000) {
                        profile.distance = 49999.0;
                    } else if (distMeters <= 100000) {
                        profile.distance = 99999.0;
                    } else if (distMeters <= 200000) {
                        profile.distance = 199999.0;
                    } else if (distMeters <= 500000) {
                        profile.distance = 499999.0;
                    } else {
                        profile.distance = 600000.0;
                    }

                    profile.distanceLabel = utils.getDistanceLabel(profile.distance, prefs, context);
                }

                if (cd.get("n") == null) {
                    profile.name = "";
                } else {
                    profile.name = String.valueOf(cd.get("n"));
                }

                filterResult = 0;

                // A missing "t" gives an epoch date, which puts that profile last in the
                // newest-first sort.
                if (cd.get("t") == null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(0L);
                    profile.date = cal.getTime();
                    profile.statusText = getString(R.string.LANGE_HER);
                } else {
                    Calendar cal = Calendar.getInstance();
                    Long time = Long.parseLong(String.valueOf(cd.get("t")));
                    cal.setTimeInMillis(time);
                    profile.date = cal.getTime();

                    // Profiles active within the last hour
                    if ((Calendar.getInstance().getTimeInMillis() - time) / 1000.0 < 3600) {
                        if (prefs.getString("searchGender", "").equals("")) {
                            filterResult = 0;
                        } else {
                            gender = profile.gender.equals("f") ? "w" : profile.gender;
                            filterResult = gender.equals(prefs.getString("searchGender", "")) ? 0 : 2;
                        }

                        if (Float.parseFloat(profile.age) < lowerAgeFilter || Float.parseFloat(profile.age) > upperAgeFilter) {
                            filterResult = 2;
                        }

                        if (filterResult != 2) {
                            visibleProfiles.add(profile);
                        }
                    }

                    utils.setRelativeTime(context, profile);
                }

                // b1 becomes the count and the ratio is b2 divided by b1, computed in double. A b1
                // of zero therefore yields an infinite or NaN ratio, not an exception.
                if (cd.get("b1") == null || cd.get("b2") == null) {
                    profile.count = 0;
                    profile.ratio = 0;
                } else {
                    profile.count = (int)Double.parseDouble(String.valueOf(cd.get("b1")));
                    profile.ratio = (float)(Double.parseDouble(String.valueOf(cd.get("b2"))) / Double.parseDouble(String.valueOf(cd.get("b1"))));
                }

                // For comparison, "f" is mapped back to "w" to match the stored searchGender. A
                // gender of "?" never matches a set gender filter. Both age bounds are inclusive,
                // so with 18-30 an age of 30 is kept and 31 is dropped.
                if (prefs.getString("searchGender", "").equals("")) {
                    filterResult = 0;
                } else {
                    gender = profile.gender.equals("f") ? "w" : profile.gender;
                    filterResult = gender.equals(prefs.getString("searchGender", "")) ? 0 : 2;
                }

                if (Float.parseFloat(profile.age) < lowerAgeFilter || Float.parseFloat(profile.age) > upperAgeFilter) {
                    filterResult = 2;
                }

                if (filterResult == 2) continue;

                profiles.add(profile);
            }
        }

        // Newest activity first. Collections.sort is stable, so the distance sort below keeps this
        // order inside each distance bucket.
        Collections.sort(profiles, new Comparator<ChatItem>() {
            @Override
            public int compare(ChatItem o1, ChatItem o2) {
                return o2.date.compareTo(o1.date);
            }
        });

        if (prefs.getString("sortByDistance", "0").equals("2")) {
            Collections.sort(profiles, new Comparator<ChatItem>() {
                @Override
                public int compare(ChatItem o1, ChatItem o2) {
                    // Bucketed distances are at most 600000, so the difference always fits in an
                    // int; for example, 9999 − 3999 = 6000 places the nearer bucket first.
                    return (int) (o1.distance - o2.distance);
                }
            });
        }

        // lastUpdated drives the 10-minute refetch check in onCreate.
        if (profiles.size() > 0) {
            lastUpdated = profiles.get(0).date;
            emptyLayout.setVisibility(View.GONE);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0L);
            lastUpdated = cal.getTime();
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.bringToFront();
            // The empty-state text shows the ban message when utils.isBanned is true; otherwise it
            // shows the "no users found" string.
            emptyLabel.setText(utils.isBanned(context) ? getString(R.string.DU_GESPERRT) + "\n" + utils.getBanMessage(context) : getString(R.string.KEINE_NUTZER_GEFUNDEN));
        }

        progressBar.setVisibility(View.GONE);

        // Preferences are rewritten once per removed key. Each write stores the whole map as it
        // stands after that removal.
        for (String keyString : removeResults) {
            resultsDic.remove(keyString);
            prefs.edit().putString("resultsDic", json.toJson(resultsDic)).apply();
        }
    }

    /**
     * View lookups and listeners are set up only on the first opening, tracked by
     * filterSetupState. Later openings only sync the controls with the preferences.
     */
    public void showFilter() {
        if (filterSetupState != filterState) {
            filterSetupState = filterState;

            filterView = findViewById(R.id.filterView);
            genderLabel = findViewById(R.id.rowText1);
            genderSegLayout = findViewById(R.id.segLayout1);
            allGenderButton = genderSegLayout.findViewById(R.id.segButton1);
            menGenderButton = genderSegLayout.findViewById(R.id.segButton2);
            womenGenderButton = genderSegLayout.findViewById(R.id.segButton3);
            rangeLayout = findViewById(R.id.rangeLayout);
            sortLabel = findViewById(R.id.rowText2);
            sortSegLayout = findViewById(R.id.segLayout2);
            onlineSortButton = sortSegLayout.findViewById(R.id.segButton1);
            distanceSortButton = sortSegLayout.findViewById(R.id.segButton2);
            filterTitle = rangeLayout.findViewById(R.id.rowTitle);
            ageLabel = rangeLayout.findViewById(R.id.rowText);
            ageRangeSeekbar = rangeLayout.findViewById(R.id.rangeSeekBar);
            doneFilterButton = findViewById(R.id.doneFilter);
            cancelFilterButton1 = findViewById(R.id.cancelFilter1);
            cancelFilterButton2 = findViewById(R.id.cancelFilter2);

            filterTitle.setText(getString(R.string.ALTER_));
            allGenderButton.setText(getString(R.string.ALLE_));
            menGenderButton.setText(getString(R.string.MAENNER_));
            womenGenderButton.setText(getString(R.string.FRAUEN_));

            setGenderUi();
            allGenderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGenderAll();
                }
            });
            menGenderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGenderMen();
                }
            });
            womenGenderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGenderWomen();
                }
            });

            // The seekbar runs from minAge to maxAge + 7. initAgeSeekbar places the right thumb at
            // upperAge + 7 on the same shifted scale; for example, an upper age of 40 puts the
            // thumb at 47.
            final int maxAge = prefs.getInt("maxAge", 99);
            int minAge = prefs.getInt("minAge", 17);
            ageRangeSeekbar.setMinValue(minAge);
            ageRangeSeekbar.setMaxValue(maxAge + 7);
            initAgeSeekbar();
            ageRangeSeekbar.setLeftThumbColor(Color.rgb(120, 120, 120));
            ageRangeSeekbar.setLeftThumbHighlightColor(Color.rgb(100, 100, 100));
            ageRangeSeekbar.setRightThumbColor(Color.rgb(120, 120, 120));
            ageRangeSeekbar.setRightThumbHighlightColor(Color.rgb(100, 100, 100));
            ageRangeSeekbar.setBarColor(Color.rgb(200, 200, 200));
            ageRangeSeekbar.setBarHighlightColor(Color.rgb(0, 122, 255));
            ageRangeSeekbar.setCornerRadius(12f);
            // The change listener receives this activity and maxAge.
            ageRangeSeekbar.setOnRangeSeekbarChangeListener(new AgeRangeChangeListener2(SurroundingsActivity.this, maxAge));

            onlineSortButton.setText(getString(R.string.ONLINE_TITLE));

            distanceSortButton.setText(getString(R.string.DISTANZ_));

            if (prefs.getString("sortByDistance", "0").equals("2")) {
                setSortDistance();
            } else {
                setSortOnline();
            }
            onlineSortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSortOnline();
                }
            });
            distanceSortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSortDistance();
                }
            });

            doneFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   hideFilter();
                }
            });
            cancelFilterButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFilter();
                }
            });
            cancelFilterButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFilter();
                }
            });
        } else {
            // Any ages left unsaved from the last session are discarded, because initAgeSeekbar
            // re-reads them from preferences.
            setGenderUi();
            initAgeSeekbar();
            updateAgeLabel();
        }

        // The status bar color changes while the panel is open, and hideFilter restores
        // statusBarColor.
        getWindow().setStatusBarColor(context.getColor(R.color.blueBlack));
        layoutState = filterState;
        filterView.setVisibility(View.VISIBLE);
    }

    /**
     * Gender and sort were already saved by the segment buttons, so reloading the cache applies
     * them right away. A server fetch follows only if the new filter is outside the covered span
     * or uses a gender not yet queried.
     */
    public void hideFilter() {
        layoutState = defaultState;
        filterView.setVisibility(View.GONE);

        layoutState = defaultState;
        loadCachedProfiles();
        adapter.notifyDataSetChanged();
        // The empty condition means no fetch. Below 45, the upper age must stay within the covered
        // maximum; below 55, it may exceed it by up to 5; and it may never exceed it by more than
        // 15. With a covered 20-40, an upper age of 55 needs no fetch, while 50 and 56 each
        // trigger one. An unset gender reads as "all" and needs both genders covered.
        String gender = prefs.getString("searchGender", "all");
        // Query the server again only when the filter goes beyond what the last query covered
        if (lowerAgeFilter >= defaultLowerAge && (upperAgeFilter <= defaultUpperAge || upperAgeFilter >= 45) && (upperAgeFilter <= 5 + defaultUpperAge || upperAgeFilter >= 55) && upperAgeFilter <= defaultUpperAge + 15 && (!gender.equals("m") || hasMaleFilter) && (!gender.equals("w") || hasFemaleFilter) && (!gender.equals("all") || (hasMaleFilter && hasFemaleFilter))) {
        } else {
            fetchStep = 0;
            fetchResults();
        }
        getWindow().setStatusBarColor(context.getColor(R.color.statusBarColor));
    }

    /**
     * A static wrapper so code holding only the activity reference can close the panel.
     */
    public static void hideFilter(SurroundingsActivity activity) {
        activity.hideFilter();
    }

    /**
     * "All" is stored by removing searchGender, and each segment setter saves its choice
     * immediately.
     */
    public final void setGenderAll() {
        genderLabel.setText(getString(R.string.ALLE_));
        prefs.edit().remove("searchGender").apply();
        utils.styleSegmentsFirst(context, allGenderButton, menGenderButton, womenGenderButton);
    }

    public final void setGenderMen() {
        genderLabel.setText(getString(R.string.MAENNER_));
        prefs.edit().putString("searchGender", "m").apply();
        utils.styleSegmentsSecond(context, allGenderButton, menGenderButton, womenGenderButton);
    }

    public final void setGenderWomen() {
        genderLabel.setText(getString(R.string.FRAUEN_));
        prefs.edit().putString("searchGender", "w").apply();
        utils.styleSegmentsThird(context, allGenderButton, menGenderButton, womenGenderButton);
    }

    /**
     * Sorting by last activity is stored by removing the key, and sorting by distance is stored as
     * "2"; loadCachedProfiles reads only the "2".
     */
    public final void setSortOnline() {
        sortLabel.setText(getString(R.string.ONLINE_TITLE));
        prefs.edit().remove("sortByDistance").apply();
        utils.selectFirstOfTwo(context, onlineSortButton, distanceSortButton);
    }

    public final void setSortDistance() {
        sortLabel.setText(getString(R.string.DISTANZ_));
        prefs.edit().putString("sortByDistance", "2").apply();
        utils.selectSecondOfTwo(context, onlineSortButton, distanceSortButton);
    }

    /**
     * Any stored value other than "m" or "w", including none, shows "All".
     */
    public final void setGenderUi() {
        if (prefs.getString("searchGender", "all").equals("m")) {
            setGenderMen();
        } else if (prefs.getString("searchGender", "all").equals("w")) {
            setGenderWomen();
        } else {
            setGenderAll();
        }
    }

    /**
     * Re-reads both ages from preferences, overwriting the current fields. The gap of 11 sets the
     * minimum spacing the seekbar allows between the thumbs. apply() commits the new start values
     * to the seekbar.
     */
    public final void initAgeSeekbar() {
        lowerAgeFilter = prefs.getInt("lowerAge", 17);
        upperAgeFilter = prefs.getInt("upperAge", 99);
        ageRangeSeekbar.setGap(11f);
        ageRangeSeekbar.setMinStartValue(lowerAgeFilter);
        ageRangeSeekbar.setMaxStartValue(upperAgeFilter + 7);
        ageRangeSeekbar.apply();
    }

    public final void updateAgeLabel() {
        final int maxAge = prefs.getInt("maxAge", 99);
        // A "+" is appended once the upper age reaches maxAge; for example, 18 and 99 with a
        // maxAge of 99 show "18-99+".
        ageLabel.setText(upperAgeFilter >= maxAge ? lowerAgeFilter + "-" + upperAgeFilter + "+" : lowerAgeFilter + "-" + upperAgeFilter);
    }

    /** Opens the chat screen with the tapped user. */
    public final void openProfile(ChatItem item) {
        // Passes the profile's id and name as "userID" and "userName".
        Intent intent = new Intent(context, Chat.class);
        intent.putExtra("userID", item.id);
        intent.putExtra("userName", item.name);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Adds one document to collection "x" holding the stored user id, the current position and the
     * radius truncated to a string (40.7 becomes "40"). The "d" key is added only when the current
     * direction is descending.
     */
    public final void saveSearchState() {
        HashMap<String, Object> searchObj = new HashMap<>();

        searchObj.put("i", prefs.getString("googleID", ""));

        searchObj.put("l", new GeoPoint(userLatitude, userLongitude));

        searchObj.put("r", String.valueOf((int)searchRadius));

        if (sortDirection == Query.Direction.DESCENDING) {
            searchObj.put("d", "d");
        }

        FirebaseFirestore.getInstance().collection("x").add(searchObj);
    }

    @Override
    public void onBackPressed() {
        // Uses the same lastClickTime as row taps, so pressing back within 1000 ms of opening a
        // profile is ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

}
