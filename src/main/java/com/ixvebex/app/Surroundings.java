/*
 * Shows a list of other users near the device, built from Firestore queries over a bounding box
 * around the stored coordinates and from a JSON cache kept in SharedPreferences. Location comes
 * from the last known network fix and a single coarse update; each fix is written to the
 * "nKoordKey"/"eKoordKey" preferences, and fetchNearbyUsers reads them back from there.
 * fetchNearbyUsers sends one query per tile key, or one country-wide query, and passes this
 * fragment to NearbyQueryListener. When offline, banned or already fetching, it falls back to
 * loadCachedResults, which rebuilds the shared nearbyUsers list that the adapter displays. Flags
 * such as locationState, fetchState and fetchStage use 0 and 2 as their main states and decide
 * which of these paths runs.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.PrefHelper;

import app.ui.ChatItem;
import app.ui.MainScreen;
import app.ui.NearbyQueryListener;
import app.ui.SurroundingsAdapter;
import app.ui.TileGrid;

import java.io.IOException;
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

/**
 * Fragment holding the nearby-users list; most of its state is public so that its static helper
 * and the query listener can reach it.
 */
public class Surroundings extends Fragment {

    public Gson gson = new Gson();
    /**
     * Holds the JSON in the "gameDic" preference. It is reloaded, or replaced by an empty map when
     * the preference is missing, before each fetch and each cache rebuild.
     */
    public HashMap<String, HashMap<String, Object>> gameCache = new HashMap<>();
    public TileGrid geoMath = new TileGrid();
    public long lastClickTime = 0;
    /**
     * 2 when location providers are off or fine-location permission is missing, 0 once permission
     * is granted; at 2 the list is swapped for the location prompt.
     */
    public int locationState = 0;
    /**
     * Becomes 2 on the first fix the listener receives, so only that first fix can start a fetch.
     */
    public int locationFixed = 0;
    /**
     * Values from helper.buildAgeOptions; applyFilters reads the first entry to decide whether to
     * filter on "q".
     */
    public List<String> queryParams;
    public int lowerAge = 17;
    public int upperAge = 99;
    public boolean searchMale = false;
    public boolean searchFemale = false;
    public int filterLowerAge = 17;
    public int filterUpperAge = 99;
    /**
     * Limit for the country-wide query only; the tile queries use a fixed 300.
     */
    public int queryLimit = 0;
    /**
     * Reset to 0, together with pendingResults, at the start of each fetch.
     */
    public int pendingCount = 0;
    /**
     * Set to 2 when a fetch starts; while it stays 2, fetchNearbyUsers shows cached results
     * instead of querying.
     */
    public int fetchState = 0;
    /**
     * Also set to 2 when a fetch starts; at 2, pull-to-refresh only reloads the cache.
     */
    public int listState = 0;
    /**
     * 2 makes the next fetch use the country-wide query and then sets it to 1; every other caller
     * here sets it to 0 to get the tile queries.
     */
    public int fetchStage = 0;

    public CountDownTimer countdownTimer;
    public double latitude = 0;
    public double longitude = 0;
    public Location lastLocation;
    /**
     * Overwritten from the "radius" preference on each tile fetch; publishLocation sends it
     * truncated to an int.
     */
    public double radiusKm = 40;
    /**
     * Flipped before every tile fetch, so consecutive fetches order by "l" in opposite directions.
     */
    public Query.Direction sortDirection = Query.Direction.DESCENDING;
    /**
     * Entries expire 24 hours after their "st" value; loadCachedResults drops expired ones and
     * writes the rest back.
     */
    public HashMap<String, HashMap<String, Object>> resultsCache = new HashMap<>();
    public HashMap<String, HashMap<String, Object>> pendingResults = new HashMap<>();
    /**
     * Date of the newest cached entry, or the epoch when the list is empty, so an empty list
     * always looks out of date to onCreateView.
     */
    public Date lastUpdate;
    public SwipeRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    public ArrayList<ChatItem> nearbyUsers = new ArrayList<>();
    /**
     * Users in range whose "t" value is under one hour old; unlike nearbyUsers it is replaced with
     * a new list on each rebuild.
     */
    public ArrayList<ChatItem> filteredUsers = new ArrayList<>();
    public SharedPreferences prefs;
    /**
     * List clicks are ignored when this is 2.
     */
    public int permissionState = 0;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout emptyContainer;
    public ProgressBar progressBar;
    public TextView messageLabel;
    public int selectedIndex = 0;
    public MainScreen helper;
    public ConstraintLayout locationView;

