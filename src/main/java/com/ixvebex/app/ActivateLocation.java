/*
 * Guides the user through turning on location: one button first checks that a GPS or network
 * provider is enabled, then asks for fine location access, and once access is granted it becomes a
 * close button. After a grant, the last known network fix is stored and a single coarse update is
 * requested. Both paths end in geocodeLocation, which writes place names off the main thread and
 * uploads the profile. permissionState is shared by the button handler and the permission
 * callback, and it decides whether the next tap checks again or finishes the screen.
 */
package com.ixvebex.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.LocationSettingsListener;
import app.ui.MainScreen;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen that asks for fine location access, stores the coordinates and geocoded place names in
 * the "com.ixvebex.app" preferences and uploads the user profile after each update.
 */
@SuppressWarnings("All")
public class ActivateLocation extends AppCompatActivity {
    public TextView locationLabel1;
    public TextView locationLabel2;
    public Button locationButton;
    /**
     * Elapsed-realtime milliseconds of the last accepted back or up press, used to drop presses
     * that come within 1000 ms of it.
     */
    public long lastClickTime = 0;
    /**
     * Button state: 0 means location is set up and the next tap closes the screen, while 2 means
     * access or a provider is still missing and the next tap checks again. Starts at 2.
     */
    public int permissionState = 2;
    public Context context;
    public MainScreen appUtils;
    public SharedPreferences prefs;
    /**
     * Holds the network provider's last known fix, read after the grant; it stays null if there
     * was none.
     */
    public Location lastLocation;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 99 is the request code passed to requestPermissions in the button handler, so results
        // for any other request are ignored.
        if (requestCode == 99) {
            // The grant array can be empty when the request is cancelled, so its length is checked
            // before its first entry is read.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                LocationUpdateListener locationUpdateListener = new LocationUpdateListener();
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    // The cached fix gives coordinates right away while the single update below is
                    // awaited. Coordinates are cast to float, so they are stored with float
                    // precision.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        double lat = lastLocation.getLatitude();
                        double lon = lastLocation.getLongitude();
                        prefs.edit().putFloat("nKoordKey", (float) lat).apply();
                        prefs.edit().putFloat("eKoordKey", (float) lon).apply();

                        // Uploads now with the new coordinates; geocodeLocation uploads again once
                        // place names are known.
                        appUtils.uploadUserProfile(context);
                        geocodeLocation(lastLocation);
                    }

                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    // A null looper delivers the callback on the calling thread's looper, which
                    // here is the main thread. The listener then stores the fresh fix and geocodes
                    // it, overwriting the values taken from the cached fix.
                    locationManager.requestSingleUpdate(criteria, locationUpdateListener, null);

                    locationLabel1.setText(R.string.STANDORT_AKTIVIERT);
                    locationLabel2.setText(R.string.STANDORT_AKTIVIERT_TEXT);

                    locationButton.setText(getString(R.string.FERTIG_));
                    // Only reached after a grant, so a later tap now finishes the screen.
                    permissionState = 0;
                }
            }
        }

    }

    /**
     * The Geocoder call is a blocking network lookup, so it runs on a thread of its own. Each field
     * is written only when non-null, so a missing field keeps its earlier stored value. The profile
     * is uploaded on success and also after an IOException.
     */
    public final void geocodeLocation(Location location) {
        Geocoder gcd = new Geocoder(context, Locale.getDefault());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one result. A null or empty list leaves all stored names as
                    // they were, but the profile is still uploaded.
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        String currentLocality = addresses.get(0).getLocality();
                        if (currentLocality != null) {
                            prefs.edit().putString("locality", addresses.get(0).getLocality()).apply();
                        }

                        String administrativeArea = addresses.get(0).getAdminArea();
                        if (administrativeArea != null) {
                            prefs.edit().putString("administrativeArea", addresses.get(0).getAdminArea()).apply();
                        }

                        String country = addresses.get(0).getCountryName();
                        if (country != null) {
                            prefs.edit().putString("country", addresses.get(0).getCountryName()).apply();
                        }

                        String countryCode = addresses.get(0).getCountryCode();
                        if (countryCode != null) {
                            // The country code is stored lower-cased, so "DE" becomes "de".
                            prefs.edit().putString("countryCode", countryCode.toLowerCase()).apply();
                        }
                    }

                    appUtils.uploadUserProfile(context);
                } catch (IOException e) {
                    appUtils.uploadUserProfile(context);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Drops a second press within one second of the last accepted one. For example, with the
        // last press at 5000 ms, a press at 5600 ms is ignored (600 < 1000) and a press at 6200 ms
        // finishes the screen.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        // Plays the slide-out animations instead of the default close transition.
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activate_location);

        // This is the same preferences file that geocodeLocation and the listener write to.
        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        appUtils = new MainScreen();

        context = this;

        getSupportActionBar().setTitle(getString(R.string.STANDORT_AKTIVIEREN));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);

        locationLabel1 = findViewById(R.id.locationLabel1);
        locationLabel2 = findViewById(R.id.locationLabel2);
        locationButton = findViewById(R.id.locationButton);

        // The launching intent must carry a "typeInt" string extra, or equals is called on null
        // and onCreate throws. "2" shows the activation text and any other value shows the
        // discover-users text.
        if (getIntent().getStringExtra("typeInt").equals("2")) {
            locationLabel1.setText(R.string.AKTIVIERE_STANDORT);
            locationLabel2.setText(R.string.AKTIVIERE_STANDORT_TEXT);
        } else {
            locationLabel1.setText(R.string.ENTDECKE_NUTZER);
            locationLabel2.setText(R.string.ENTDECKE_NUTZER_TEXT);
        }

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once setup is done, the button acts only as a close button.
                if (permissionState == 0) {
                    finish();
                } else {
                    boolean gps_enabled = false;
                    boolean network_enabled = false;

                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // A provider query that throws is treated as disabled, so the flag keeps its
                    // false default.
                    try {
                        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ignored) {
                    }

                    try {
                        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ignored) {
                    }

                    // With both providers off, a permission request would not yield a fix, so the
                    // dialog sends the user toward the system settings instead.
                    if (!gps_enabled && !network_enabled) {
                        permissionState = 2;

                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle(getString(R.string.ORTUNG_DEAKTIVIERT));
                        dialog.setMessage(getString(R.string.GO_TO_SETTINGS));
                        dialog.setPositiveButton(getString(R.string.EINSTELLUNGEN_), new LocationSettingsListener(ActivateLocation.this));
                        // below line is used for setting negative button for our dialog box
                        String neg = "OK";
                        dialog.setNegativeButton(neg, null);

                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    } else {
                        // If access is already granted, only the state changes: no location is
                        // read, the labels keep their text, and the next tap closes the screen.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            permissionState = 2;
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    99);
                        } else {
                            permissionState = 0;
                        }
                    }
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Shares lastClickTime with onBackPressed, so a back press and an up tap within one
            // second count as one.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return true;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return (true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Receives the single update requested after the grant; only onLocationChanged does any work.
     */
    public class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Overwrites the coordinates that the last known fix may have stored earlier.
            prefs.edit().putFloat("nKoordKey", (float) location.getLatitude()).apply();
            prefs.edit().putFloat("eKoordKey", (float) location.getLongitude()).apply();

            // get location information
            geocodeLocation(location);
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
}
