// Stand-in for the Firebase Auth SDK's FirebaseAuth: signed out until an anonymous sign-in succeeds. Sign-in is a
// service, so it fails while the device has no network; the user id it gives is kept for the install in a prefs file.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;

import java.util.UUID;

import standin.StandIn;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() { return INSTANCE; }

    private static SharedPreferences prefs() {
        return StandIn.app().getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public Task<AuthResult> signInAnonymously() {
        NetworkInfo network = ((ConnectivityManager) StandIn.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return StandIn.done(null, new FirebaseNetworkException("A network error has occurred."));
        }
        if (getCurrentUser() == null) {
            prefs().edit().putString("uid", UUID.randomUUID().toString().replace("-", "").substring(0, 28)).apply();
        }
        FirebaseUser user = getCurrentUser();
        return StandIn.done(() -> user, null);
    }
}