    /**
     * Receives the single location update requested in requestLocation and decides whether that
     * fix is worth a new fetch.
     */
    public class SurroundingsLocationListener implements LocationListener {

        /**
         * Every fix is stored and geocoded, but only the first one can start a fetch: it fetches
         * when there is no last known location, or when it lies more than 1000 m from it. A first
         * fix 800 m from the last known one is stored without fetching, and the next fetch uses
         * it.
         */
        @Override
        public void onLocationChanged(Location location) {
            // Floats keep about 0.4 m of precision at a latitude near 50°, which is enough for
            // these distance checks.
            prefs.edit().putFloat("nKoordKey", (float) location.getLatitude()).apply();
            prefs.edit().putFloat("eKoordKey", (float) location.getLongitude()).apply();
            saveLocality(location);

            if (locationFixed != 2) {
                locationFixed = 2;
                if (lastLocation != null) {
                    if (lastLocation.distanceTo(location) > 1000) {
                        fetchStage = 0;
                        fetchNearbyUsers();
                    }
                } else {
                    fetchStage = 0;
                    fetchNearbyUsers();
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }

    /**
     * Static, so it can be called from inner listeners. It ignores indexes outside nearbyUsers,
     * which can happen if the list was rebuilt after the row was drawn. When helper.tryOpenChat
     * returns false, the card overlay opens with type "U" instead.
     */
    public static void openProfileAt(Surroundings fragment, int i) {
        if (fragment.nearbyUsers.size() > i && i >= 0) {
            fragment.selectedIndex = i;
            ChatItem item = fragment.nearbyUsers.get(i);
            if (!fragment.helper.tryOpenChat(fragment.e(), fragment.prefs, fragment.e(), item)) {
                ((BottomActivity) fragment.e()).showCardOverlay(item, "U", null);
            }
        }
    }

    /**
     * Rebuilds nearbyUsers and filteredUsers from the cached JSON without any network access. It
     * removes expired entries and applies the gender and age filters from the preferences. It then
     * sorts the list and sets the empty-state views. It needs helper, prefs and the bound views
     * before its first call.
     */
    public final void loadCachedResults() {
        Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
        }.getType();
        // gson returns null for an empty or missing string, so both caches fall back to empty
        // maps.
        resultsCache = gson.fromJson(prefs.getString("resultsDic", ""), type);
        if (resultsCache == null) {
            resultsCache = new HashMap<>();
        }
        gameCache = gson.fromJson(prefs.getString("gameDic", ""), type);
        if (gameCache == null) {
            gameCache = new HashMap<>();
        }

        nearbyUsers.clear();
        filteredUsers = new ArrayList<>();
        ArrayList<Object> removeKeys = new ArrayList<>();
        latitude = prefs.getFloat("nKoordKey", 0);
        longitude = prefs.getFloat("eKoordKey", 0);
        Location deviceLocation = new Location("loc");
        deviceLocation.setLatitude(latitude);
        deviceLocation.setLongitude(longitude);

        for (Map.Entry<String, HashMap<String, Object>> entry : resultsCache.entrySet()) {
            HashMap<String, Object> userMap = entry.getValue();
            // "st" is parsed as a double of epoch milliseconds: an entry stamped 25 hours ago
            // gives st + 86400000 < now and is queued for removal, while a missing "st" is removed
            // too. Entries without "l" are kept but not shown.
            Object zeit = userMap.get("st");
            // Cached entries expire after 24 hours
            if (zeit == null || Double.parseDouble(String.valueOf(zeit)) + 86400000.0d < Calendar.getInstance().getTimeInMillis()) {
                removeKeys.add(entry.getKey());
            } else if (userMap.get("l") != null) {
                // The entry key, activity and resources are handed to createProfile, which builds
                // the ChatItem whose gender, age, date and distance are read below.
                ChatItem item = helper.createProfile(userMap, entry.getKey(), e(), s());

                if (userMap.get("t") != null) {
                    Calendar.getInstance();
                    long timestamp = Long.parseLong(String.valueOf(userMap.get("t")));
                    // Age of the "t" timestamp in seconds; 3600 means one hour.
                    double abstand = ((double) (Calendar.getInstance().getTimeInMillis() - timestamp)) / 1000.0d;
                    // Because ^ binds tighter than &&, the middle test passes when no search
                    // gender is set, or when the item's gender (with "f" mapped to "w") equals it.
                    // With search gender "w", an item of gender "f" passes. Age must also lie
                    // within lowerAge..upperAge inclusive.
                    if (abstand < 3600.0d && !(!prefs.getString("searchGender", "").equals("") && (item.gender.equals("f") ? "w" : item.gender).equals(prefs.getString("searchGender", "")) ^ true) && !(Float.parseFloat(item.age) < ((float) lowerAge) || Float.parseFloat(item.age) > ((float) upperAge))) {
                        filteredUsers.add(item);
                    }
                }

                // The first part reduces to "no search gender set, or item.gender equals it
                // exactly", with no "f" to "w" mapping here. Age must lie within
                // lowerAge..upperAge; Float.parseFloat throws if item.age is not numeric.
                if ((!(prefs.getString("searchGender", "").equals("") ^ true) || item.gender.equals(prefs.getString("searchGender", ""))) && !(Float.parseFloat(item.age) < ((float) lowerAge)) && !(Float.parseFloat(item.age) > ((float) upperAge))) {
                    // The displayed gender comes from the raw "w" value: missing gives "?", and
                    // "w" becomes "f" unless the language is German.
                    if (userMap.get("w") == null) {
                        item.gender = "?";
                    } else if (!PrefHelper.isLanguage("de") && String.valueOf(userMap.get("w")).equals("w")) {
                        item.gender = "f";
                    } else {
                        item.gender = String.valueOf(userMap.get("w"));
                    }
                    nearbyUsers.add(item);
                }
            }
        }

        // Newest date first; the optional distance sort below depends on this order for ties.
        Collections.sort(nearbyUsers, new Comparator<ChatItem>() {
            @Override
            public int compare(ChatItem user1, ChatItem user2) {
                return user2.date.compareTo(user1.date);
            }
        });

        if (prefs.getString("sortByDistance", "0").equals("2")) {
            Collections.sort(nearbyUsers, new Comparator<ChatItem>() {
                @Override
                public int compare(ChatItem user1, ChatItem user2) {
                    // Distances are compared exactly. Collections.sort is stable, so equal
                    // distances keep the newest-first order from the sort above.
                    return Double.compare(user1.distance, user2.distance);
                }
            });
        }

        // lastUpdate is the first item's date, which is only the newest entry when the distance
        // sort did not run.
        if (nearbyUsers.size() > 0) {
            lastUpdate = nearbyUsers.get(0).date;
            emptyContainer.setVisibility(View.GONE);
        } else {
            Calendar cal = Calendar.getInstance();
            // An empty list sets lastUpdate to the epoch, so the ten-minute staleness test in
            // onCreateView passes.
            cal.setTimeInMillis(0);
            lastUpdate = cal.getTime();
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.bringToFront();
            // A ban takes priority over the plain "no users" text; e() is checked because the
            // fragment may be detached.
            if (e() != null && helper.isBanned(e())) {
                messageLabel.setText(e().getString(R.string.DU_GESPERRT) + "\n" + helper.getBanMessage(e()));
            } else {
                messageLabel.setText(e().getString(R.string.KEINE_NUTZER_GEFUNDEN));
            }
        }

        progressBar.setVisibility(View.GONE);

        // Expired keys are removed only after the loop, because removing during iteration over
        // entrySet would throw ConcurrentModificationException.
        for (Object key : removeKeys) {
            resultsCache.remove(key);
            prefs.edit().putString("resultsDic", gson.toJson(resultsCache)).apply();
        }
    }

    /**
     * Entry point for a network refresh. It does nothing without an activity. It queries only when
     * online, not banned and fetchState is not 2; otherwise it may show the no-internet dialog and
     * rebuilds from the cache. Callers set fetchStage first to choose between the tile queries and
     * the country-wide query.
     */
    public final void fetchNearbyUsers() {
        if (e() == null) {
            return;
        } else if (helper.isOnline(e()) && fetchState != 2 && !helper.isBanned(e())) {
            Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
            }.getType();
            resultsCache = gson.fromJson(prefs.getString("resultsDic", ""), type);
            if (resultsCache == null) {
                resultsCache = new HashMap<>();
            }
            gameCache = gson.fromJson(prefs.getString("gameDic", ""), type);
            if (gameCache == null) {
                gameCache = new HashMap<>();
            }
            // The spinner shows only on an empty list without a pull-to-refresh in progress, so
            // existing rows stay visible while new data loads.
            if (nearbyUsers.size() != 0 || refreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            }
            // Set before any query is sent, so a second call during the fetch takes the cached
            // path.
            fetchState = 2;
            listState = 2;

            pendingCount = 0;
            // Must be assigned before applyFilters, which reads its first entry.
            queryParams = helper.buildAgeOptions(prefs);
            pendingResults = new HashMap<>();

            // A country-wide query ordered by newest "t", keyed on the lowercased code saved by
            // saveLocality ("xx" if none is saved yet). It returns early, so the tile queries and
            // the sort-direction flip are skipped.
            if (fetchStage == 2) {
                // Country-wide query instead of the location-based ones
                fetchStage = 1;
                Query query = FirebaseFirestore.getInstance().collection("p")
                        .whereEqualTo("u", "u")
                        .whereEqualTo("c", prefs.getString("countryCode", "xx"))
                        .orderBy("t", Query.Direction.DESCENDING)
                        .limit(queryLimit);
                query = applyFilters(query);
                // A count of 0 is passed here, where the tile path passes the number of tile
                // queries.
                query.get().addOnCompleteListener(new NearbyQueryListener(this, 0));
                return;
            }

            latitude = prefs.getFloat("nKoordKey", 0);
            longitude = prefs.getFloat("eKoordKey", 0);
            Location loc1 = new Location("loc");
            loc1.setLatitude(latitude);
            loc1.setLongitude(longitude);
            Location loc2 = new Location("loc2");
            // The previous query position is read before being overwritten just below; with no
            // earlier query it is 0,0, so the first fetch nearly always counts as a big move.
            loc2.setLatitude(prefs.getFloat("lastQueryLat", 0));
            loc2.setLongitude(prefs.getFloat("lastQueryLon", 0));

            prefs.edit().putFloat("lastQueryLat", (float) latitude).apply();
            prefs.edit().putFloat("lastQueryLon", (float) longitude).apply();

            // A move of more than 50 km between queries makes the cached results useless. The
            // cache is cleared, and the radius is raised to "optimalRadius" if it had been set
            // lower.
            if (loc2.distanceTo(loc1) > 50000) {
                prefs.edit().remove("resultsDic").apply();
                resultsCache = new HashMap<>();
                if (prefs.getFloat("radius", 40) < prefs.getFloat("optimalRadius", 40)) {
                    prefs.edit().putFloat("radius", (float) prefs.getFloat("optimalRadius", 40)).apply();
                }
            }

            // Alternate the sort order on every fetch
            sortDirection = sortDirection == Query.Direction.DESCENDING
                    ? Query.Direction.ASCENDING
                    : Query.Direction.DESCENDING;

            radiusKm = prefs.getFloat("radius", 40);
            // Bounding box from TileGrid for the stored position and radius, in degrees.
            double northMax = geoMath.getNorthLatitude(latitude, radiusKm);
            double southMax = geoMath.getSouthLatitude(latitude, radiusKm);
            double eastMax = geoMath.getEastLongitude(latitude, longitude, radiusKm);
            double westMax = geoMath.getWestLongitude(latitude, longitude, radiusKm);
            // Pull both latitude bounds inwards by 3 %
            northMax -= (northMax - southMax) * 0.03d;
            southMax += (northMax - southMax) * 0.03d;

            // Each map holds a field name and its tile prefix for one query; one query is sent per
            // map.
            ArrayList<HashMap<String, String>> hashPrefixes = geoMath.getTileKeys(latitude, longitude, radiusKm);

            GeoPoint cornerSW = new GeoPoint(southMax, westMax);
            GeoPoint cornerNE = new GeoPoint(northMax, eastMax);

            for (int i = 0; i < hashPrefixes.size(); i++) {
                String field = "";
                String prefix = "";
                // Only the last entry of each map is kept, so each map is expected to hold a
                // single pair.
                for (Map.Entry<String, String> entry : hashPrefixes.get(i).entrySet()) {
                    field = entry.getKey();
                    prefix = entry.getValue();
                }

                // The range on "l" is a GeoPoint comparison, and the orderBy on "l" is required
                // because "l" carries the inequality. Each tile query adds equality filters on its
                // tile field and "y", and is capped at 300 results.
                Query locationQuery = FirebaseFirestore.getInstance().collection("p")
                        .whereEqualTo("u", "u")
                        .whereGreaterThan("l", cornerSW)
                        .whereLessThan("l", cornerNE)
                        .whereEqualTo(field, prefix)
                        .whereEqualTo("y", "4")
                        .orderBy("l", sortDirection)
                        .limit(300);
                locationQuery = applyFilters(locationQuery);
                // Each listener learns how many tile queries were sent in this fetch.
                locationQuery.get().addOnCompleteListener(new NearbyQueryListener(this, hashPrefixes.size()));
            }
        } else {
            // e() is non-null here because of the check at the top; the dialog is skipped while
            // the activity is finishing.
            if (!helper.isOnline(e()) && !e().isFinishing()) {
                helper.buildNoInternetDialog(e()).show();
            }
            loadCachedResults();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.surroundings, container, false);
        emptyContainer = view.findViewById(R.id.bgSurroundings);
        recyclerView = view.findViewById(R.id.recyclerSurroundings);
        messageLabel = view.findViewById(R.id.bgLabel);
        progressBar = view.findViewById(R.id.progressVC1);
        prefs = e().getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        helper = new MainScreen();

        // The filter bounds start equal to the saved age range; applyFilters widens or resets them
        // later.
        lowerAge = prefs.getInt("lowerAge", 17);
        upperAge = prefs.getInt("upperAge", 99);
        filterLowerAge = lowerAge;
        filterUpperAge = upperAge;

        refreshLayout = view.findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // During or after a fetch (listState 2) a pull only reloads the cache. The spinner
                // is stopped at once in both cases, so it never tracks the network fetch.
                if (listState != 2) {
                    fetchStage = 0;
                    fetchNearbyUsers();
                } else {
                    loadCachedResults();
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }
        });

