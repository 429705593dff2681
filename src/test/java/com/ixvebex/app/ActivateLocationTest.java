/*
 * Drives the ActivateLocation screen under Robolectric, starting with fine location denied. A tap
 * must raise a permission request. The grant is then delivered by hand, and the network provider's
 * last fix must reach both the preferences and the own profile. A held-back geocoder reply lets
 * the checks run before and after the place name arrives. A second tap must close the screen.
 */
package com.ixvebex.app;

import static com.ixvebex.app.NearbyProfiles.fix;
import static com.ixvebex.app.NearbyProfiles.myProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.firebase.firestore.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** ActivateLocation: the button asks for location, the grant stores and uploads the fix, then the button closes. */
@RunWith(RobolectricTestRunner.class)
public class ActivateLocationTest {
    private Application app;
    private SharedPreferences prefs;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        prefs = NearbyProfiles.returningUser();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    @Config(shadows = NearbyProfiles.SlowGeocoder.class)
    public void activateLocationButtonAsksForLocationAndStoresTheFix() throws Exception {
        NearbyProfiles.SlowGeocoder.slow();
        // With the permission denied, the screen opens with the activate label, and the tap has to
        // request the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(46.95, 7.44));
        Intent intent = new Intent(app, ActivateLocation.class).putExtra("typeInt", "2");
        ActivateLocation screen = Robolectric.buildActivity(ActivateLocation.class, intent).setup().get();
        assertEquals(app.getString(R.string.AKTIVIERE_STANDORT), screen.locationLabel1.getText().toString());

        screen.locationButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        // Robolectric only records the request, so the grant is set in the shadow first and then
        // handed to the callback explicitly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.STANDORT_AKTIVIERT), screen.locationLabel1.getText().toString());
        assertEquals(46.95f, prefs.getFloat("nKoordKey", 0), 0.001f);
        // 46.95f widens to about 46.9500007629, so this equality holds only if the stored point
        // also went through float.
        assertEquals(new GeoPoint(46.95f, 7.44f), myProfile(prefs).get("l"));
        // the screen answered while the place name is still on its way
        assertNull(prefs.getString("locality", null));
        // Releases the held geocoder reply; only after this are the locality and the country code
        // c written.
        NearbyProfiles.SlowGeocoder.answer(1);
        assertEquals("Bern", prefs.getString("locality", null));
        assertEquals("ch", myProfile(prefs).get("c"));
        // In the activated state, the same button finishes the activity instead of asking again.
        screen.locationButton.performClick();
        assertTrue(screen.isFinishing());
    }

}
