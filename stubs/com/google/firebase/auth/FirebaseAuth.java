// Stand-in for the Firebase Auth SDK's FirebaseAuth: signed out until an anonymous sign-in succeeds. Sign-in is a
// service, so it fails while the device has no network; the user id it gives is kept for the install in a prefs file.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseNetworkException;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() { return INSTANCE; }

    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                source.setException(new FirebaseNetworkException("A network error has occurred."));
                return;
            }
            if (getCurrentUser() == null) {
                prefs().edit().putString("uid", UUID.randomUUID().toString().replace("-", "").substring(0, 28)).apply();
            }
            FirebaseUser user = getCurrentUser();
            source.setResult(() -> user);
        });
        return source.getTask();
    }
}
