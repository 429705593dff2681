/*
 * Tests the Surroundings tab inside the launcher for a returning user in Zurich: which nearby
 * profiles are listed and in which order, how a sparse area widens the search, pull to refresh,
 * the tab's buttons, a tap while hidden, and the location permission and geocoder flow. Profiles
 * are written with NearbyProfiles.profile before the launcher starts or before a refresh, and rows
 * returns the list's labels such as "Lena, 26". The geocoder tests install SlowGeocoder, which
 * holds place-name lookups until answer is called, so the prefs can be checked both before and
 * after the locality arrives.
 */
package com.ixvebex.app;

import static com.ixvebex.app.NearbyProfiles.fix;
import static com.ixvebex.app.NearbyProfiles.list;
import static com.ixvebex.app.NearbyProfiles.myProfile;
import static com.ixvebex.app.NearbyProfiles.profile;
import static com.ixvebex.app.NearbyProfiles.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Surroundings tab (tab 1 of the launcher) of a returning user in Zurich. */
@RunWith(RobolectricTestRunner.class)
public class SurroundingsTest {
    private Application app;
    private SharedPreferences prefs;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        prefs = NearbyProfiles.returningUser();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private BottomActivity start() {
        // Idling after setup lets the tab's first fetch finish before the list is read.
        BottomActivity bottom = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return bottom;
    }

    private static RecyclerView list(BottomActivity bottom) {
        // The list is taken from the surroundings fragment's own view and passed through
        // NearbyProfiles.list before rows reads it.
        return NearbyProfiles.list((RecyclerView) bottom.surroundingsFragment.getView().findViewById(R.id.recyclerSurroundings));
    }

    @Test
    public void nearProfilesShowSortedByDistanceFarOnesDont() {
        // Lena sits closest to the user's Zurich location and Nora farther out, while Mia's
        // coordinates lie hundreds of kilometres away; with sortByDistance "2" the nearer Lena
        // must come first and Mia must be absent.
        profile("s1a", "Nora", 24, "w", 47.45, 8.60);
        profile("s1b", "Lena", 26, "w", 47.375, 8.545);
        profile("s1c", "Mia", 22, "w", 52.52, 13.40);
        prefs.edit().putString("sortByDistance", "2").commit();

        List<String> rows = rows(list(start()));
        assertTrue(rows.contains("Lena, 26"));
        assertTrue(rows.indexOf("Lena, 26") < rows.indexOf("Nora, 24"));
        assertFalse(rows.contains("Mia, 22"));
    }

