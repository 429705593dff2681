/*
 * Shared fixtures for the nearby-list tests: static helpers prepare a returning user in prefs and
 * in the location service, write profile documents to p/{id}, read the user's own profile back,
 * build location fixes and read the first line of each row a list shows. SlowGeocoder replaces
 * Geocoder.getFromLocation through Robolectric's @Implements, so a test can hold reverse-geocoding
 * lookups on their threads and release them when it chooses: slow() arms it before the lookups
 * start, and answer() lets them reply and waits for them.
 */
package com.ixvebex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.ui.MainScreen;

/** Test data for the nearby lists: a returning user in Zurich, profiles in the Firestore stand-in, the rows shown. */
class NearbyProfiles {

    /** A returning user (intro done, tab 1 last shown) located in Zurich by network, location allowed. */
    static SharedPreferences returningUser() {
        // Moves the clock two seconds ahead before the prefs are written.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("com.ixvebex.app", 0);
        // The prefs are not cleared, so keys already present stay alongside these; googleID is not
        // set here.
        prefs.edit().putString("introDone", "2").putString("name", "Alex").putString("gender", "w")
                .putLong("birthday", System.currentTimeMillis() - 25L * 365 * 24 * 3600 * 1000)
                .putString("languageArr", "[\"de\"]").putString("lookingForArr", "[\"1\"]")
                .putString("interestArr", "[\"1\"]").putString("characterArr", "[\"1\"]")
                .putInt("lastSelectedNav", 1).putFloat("nKoordKey", 47.37f).putFloat("eKoordKey", 8.54f).commit();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, matching the NETWORK_PROVIDER fixes that fix()
        // builds.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Fine location is granted up front so no permission request interrupts the test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return prefs;
    }

    /** A profile p/{id} as its owner's app uploads it (MainScreen.uploadUserProfile). */
    static void profile(String id, String name, int age, String gender, double lat, double lon) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("n", name);
        p.put("v", String.valueOf(age));
        // "q" is the age divided by five with integer division: 24 gives "4", 37 gives "7".
        p.put("q", String.valueOf(age / 5));
        p.put("w", gender);
        p.put("c", "ch");
        p.put("t", FieldValue.serverTimestamp());
        p.put("l", new GeoPoint(lat, lon));
        // Merges the keys MainScreen derives from the longitude, as the owner's upload would.
        p.putAll(new MainScreen().tileKeys(lon));
        p.put("y", "4");
        p.put("u", "u");
        FirebaseFirestore.getInstance().collection("p").document(id).set(p);
    }

    /** The user's own p/{googleID}. */
    static DocumentSnapshot myProfile(SharedPreferences prefs) {
        // Falls back to the document id "abc" when googleID is unset, as it is after returningUser
        // alone.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("p").document(prefs.getString("googleID", "abc")).get();
        // Idles so the read has completed before getResult, which throws on an unfinished task.
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix carries the current clock time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static RecyclerView list(RecyclerView list) {
        // Measuring and laying the list out 20000 pixels tall gives every row a view holder for
        // the lookups that follow.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The first line (name, age) of every row shown. */
    static List<String> rows(RecyclerView list) {
        // Each position must have a holder after the layout; an unlaid row would make
        // findViewHolderForAdapterPosition return null.
        list(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.label1)).getText().toString());
        }
        return rows;
    }

    /** A geocoder on a slow network: a lookup waits until answer() lets the network reply, then finds Bern. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * Replaced by slow() for each round; it is null until slow() first runs, so slow() must
         * come before any lookup.
         */
        static CountDownLatch network;
        /**
         * Gains one permit as each lookup starts, which answer() counts.
         */
        static final Semaphore asked = new Semaphore(0);
        /**
         * Synchronized because lookups add their threads from worker threads while the test thread
         * reads the list.
         */
        static final List<Thread> lookups = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            // Records the caller and signals the start before blocking, so answer() can wait for
            // this lookup.
            lookups.add(Thread.currentThread());
            asked.release();
            // Waits at most five seconds; when answer() never comes the lookup still goes on and
            // returns Bern after the timeout.
            network.await(5, TimeUnit.SECONDS);
            // The answer is the same one address, locality Bern with country code CH, whatever
            // coordinates were asked.
            Address bern = new Address(Locale.GERMANY);
            bern.setLocality("Bern");
            bern.setCountryCode("CH");
            return Collections.singletonList(bern);
        }

        static void slow() {
            // A fresh latch per round, since a counted-down latch cannot be closed again.
            network = new CountDownLatch(1);
            // Drops permits and threads left from an earlier round, so answer() counts only the
            // lookups of this one.
            asked.drainPermits();
            lookups.clear();
        }

        /** The network replies; returns when the given number of lookups have asked and ended. */
        static void answer(int count) throws InterruptedException {
            // One countDown releases every lookup waiting now and lets later ones pass without
            // waiting.
            network.countDown();
            // Blocks until count lookups have started, e.g. answer(2) returns only after two calls
            // have reached getFromLocation.
            asked.acquire(count);
            // Joins a copy of the list, so threads that register meanwhile cannot disturb the
            // loop; join waits for each recorded thread to terminate.
            for (Thread lookup : new ArrayList<>(lookups)) lookup.join();
        }
    }
}