        // Mode 0 only updates locationState silently; no dialog or permission request is shown.
        checkLocationSettings(0);
        loadCachedResults();

        // Fetches on creation only when the saved nav tab is 1, the newest cached entry is over 10
        // minutes (600000 ms) older than helper's newest timestamp, and location is usable.
        if (prefs.getInt("lastSelectedNav", 1) == 1 && lastUpdate.getTime() + 600000 < helper.getNewestTimestamp(e()).getTime() && locationState != 2) {
            fetchStage = 0;
            fetchNearbyUsers();
        }

        layoutManager = new LinearLayoutManager(e(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        // The adapter shares nearbyUsers, so each later rebuild only needs notifyDataSetChanged.
        adapter = new SurroundingsAdapter(e(), nearbyUsers, s());
        ((SurroundingsAdapter) adapter).onItemClickListener = new SurroundingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int index) {
                // Clicks less than 1000 ms apart are ignored by comparing elapsedRealtime values,
                // which are unaffected by clock changes.
                if (permissionState != 2) {
                    if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                        lastClickTime = SystemClock.elapsedRealtime();
                        // When "sichtbarUmgebung" is "2", a dialog lets the user clear that
                        // setting; confirming removes it, uploads the profile and then opens the
                        // tapped profile.
                        if (prefs.getString("sichtbarUmgebung", "0").equals("2") && !e().isFinishing()) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(e()).create();
                            alertDialog.setTitle((CharSequence) getString(R.string.FUNKTION_DEAKTIVIERT));
                            alertDialog.setMessage((CharSequence) getString(R.string.DEAKTIVIERT_TEXT, (CharSequence) getString(R.string.DIE_UMGEBUNGSLISTE), (CharSequence) getString(R.string.SIE_)));
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) getString(R.string.AKTIVIEREN_), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PrefHelper.remove(prefs, "sichtbarUmgebung");
                                    helper.uploadUserProfile(e());
                                    openProfileAt(Surroundings.this, index);
                                }
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            return;
                        }
                        openProfileAt(Surroundings.this, index);
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                // On each touch-down the parent is asked not to intercept, so the list keeps
                // vertical gestures; returning false still lets the RecyclerView handle the touch
                // itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent event) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        Button filterButton = view.findViewById(R.id.einstBtn);
        filterButton.setOnClickListener(new View.OnClickListener() {
            // Opens the filter screen owned by BottomActivity.
            @Override
            public void onClick(View v) {
                ((BottomActivity) e()).showFilterView();
            }
        });

