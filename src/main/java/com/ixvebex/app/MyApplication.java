package com.ixvebex.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import app.ui.CoinRewardSuccessListener;
import app.ui.MainScreen;
import app.ui.MessageHandler;
import app.ui.PermissionFailureListener;
import app.ui.PurchaseRetryFailureListener;
import app.ui.PurchaseRetrySuccessListener;
import app.ui.RemoteConfigSuccessListener;
import app.ui.TimeoutTimer;
import app.ui.TokenRefreshListener;
import app.ui.UserDataListener;
import app.ui.UserStatusListener;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Runs before any screen. It signs the device in (googleID is the user's id; TimeoutTimer retries
 * while the sign-in fails) and then brings prefs up to date: remote config, the push
 * token in f/{googleID}, the user status (r) and, once, the user data (h), the start coins (sc), and a
 * request-again purchase whose upload did not get through.
 */
public class MyApplication extends Application {
    public SharedPreferences prefs;
    public Context appContext;
    public Gson jsonParser;
    public MainScreen helper;
    public MessageHandler pushSender;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        jsonParser = new Gson();
        helper = new MainScreen();
        pushSender = new MessageHandler();
        // "anfang" is the first start and "howOftenOpen" counts the starts; purchases report both.
        if (prefs.getLong("anfang", 0) == 0) {
            prefs.edit().putLong("anfang", Calendar.getInstance().getTimeInMillis()).apply();
        }
        prefs.edit().putInt("howOftenOpen", prefs.getInt("howOftenOpen", 0) + 1).apply();
        authenticateDevice();
    }

    /**
     * Starts the session for the signed-in user; with no user yet it signs the device in, and when
     * that fails (no network) it tries again in 30 s.
     */
    public void authenticateDevice() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            signIn().addOnFailureListener(e -> new TimeoutTimer(this, 30000, 1000).start());
            return;
        }
        startSession(user);
    }

    /** Signs the device in anonymously; the session starts once that succeeds. */
    public Task<AuthResult> signIn() {
        return FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener(result -> startSession(result.getUser()));
    }

    public void startSession(FirebaseUser user) {
        final String googleID = user.getUid();
        prefs.edit().putString("googleID", googleID).apply();

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate().addOnSuccessListener(new RemoteConfigSuccessListener(this, remoteConfig, user));

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenRefreshListener(this));

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("r").document(googleID).get().addOnSuccessListener(new UserStatusListener(this));
        // The user data is merged into prefs only once per install.
        if (!prefs.getString("downloadHome", "0").equals("2")) {
            db.collection("h").document(googleID).get().addOnSuccessListener(new UserDataListener(this));
        }
        // The server refuses a second start-coins entry (PERMISSION_DENIED), so they come once.
        if (!prefs.getString("downloadStartCoins", "0").equals("2")) {
            HashMap<String, Object> startCoins = new HashMap<>();
            startCoins.put("t", FieldValue.serverTimestamp());
            Task<Void> coinsTask = db.collection("sc").document(googleID).set(startCoins);
            coinsTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new CoinRewardSuccessListener(this));
            coinsTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new PermissionFailureListener(this));
        }
        // A request-again purchase whose token is still stored was not uploaded: send it again.
        if (prefs.getString("purchaseTokenRequestAgain", null) != null) {
            Calendar downloadDate = Calendar.getInstance();
            downloadDate.setTimeInMillis(prefs.getLong("anfang", 0));
            HashMap<String, Object> retry = new HashMap<>();
            retry.put("purchaseToken", prefs.getString("purchaseTokenRequestAgain", ""));
            retry.put("downloadDate", downloadDate.getTime());
            retry.put("howOftenOpen", prefs.getInt("howOftenOpen", 0));
            retry.put("t", FieldValue.serverTimestamp());
            Task<DocumentReference> retryTask = db.collection("u").document(googleID).collection("requestAgain_android").add(retry);
            retryTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new PurchaseRetrySuccessListener(this));
            retryTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new PurchaseRetryFailureListener(this));
        }
    }
}