    @Test
    public void fewUsersNearbyTopsUpFromTheCountryAndWidensTheRadius() {
        // Lara lies far outside the 20 km radius but in the same country "ch"; the few nearby
        // users must be topped up from the country and the stored radius raised above 20.
        prefs.edit().putString("countryCode", "ch").putFloat("radius", 20f).putFloat("optimalRadius", 40f).commit();
        profile("s5a", "Lara", 33, "w", 46.21, 6.14);

        assertTrue(rows(list(start())).contains("Lara, 33"));
        assertTrue(prefs.getFloat("radius", 0) > 20f);
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        BottomActivity bottom = start();
        profile("s2a", "Jonas", 30, "m", 47.38, 8.55);
        // Jonas was added after the first fetch, so he is absent until a new fetch runs.
        assertFalse(rows(list(bottom)).contains("Jonas, 30"));

        // a fetch ago blocks the next one for a while
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        SwipeRefreshLayout pull = bottom.surroundingsFragment.getView().findViewById(R.id.pullToRefresh);
        // mListener is SwipeRefreshLayout's private listener field; calling its onRefresh directly
        // stands in for the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        ShadowLooper.idleMainLooper();

        assertTrue(rows(list(bottom)).contains("Jonas, 30"));
        // The spinner must be off again once the fetch is done.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void filterButtonOpensTheFilterPanelRandomButtonTheLiveTab() {
        BottomActivity bottom = start();
        bottom.surroundingsFragment.getView().findViewById(R.id.einstBtn).performClick();
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.filterView).getVisibility());
        bottom.findViewById(R.id.doneFilter).performClick();
        assertEquals(View.GONE, bottom.findViewById(R.id.filterView).getVisibility());

        // The random button must switch to the live tab, index 2, and store it as lastSelectedNav.
        bottom.surroundingsFragment.getView().findViewById(R.id.randomBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_live, bottom.navView.getSelectedItemId());
        assertEquals(2, prefs.getInt("lastSelectedNav", 0));
    }

    @Test
    public void tapOnAUserWhileHiddenAsksFirstThenOpensTheCard() {
        profile("s3a", "Emma", 28, "w", 47.371, 8.541);
        // With sichtbarUmgebung "2" set, a tap on a user first shows a dialog; confirming it must
        // remove the key, upload the own profile and open Emma's card.
        prefs.edit().putString("sichtbarUmgebung", "2").commit();
        BottomActivity bottom = start();

        RecyclerView list = list(bottom);
        list.findViewHolderForAdapterPosition(rows(list(bottom)).indexOf("Emma, 28")).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(prefs.getString("sichtbarUmgebung", null));
        // visible again: the own profile is listed in the surroundings
        assertEquals("u", myProfile(prefs).get("u"));
        assertEquals("s3a", bottom.currentProfile.userId);
    }

    @Test
    @Config(shadows = NearbyProfiles.SlowGeocoder.class)
    public void grantingLocationShowsTheListAndTracksTheUser() throws Exception {
        // The geocoder holds its answers, the permission is denied and the stored coordinates are
        // removed, so the launcher starts with no location and shows locationView.
        NearbyProfiles.SlowGeocoder.slow();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.edit().remove("nKoordKey").remove("eKoordKey").commit();
        profile("s4a", "Sara", 27, "w", 46.205, 6.145);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(46.20, 6.14));
        BottomActivity bottom = start();
        View locationView = bottom.surroundingsFragment.getView().findViewById(R.id.locationView);
        assertEquals(View.VISIBLE, locationView.getVisibility());

        bottom.surroundingsFragment.getView().findViewById(R.id.activateButton).performClick();
        // Robolectric does not answer permission requests itself, so the grant is set on the app
        // and the result callback is called by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(bottom).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bottom.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, locationView.getVisibility());
        // The coordinates come from the last known network fix at 46.20, 6.14, close to Sara.
        assertEquals(46.20f, prefs.getFloat("nKoordKey", 0), 0.001f);
        assertTrue(rows(list(bottom)).contains("Sara, 27"));
        // the list came while the place name is still on its way
        assertNull(prefs.getString("locality", null));
        // Releases one held lookup, which stores "Bern" as the locality.
        NearbyProfiles.SlowGeocoder.answer(1);
        assertEquals("Bern", prefs.getString("locality", null));
        // the single update asked for lands in the prefs too
        shadowOf(locationManager).simulateLocation(fix(46.21, 6.15));
        ShadowLooper.idleMainLooper();
        assertEquals(46.21f, prefs.getFloat("nKoordKey", 0), 0.001f);
        // A second answer(1) releases one more held lookup before the test ends.
        NearbyProfiles.SlowGeocoder.answer(1);
    }

    @Test
    @Config(shadows = NearbyProfiles.SlowGeocoder.class)
    public void theLauncherStoresAMoveAtOnceAndItsPlaceWhenTheGeocoderAnswers() throws Exception {
        NearbyProfiles.SlowGeocoder.slow();
        start();
        // The fix must be stored at once, while the locality stays empty until the held lookup is
        // answered; after that the own profile is uploaded with country "ch".
        shadowOf(locationManager).simulateLocation(fix(46.95, 7.44));
        ShadowLooper.idleMainLooper();

        assertEquals(46.95f, prefs.getFloat("nKoordKey", 0), 0.001f);
        assertNull(prefs.getString("locality", null));
        NearbyProfiles.SlowGeocoder.answer(1);
        // a new country uploads the profile
        assertEquals("ch", myProfile(prefs).get("c"));
    }

}