        Button randomButton = view.findViewById(R.id.randomBtn);
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the third bottom navigation item by its position in the menu.
                BottomNavigationView nav = ((BottomActivity) e()).navView;
                nav.setSelectedItemId(nav.getMenu().getItem(2).getItemId());
            }
        });

        // Without usable location the list is replaced by a prompt, and pull-to-refresh is
        // disabled so it cannot start a fetch.
        if (locationState == 2) {
            locationView = view.findViewById(R.id.locationView);
            locationView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            emptyContainer.setVisibility(View.GONE);

            Button activateButton = view.findViewById(R.id.activateButton);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 2 shows the settings dialog or the permission request; only when
                    // location is already usable is the location requested right away.
                    checkLocationSettings(2);
                    if (locationState == 0) {
                        requestLocation();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prefs.getString("changeDistance", "0").equals("2")) {
            prefs.edit().remove("changeDistance").apply();
            loadCachedResults();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets locationState from the provider and permission state, and in mode 2 also prompts the
     * user. With both providers off, mode 0 leaves locationState as it was. A missing permission
     * sets it to 2 in any mode, and only granted permission sets it to 0.
     */
    public void checkLocationSettings(int mode) {
        LocationManager lm = (LocationManager) e().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // isProviderEnabled may throw; a failure counts as the provider being off.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        if (!gps_enabled && !network_enabled) {
            if (mode == 2) {
                locationState = 2;
                AlertDialog.Builder dialog = new AlertDialog.Builder(e());
                dialog.setTitle((CharSequence) getString(R.string.ORTUNG_DEAKTIVIERT));
                dialog.setMessage((CharSequence) getString(R.string.GO_TO_SETTINGS));
                dialog.setPositiveButton((CharSequence) getString(R.string.EINSTELLUNGEN_), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        e().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                dialog.setNegativeButton("OK", null);
                dialog.show();
            }
        } else if (ContextCompat.checkSelfPermission(e(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            locationState = 2;
            if (mode == 2) {
                Object host = getHost();
                // requestPermissions needs an attached host, so this fails with an explicit
                // message instead.
                if (host == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                // Request code 99 is the one onRequestPermissionsResult checks for.
                requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 99);
            }
        } else {
            locationState = 0;
        }
    }

    /**
     * Shows the list and fetches once from the last known network location, if there is one. It
     * also asks for a single coarse update, whose listener may fetch again, and then shows an
     * explanation dialog. It returns after showResults if neither fine nor coarse permission is
     * held.
     */
    public final void requestLocation() {
        // Mode 0 only switches the views back to the list; the fetch below is what loads data.
        showResults(0);
        SurroundingsLocationListener locationListener = new SurroundingsLocationListener();
        LocationManager lm = (LocationManager) e().getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(e(), "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(e(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return;
        }

        // May be null when the network provider has no cached fix; the single update below still
        // covers that case.
        lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastLocation != null) {
            prefs.edit().putFloat("nKoordKey", (float) lastLocation.getLatitude()).apply();
            prefs.edit().putFloat("eKoordKey", (float) lastLocation.getLongitude()).apply();
            if (e() != null) {
                helper.uploadUserProfile(e());
            }
            saveLocality(lastLocation);
            fetchStage = 0;
            fetchNearbyUsers();
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // A null Looper makes the listener run on the calling thread's looper.
        lm.requestSingleUpdate(criteria, locationListener, null);

        ((BottomActivity) e()).refreshSurroundings();

        if (!e().isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(e()).create();
            alertDialog.setTitle((CharSequence) getString(R.string.UMGEBUNGSLISTE_));
            alertDialog.setMessage((CharSequence) getString(R.string.UMGEBUNGSLISTE_TEXT));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence) getString(R.string.VERSTANDEN_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Shorthand for getActivity; it returns null while the fragment is detached, which is why many
     * callers check it.
     */
    public FragmentActivity e() {
        return getActivity();
    }

    /**
     * Shorthand for getResources.
     */
    public Resources s() {
        return getResources();
    }

    /**
     * Adds one document to collection "x" with the googleID, the current coordinates and the
     * radius as a truncated int string (40.7 becomes "40"). "d" is added only for descending
     * order.
     */
    public final void publishLocation() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("i", prefs.getString("googleID", ""));
        data.put("l", new GeoPoint(latitude, longitude));
        data.put("r", String.valueOf((int) radiusKm));
        if (sortDirection == Query.Direction.DESCENDING) {
            data.put("d", "d");
        }
        FirebaseFirestore.getInstance().collection("x").add(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on the code sent by checkLocationSettings, with the first result granted and
        // the fine-location permission confirmed.
        if (requestCode == 99 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(e(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
            requestLocation();
        }
    }

    /**
     * Adds the gender and age-bucket filters to a query. A set search gender adds a filter on "w"
     * and sets the matching flag, and an empty one sets both flags; this method never clears them.
     * queryParams must already be assigned.
     */
    public final Query applyFilters(Query query) {
        String gender = prefs.getString("searchGender", "");
        if (!gender.equals("")) {
            query = query.whereEqualTo("w", gender);
            if (gender.equals("m")) {
                searchMale = true;
            } else {
                searchFemale = true;
            }
        } else {
            searchMale = true;
            searchFemale = true;
        }
        // Unless the first option is "all", results are limited to the listed "q" values. The
        // filter bounds widen to include the saved range: filterLowerAge 25 with lowerAge 20
        // becomes 20.
        if (!queryParams.get(0).equals("all")) {
            query = query.whereIn("q", queryParams);
            if (filterLowerAge > lowerAge) {
                filterLowerAge = lowerAge;
            }
            if (filterUpperAge < upperAge) {
                filterUpperAge = upperAge;
            }
        } else {
            filterLowerAge = 17;
            filterUpperAge = 99;
        }
        return query;
    }

    /**
     * Switches from the location prompt back to the list. Mode 2 also fetches, but only when at
     * least one stored coordinate is non-zero, so an unset 0,0 position never starts a fetch.
     */
    public void showResults(int mode) {
        emptyContainer.setVisibility(View.GONE);
        locationView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setEnabled(true);
        if (mode == 2 && (prefs.getFloat("nKoordKey", 0) != 0.0f || prefs.getFloat("eKoordKey", 0) != 0.0f)) {
            fetchNearbyUsers();
        }
    }

    /**
     * Reverse-geocodes a fix and saves locality, admin area, country and lowercased country code.
     * Each field is saved only when present. The profile is uploaded whether the lookup succeeds
     * or throws an IOException.
     */
    public final void saveLocality(Location userLocation) {
        if (e() != null) {
            Geocoder geocoder = new Geocoder(e(), Locale.getDefault());
            // The lookup is a blocking network call, so it runs on a thread of its own.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the best match is asked for; a null or empty result leaves the
                        // saved values unchanged.
                        List<Address> locationList = geocoder.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 1);
                        if (locationList != null && locationList.size() > 0) {
                            if (locationList.get(0).getLocality() != null) {
                                prefs.edit().putString("locality", locationList.get(0).getLocality()).apply();
                            }
                            if (locationList.get(0).getAdminArea() != null) {
                                prefs.edit().putString("administrativeArea", locationList.get(0).getAdminArea()).apply();
                            }
                            if (locationList.get(0).getCountryName() != null) {
                                prefs.edit().putString("country", locationList.get(0).getCountryName()).apply();
                            }
                            if (locationList.get(0).getCountryCode() != null) {
                                prefs.edit().putString("countryCode", locationList.get(0).getCountryCode().toLowerCase()).apply();
                            }
                        }
                        // The fragment may have been detached while the lookup ran, so the
                        // activity is checked again on this thread.
                        if (e() != null) {
                            helper.uploadUserProfile(e());
                        }
                    } catch (IOException e) {
                        if (e() != null) {
                            helper.uploadUserProfile(e());
                        }
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
