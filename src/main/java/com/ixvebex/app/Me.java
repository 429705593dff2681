/*
 * Builds the profile and settings menu fragment. onCreateView inflates the layout, opens the app's
 * private SharedPreferences, and fills a RecyclerView through MainMenuAdapter with a fixed array
 * of row labels. It attaches a UserLoader listener that maps each tapped row index to an activity,
 * an external intent, or the account-deletion flow, and drops taps that come within one second of
 * the last accepted one. After the adapter is set, preference flags may trigger a verification
 * dialog. The one-letter helpers wrap requireActivity, getString and startActivity, so every path
 * needs the fragment to be attached.
 */
package com.ixvebex.app;

import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.database.FirebaseDatabase;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.gson.Gson;

import app.ui.MainScreen;
import app.ui.ProfileMapToken;
import app.ui.ProfileSyncListener;
import app.ui.StartIntroClickListener;
import app.ui.MainMenuAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * A simple {@link Fragment} subclass.
 */
public class Me
        extends Fragment{

    public RecyclerView recycler;
    public SharedPreferences prefs;
    public View rootView;

    /**
     * Holds the SystemClock.elapsedRealtime value of the last accepted row tap. Starting at 0 lets
     * the first tap pass once the device has been up for more than a second.
     */
    public long lastClickTime = 0;
    /**
     * Supplies the online check, the no-internet dialog and saveConfig used by the
     * account-deletion branch.
     */
    public MainScreen loginHelper = new MainScreen();
    public Gson gson = new Gson();

    /**
     * Captures the host activity in onCreateView so that dialogs built later inside asynchronous
     * callbacks have a context to use.
     */
    public Context context;

    public Me() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.me, container, false);
        // Every key this fragment reads, clears or restores lives in this one private preferences
        // file.
        prefs = e().getSharedPreferences(
                "com.ixvebex.app", Context.MODE_PRIVATE);

        context = e();

        // The index of each entry is the row number tested in onRowClick, so inserting or
        // reordering an entry shifts every branch below. Rows 0, 4, 7, 11, 15, 19 and the trailing
        // empty entry at 25 have no branch and end in the final else. Row 20 also reuses its own
        // label as an extra.
        final String[] mainMenuItems = {
                "FEED",
                x(R.string.MEINE_POSTS),
                x(R.string.MEINE_KOMMENTARE),
                x(R.string.MEINE_FAVORITEN),
                "TWIQ VIP & PREMIUM",
                "Twiq VIP",
                "Twiq Premium",
                x(R.string.SPEZIALFUNKTIONEN_).toUpperCase(),
                "Power-Booster",
                x(R.string.NUTZER_ERNEUT_ANFRAGEN),
                x(R.string.ERHALTENE_BEWERTUNGEN),
                x(R.string.EINSTELLUNGEN_).toUpperCase(),
                x(R.string.PROFIL_),
                x(R.string.ANFRAGE_EINSTELLUNGEN),
                x(R.string.DISTANZ_),
                x(R.string.UEBER_APP),
                x(R.string.KONTAKT_),
                x(R.string.BEWERTEN_AUF),
                x(R.string.TEILE_DIE),
                x(R.string.SONSTIGES_),
                x(R.string.INFORMATIONEN_),
                x(R.string.DATENSCHUTZ_),
                x(R.string.NUTZUNGSBEDINGUNGEN_),
                x(R.string.LIZENZEN_),
                x(R.string.ACCOUNT_LOESCHEN),
                "",
        };

        // Fixed size tells RecyclerView that adapter changes do not resize the list itself, which
        // avoids a full relayout when notifyDataSetChanged runs from row 10.
        recycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(e(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setVerticalScrollBarEnabled(true);
        // The adapter is created before its listener is assigned, and the anonymous listener
        // captures it so row 10 can rebind the list after changing preferences.
        MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(e(),
                prefs,
                gson,
                mainMenuItems);
        mainMenuAdapter.listener = new UserLoader(){
            @Override
            public void onRowClick(View view, int row) {
                // Debounce: if the last accepted tap was at 5000 ms and a new one comes at 5600
                // ms, the 600 ms gap is under 1000 and the tap is ignored without moving the
                // timestamp. A tap at 6100 ms is accepted and stored.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent;
                // Rows 1 to 3 share FeedActivity and differ only in the feedInt extra, which is
                // sent as a String ("10", "11" or "12"), not an int. For example, row 2 sends
                // "11". The empty initial value is never sent, because only these three rows enter
                // the branch.
                if (row==1||row==2||row==3) {
                    intent = new Intent(e(), FeedActivity.class);
                    String feedExtra="";
                    if (row==1){
                        feedExtra ="10";
                    }
                    else if (row==2){
                        feedExtra = "11";
                    }
                    else if (row==3){
                        feedExtra = "12";
                    }
                    intent.putExtra("feedInt", feedExtra);
                    t0(intent);
                }
                else if (row==5 || row==6){
                    // Logs a per-row analytics event with an empty bundle before opening VIP.
                    // whichInt is row minus 5, so row 5 sends 0 and row 6 sends 1. The early
                    // return skips the slide transition at the end.
                    FirebaseAnalytics mFirebaseAnalytics;
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(e());
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent(row==5 ? "becomeVIPMe":"becomePremiumMe", bundle);
                    intent = new Intent(e(), VIP.class);
                    intent.putExtra("whichInt", row-5);
                    t0(intent);
                    return;
                }
                else if (row==8){
                    intent = new Intent(e(), PowerBooster.class);
                    t0(intent);
                    return;
                }
                else if (row==9){
                    intent = new Intent(e(), RequestAgain.class);
                    t0(intent);
                }
                else if (row==10){
                    // The newRatingArr key is removed only if it exists. The adapter also holds
                    // prefs, so notifyDataSetChanged rebinds the rows after the key is gone,
                    // before Bewertungen opens.
                    if (prefs.getString("newRatingArr", null)!=null) {
                        prefs.edit().remove("newRatingArr").apply();
                        mainMenuAdapter.notifyDataSetChanged();
                    }
                    intent = new Intent(e(), Bewertungen.class);
                    t0(intent);
                }

                else if (row==12){
                    intent = new Intent(e(), Settings.class);
                    t0(intent);
                }
                else if (row==13){
                    intent = new Intent(e(), SettingsSwitch.class);
                    t0(intent);
                }
                else if (row==14) {
                    intent = new Intent(e(), SettingsSeg.class);
                    t0(intent);
                }
                else if (row==16){
                    // ACTION_SENDTO with mailto: data restricts the chooser to mail handlers. The
                    // recipient, the subject-free body and the device details below are filled in
                    // as extras.
                    Intent send = new Intent(Intent.ACTION_SENDTO);
                    Uri uri = Uri.parse("mailto:");
                    send.setData(uri);
                    send.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"} );

                    String model = Build.MODEL;
                    String manufacturer = Build.MANUFACTURER;
                    // Avoids printing the manufacturer twice. With manufacturer "acme" and model
                    // "acme X1", the result is "Acme X1". With model "X1", the manufacturer is
                    // prepended, giving "Acme X1" again.
                    if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                        model = capitalizeFirst(model);
                    } else {
                        model = capitalizeFirst(manufacturer) + " " + model;
                    }
                    String topString = x(R.string.GERAETEMODELL_) +": "+ model;
                    String systemVersion =x(R.string.ANDROID_VERSION_) +": "+Build.VERSION.SDK_INT;
                    // This default keeps the label with an empty value if the package lookup below
                    // throws.
                    String appVersion = x(R.string.APP_VERSION_) +" :";
                    try {
                        PackageInfo pInfo = e().getPackageManager().getPackageInfo(e().getPackageName(),0);
                        appVersion = x(R.string.APP_VERSION_) +": "+pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The two flags are joined with no separator. For example, vipKey "0" and
                    // premiumKey "1" give "01", and both absent gives "00".
                    String userStatus =x(R.string.STATUS_) +": "+ prefs.getString("vipKey", "0")+ prefs.getString("premiumKey", "0");
                    String userNumber =x(R.string.NUTZER_ID) +": "+ prefs.getString("googleID", "");
                    // The leading blank lines leave room for the user's own text above the device,
                    // version, status and user-ID block.
                    send.putExtra(Intent.EXTRA_TEXT, "\n"+"\n"+"\n"+"\n"+"\n"+"App: "+x(R.string.app_name)+"\n"+topString+"\n"+systemVersion+"\n"+appVersion+"\n"+userStatus+"\n"+userNumber+"\n\n"+x(R.string.SUPPORT_));
                    try {
                        // createChooser throws ActivityNotFoundException when no mail app can take
                        // the intent. The catch turns that into a toast instead of a crash.
                        t0(Intent.createChooser(send, x( R.string.MAILANBIETER_AUSWAEHLEN)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(e(), R.string.KEINE_MAILANBIETER,
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                else if (row==17){
                    // Tries the store app's market: scheme first. If no app handles it, the catch
                    // opens the same package page over https in a browser.
                    String appPackageName = e().getPackageName();
                    try {
                        t0(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        t0(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    return;
                }
                else if (row==18){
                    // The share link depends on the default locale's language: German, French, or
                    // anything else. Each link is read from a preference with its own built-in
                    // default, and the result is inserted into the ICH_EMPFEHLE format string
                    // through y.
                    String appLink;
                    if (isLanguage("de")) {
                        appLink = prefs.getString("linkDE", "https://share.example/app");
                    }else if (isLanguage("fr")) {
                        appLink = prefs.getString("linkFR", "https://share.example/fr");
                    }else {
                        appLink = prefs.getString("linkEN", "https://share.example/go");
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Twiq");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, y(R.string.ICH_EMPFEHLE, appLink));
                    // The chooser is given an empty title, so the system decides what heading, if
                    // any, to show.
                    t0(Intent.createChooser(sendIntent, ""));
                    return;
                }
                else if (row==20){
                    // Passes the row's own label as the whichTitle extra so LicencesView can title
                    // itself from the menu text.
                    intent = new Intent(e(), LicencesView.class);
                    intent.putExtra("whichTitle", mainMenuItems[row]);
                    t0(intent);
                }
                else if (row==21){
                    // Only German gets its own privacy link. Every other language uses the English
                    // one. Both links can be overridden through preferences.
                    String datenschutzLink;
                    if (isLanguage("de")) {
                        datenschutzLink = prefs.getString("schutzDE", "https://www.legal.example/datenschutzrichtlinie");
                    }else {
                        datenschutzLink = prefs.getString("schutzEN", "https://www.legal.example/privacy-policy");
                    }
                    t0(new Intent(Intent.ACTION_VIEW, Uri.parse(datenschutzLink)));
                    return;
                }
                else if (row==22){
                    // Same language split as the privacy link, here for the terms-of-use page.
                    String regelLink;
                    if (isLanguage("de")) {
                        regelLink = prefs.getString("regelDE", "https://www.legal.example/nutzungsbedingungen");
                    }else {
                        regelLink = prefs.getString("regelEN", "https://www.legal.example/terms-of-use");
                    }
                    t0(new Intent(Intent.ACTION_VIEW, Uri.parse(regelLink)));
                    return;
                }
                else if (row==23){
                    intent = new Intent(e(), Licences.class);
                    t0(intent);
                }
                else if (row==24){
                    // Account deletion is offered only when loginHelper reports a connection.
                    // Otherwise the no-internet dialog is built instead. Either dialog is shown by
                    // the single show call after the branch.
                    AlertDialog dialog;
                    if (loginHelper.isOnline(context)){
                        dialog = new AlertDialog.Builder(context).create();
                        dialog.setTitle(x(R.string.ACCOUNT_LOESCHEN));
                        dialog.setMessage(x(R.string.ACCOUNT_LOESCHEN_TEXT));
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, x( R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Confirming writes a server timestamp into the zDelProfile document keyed
                        // by googleID, falling back to "abc" if the key is unset. Both the success
                        // and failure listeners are registered on the main thread, because they
                        // touch preferences and show dialogs.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, x( R.string.LOESCHEN_), new DataHandler() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Map<String, Object> zDeleteProfile = new HashMap<>();
                                zDeleteProfile.put("t", FieldValue.serverTimestamp());

                                Task<Void> deleteTask = FirebaseFirestore.getInstance().collection("zDelProfile").document(
                                        prefs.getString("googleID", "abc")).set(zDeleteProfile);
                                Executor mainExecutor = TaskExecutors.MAIN_THREAD;
                                deleteTask.addOnSuccessListener(mainExecutor, new ProfileHandler() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                // Runs only after the deletion marker is stored. It
                                                // removes the user's node under "u" in the Realtime
                                                // Database by writing null to it.
                                                FirebaseDatabase.getInstance().getReference("u").child(
                                                        prefs.getString("googleID", "abc")).setValue(null);

                                                // These values are copied out before the preferences
                                                // are cleared further down, so they can be written
                                                // back afterwards. Missing strings read as "", the
                                                // country code as "XX", and the coordinates as 0.
                                                String chattedIDsSub = prefs.getString("chattedIds", "");
                                                String bonusCodesSub = prefs.getString("bonusCodesArr", "");
                                                String deniedArraySub = prefs.getString("deniedArray", "");
                                                String requestedArraySub = prefs.getString("requestedArray", "");
                                                String phonenumberSub = prefs.getString("phoneCountryCode", "XX");
                                                String loveIDsSub = prefs.getString("loveIDs", "");
                                                String dislikeIDsSub = prefs.getString("dislikeIDs", "");
                                                float nKoordKey = prefs.getFloat("nKoordKey", 0);
                                                float eKoordKey = prefs.getFloat("eKoordKey", 0);
                                                String chatNumberDic = prefs.getString("chatNumberDic", "");
                                                String CDENumberDic = prefs.getString("CDENumberDic", "");
                                                String codeDicString = prefs.getString("codeDic", "");

                                                // codeDic holds a JSON map whose keys name documents
                                                // in collection "i". Gson returns null for an empty
                                                // string, so a missing codeDic skips the batch
                                                // entirely.
                                                Type typeCode = new ProfileMapToken(this).getType();
                                                HashMap<String, String> codeDicOldRef = (HashMap<String, String>) new Gson().fromJson(codeDicString, typeCode);
                                                // Delete every stored code document in a single write
                                                if (codeDicOldRef != null) {
                                                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                                                    com.google.firebase.firestore.WriteBatch batch = db.batch();

                                                    Iterator<Map.Entry<String, String>> iter = codeDicOldRef.entrySet().iterator();
                                                    while (iter.hasNext()) {
                                                        Map.Entry<String, String> deleteIterOld = iter.next();

                                                        com.google.firebase.firestore.DocumentReference documentReference = FirebaseFirestore.getInstance().collection("i").document(deleteIterOld.getKey());
                                                        batch.delete(documentReference);
                                                    }
                                                    // The batch commit is started without listeners, so
                                                    // the flow continues whether or not the deletes
                                                    // succeed.
                                                    batch.commit();
                                                }

                                                // googleID and android_id are kept across the clear.
                                                // The restored googleID is also used as the document
                                                // ID in the fetch below.
                                                String userID = prefs.getString("googleID", "abc");
                                                String android_id = prefs.getString("android_id", "");
                                                // Each edit is applied in call order, so the clear
                                                // lands first and the puts that follow survive it.
                                                // Moving the clear after them would wipe the
                                                // restored values.
                                                prefs.edit().clear().apply();
                                                prefs.edit().putString("googleID", userID).apply();
                                                prefs.edit().putString("android_id", android_id).apply();

                                                // Saved lists are written back only if they were
                                                // non-empty, so an empty or missing list stays
                                                // absent after the clear.
                                                if (!chattedIDsSub.equals("")) {
                                                    prefs.edit().putString("chattedIds", chattedIDsSub).apply();
                                                }
                                                if (!bonusCodesSub.equals("")) {
                                                    prefs.edit().putString("bonusCodesArr", bonusCodesSub).apply();
                                                }
                                                if (!deniedArraySub.equals("")) {
                                                    prefs.edit().putString("deniedArray", deniedArraySub).apply();
                                                }
                                                if (!requestedArraySub.equals("")) {
                                                    prefs.edit().putString("requestedArray", requestedArraySub).apply();
                                                }
                                                if (!loveIDsSub.equals("")) {
                                                    prefs.edit().putString("loveIDs", loveIDsSub).apply();
                                                }
                                                if (!dislikeIDsSub.equals("")) {
                                                    prefs.edit().putString("dislikeIDs", dislikeIDsSub).apply();
                                                }
                                                if (!chatNumberDic.equals("")) {
                                                    prefs.edit().putString("chatNumberDic", chatNumberDic).apply();
                                                }
                                                if (!CDENumberDic.equals("")) {
                                                    prefs.edit().putString("CDENumberDic", CDENumberDic).apply();
                                                }

                                                // saveConfig runs on the freshly cleared
                                                // preferences. The country code and coordinates are
                                                // then restored unconditionally, even if they hold
                                                // the fallback values. countryCode is the lowercased
                                                // copy, for example "DE" becomes "de" and "XX"
                                                // becomes "xx".
                                                loginHelper.saveConfig(prefs);
                                                prefs.edit().putString("phoneCountryCode", phonenumberSub).apply();
                                                prefs.edit().putString("countryCode", phonenumberSub.toLowerCase()).apply();
                                                prefs.edit().putFloat("nKoordKey",nKoordKey).apply();
                                                prefs.edit().putFloat("eKoordKey",eKoordKey).apply();
                                                // Re-reads the user's document in collection "r".
                                                // The result is handled on the main thread by
                                                // ProfileSyncListener, which receives this handler.
                                                FirebaseFirestore.getInstance().collection("r").document(
                                                        userID).get()
                                                        .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ProfileSyncListener(this));

                                                // Cancels every notification from the app, clears
                                                // the session with a new MainScreen, and tells
                                                // BackupManager the package's data has changed.
                                                NotificationManager notificationManager = (NotificationManager) e().getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.cancelAll();
                                                new MainScreen().clearSession(context);

                                                BackupManager.dataChanged("com.ixvebex.app");

                                                // The confirmation dialog's OK button is handled by
                                                // StartIntroClickListener, which receives this
                                                // handler.
                                                AlertDialog dialog = new AlertDialog.Builder(context).create();
                                                dialog.setTitle(x(R.string.ACCOUNT_GELOESCHT));
                                                dialog.setMessage(x(R.string.ACCOUNT_WURDE_GELOESCHT));
                                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new StartIntroClickListener(this));
                                                dialog.show();
                                            }
                                        });
                                // On failure, nothing in the preferences or remote data has been
                                // touched yet. The error dialog only dismisses, so the user can
                                // try again from the menu.
                                deleteTask.addOnFailureListener(mainExecutor, new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                AlertDialog dialog = new AlertDialog.Builder(context).create();
                                                dialog.setTitle(x(R.string.FEHLER_));
                                                dialog.setMessage(x(R.string.PROBIERE_ES_ERNEUT));
                                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        });
                            }
                        });
                    }
                    else {
                        dialog = loginHelper.buildNoInternetDialog(context);
                    }
                    dialog.show();
                    return;
                }
                else {
                    return;
                }
                // Only branches that did not return reach this point: rows 1–3, 9, 10, 12, 13, 14,
                // 20 and 23. They all share the right-slide transition.
                e().overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
            }
        };
        recycler.setAdapter(mainMenuAdapter);

        // A value of "2" triggers a one-time success notice. The key is removed before the dialog
        // is shown, so the notice appears only once.
        if (prefs.getString("verifiedProfileNew", "0").equals("2")) {
            prefs.edit().remove("verifiedProfileNew").apply();
            AlertDialog dialog;
            dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(x(R.string.GESCHAFFT_));
            dialog.setMessage(x(R.string.WIRD_VERIFIZIERT));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else if (prefs.getString("verifiedProfile", "0").equals("0") && prefs.getString("verifyAllowed", "0").equals("4") && prefs.getLong("askVerifyDate", 0) < Calendar.getInstance().getTimeInMillis() ) {
            // The next reminder is pushed 36 hours ahead: 1000*3600*36 = 129,600,000 ms, which
            // still fits in an int before being added to the long timestamp.
            prefs.edit().putLong("askVerifyDate", Calendar.getInstance().getTimeInMillis() + 1000*3600*36).apply();
            AlertDialog dialog;
            dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(x(R.string.PROFIL_VERIFIZIEREN));
            dialog.setMessage(x(R.string.PROFIL_VERIFIZIEREN_TEXT));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, x(R.string.PROFIL_VERIFIZIEREN), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface thedialog, int which) {
                    thedialog.dismiss();
                    // Accepting the prompt opens FaceDetection with the same slide transition used
                    // by the menu rows.
                    Intent intent = new Intent(e(), FaceDetection.class);
                    t0(intent);
                    e().overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_out);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, x( R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * These helpers go through requireActivity and getString, so calling them while the fragment
     * is detached throws instead of returning null.
     */
    public FragmentActivity e() { return requireActivity(); }
    public String x(int id) { return getString(id); }
    public String y(int id, Object... args) { return getString(id, args); }
    public void t0(Intent intent) { startActivity(intent); }

    /**
     * Row taps of the menu (MainMenuAdapter casts its listener to this). DataHandler is the
     * delete-account confirmation, ProfileHandler its success step.
     */
    public abstract class UserLoader implements MainMenuAdapter.RowClickListener {
        /**
         * Each nested level keeps an explicit reference to the object that encloses it: me to the
         * fragment, outerA to the row listener, outerB to the confirmation handler.
         */
        public final Me me = Me.this;

        public abstract void onRowClick(View view, int row);

        public abstract class DataHandler implements DialogInterface.OnClickListener {
            public final UserLoader outerA = UserLoader.this;

            public abstract class ProfileHandler implements OnSuccessListener<Object> {
                public final DataHandler outerB = DataHandler.this;
            }
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged. For example, "acme"
     * becomes "Acme". An empty string returns "", which avoids substring failing on a zero-length
     * input.
     */
    public final String capitalizeFirst(String str) {
        if (str.length() == 0) return "";
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Compares only the language part of the default locale, so German locales in any region count
     * as "de".
     */
    private static boolean isLanguage(String language) {
        return Locale.getDefault().getLanguage().equals(language);
    }

}
