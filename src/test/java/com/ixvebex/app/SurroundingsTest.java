package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.MainScreen;

/** The Surroundings tab of a returning user (tab 1 last shown) and ActivateLocation. */
@RunWith(RobolectricTestRunner.class)
public class SurroundingsTest {
    private Application app;
    private SharedPreferences prefs;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.ixvebex.app", 0);
        prefs.edit().putString("introDone", "2").putString("name", "Alex").putString("gender", "w")
                .putLong("birthday", System.currentTimeMillis() - 25L * 365 * 24 * 3600 * 1000)
                .putString("languageArr", "[\"de\"]").putString("lookingForArr", "[\"1\"]")
                .putString("interestArr", "[\"1\"]").putString("characterArr", "[\"1\"]")
                .putString("googleID", "me").putInt("lastSelectedNav", 1)
                .putFloat("nKoordKey", 47.37f).putFloat("eKoordKey", 8.54f).commit();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // a device locating by network only
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A profile p/{id} as the user's own app uploads it (MainScreen.uploadUserProfile). */
    private static void profile(String id, String name, int age, String gender, double lat, double lon) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("n", name);
        p.put("v", String.valueOf(age));
        p.put("q", String.valueOf(age / 5));
        p.put("w", gender);
        p.put("c", "ch");
        p.put("t", FieldValue.serverTimestamp());
        p.put("l", new GeoPoint(lat, lon));
        p.putAll(new MainScreen().tileKeys(lon));
        p.put("y", "4");
        p.put("u", "u");
        FirebaseFirestore.getInstance().collection("p").document(id).set(p);
    }

    private static DocumentSnapshot myProfile() {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("p").document("me").get();
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private BottomActivity start() {
        BottomActivity bottom = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return bottom;
    }

    private static RecyclerView list(BottomActivity bottom) {
        return list((RecyclerView) bottom.surroundingsFragment.getView().findViewById(R.id.recyclerSurroundings));
    }

    private static RecyclerView list(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The first line (name, age) of every row shown. */
    private static List<String> rows(BottomActivity bottom) {
        return rows(list(bottom));
    }

    private static List<String> rows(RecyclerView list) {
        list(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.label1)).getText().toString());
        }
        return rows;
    }

    @Test
    public void nearProfilesShowSortedByDistanceFarOnesDont() {
        profile("s1a", "Nora", 24, "w", 47.45, 8.60);
        profile("s1b", "Lena", 26, "w", 47.375, 8.545);
        profile("s1c", "Mia", 22, "w", 52.52, 13.40);
        prefs.edit().putString("sortByDistance", "2").commit();

        List<String> rows = rows(start());
        assertTrue(rows.contains("Lena, 26"));
        assertTrue(rows.indexOf("Lena, 26") < rows.indexOf("Nora, 24"));
        assertFalse(rows.contains("Mia, 22"));
    }

    @Test
    public void fewUsersNearbyTopsUpFromTheCountryAndWidensTheRadius() {
        prefs.edit().putString("countryCode", "ch").putFloat("radius", 20f).putFloat("optimalRadius", 40f).commit();
        profile("s5a", "Lara", 33, "w", 46.21, 6.14);

        assertTrue(rows(start()).contains("Lara, 33"));
        assertTrue(prefs.getFloat("radius", 0) > 20f);
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        BottomActivity bottom = start();
        profile("s2a", "Jonas", 30, "m", 47.38, 8.55);
        assertFalse(rows(bottom).contains("Jonas, 30"));

        // a fetch ago blocks the next one for a while
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        SwipeRefreshLayout pull = bottom.surroundingsFragment.getView().findViewById(R.id.pullToRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        ShadowLooper.idleMainLooper();

        assertTrue(rows(bottom).contains("Jonas, 30"));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void tapOnAUserWhileHiddenAsksFirstThenOpensTheCard() {
        profile("s3a", "Emma", 28, "w", 47.371, 8.541);
        prefs.edit().putString("sichtbarUmgebung", "2").commit();
        BottomActivity bottom = start();

        RecyclerView list = list(bottom);
        list.findViewHolderForAdapterPosition(rows(bottom).indexOf("Emma, 28")).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(prefs.getString("sichtbarUmgebung", null));
        // visible again: the own profile is listed in the surroundings
        assertEquals("u", myProfile().get("u"));
        assertEquals("s3a", bottom.currentProfile.userId);
    }

    @Test
    public void grantingLocationShowsTheListAndTracksTheUser() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.edit().remove("nKoordKey").remove("eKoordKey").commit();
        profile("s4a", "Sara", 27, "w", 46.205, 6.145);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(46.20, 6.14));
        BottomActivity bottom = start();
        View locationView = bottom.surroundingsFragment.getView().findViewById(R.id.locationView);
        assertEquals(View.VISIBLE, locationView.getVisibility());

        bottom.surroundingsFragment.getView().findViewById(R.id.activateButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(bottom).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bottom.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, locationView.getVisibility());
        assertEquals(46.20f, prefs.getFloat("nKoordKey", 0), 0.001f);
        assertTrue(rows(bottom).contains("Sara, 27"));
        // the single update asked for lands in the prefs too
        shadowOf(locationManager).simulateLocation(fix(46.21, 6.15));
        ShadowLooper.idleMainLooper();
        assertEquals(46.21f, prefs.getFloat("nKoordKey", 0), 0.001f);
    }

    @Test
    public void activateLocationButtonAsksForLocationAndStoresTheFix() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(46.95, 7.44));
        Intent intent = new Intent(app, ActivateLocation.class).putExtra("typeInt", "2");
        ActivateLocation screen = Robolectric.buildActivity(ActivateLocation.class, intent).setup().get();
        assertEquals(app.getString(R.string.AKTIVIERE_STANDORT), screen.locationLabel1.getText().toString());

        screen.locationButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.STANDORT_AKTIVIERT), screen.locationLabel1.getText().toString());
        assertEquals(46.95f, prefs.getFloat("nKoordKey", 0), 0.001f);
        assertEquals(new GeoPoint(46.95f, 7.44f), myProfile().get("l"));
        screen.locationButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void standaloneListFiltersByGenderAndOpensAChat() {
        profile("s6a", "Tim", 31, "m", 47.372, 8.542);
        profile("s6b", "Anna", 29, "w", 47.373, 8.543);
        SurroundingsActivity screen = Robolectric.buildActivity(SurroundingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.recyclerSurroundings);
        assertTrue(rows(list).contains("Anna, 29"));

        // filter panel: men only, done
        screen.findViewById(R.id.btnRight).performClick();
        screen.findViewById(R.id.segLayout1).findViewById(R.id.segButton2).performClick();
        screen.findViewById(R.id.doneFilter).performClick();
        List<String> rows = rows(list);
        assertTrue(rows.contains("Tim, 31"));
        assertFalse(rows.contains("Anna, 29"));
        assertEquals("m", prefs.getString("searchGender", null));

        list.findViewHolderForAdapterPosition(rows.indexOf("Tim, 31")).itemView.performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("s6a", chat.getStringExtra("userID"));
    }
}
