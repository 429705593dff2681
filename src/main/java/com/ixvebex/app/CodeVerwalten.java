package com.ixvebex.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import com.google.android.gms.tasks.TaskExecutors;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.Gson;
import app.ui.ChatItem;
import app.ui.MainScreen;
import app.ui.RowAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Details of one code, given by the "code" (codeDic key) and "name" extras: share, copy, delete
 * and the list of users it reached.
 */
public class CodeVerwalten extends AppCompatActivity {

    public SharedPreferences prefs;
    public Context context;
    public Gson json;
    public MainScreen helper;

    public String code;
    public String codeName;
    public HashMap<String, HashMap<String, Object>> codeDic = new HashMap<>();
    public long lastClickTime = 0;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public ArrayList<ChatItem> sharedEntries = new ArrayList<>();
    public ArrayList<ChatItem> anonymousEntries = new ArrayList<>();
    /**
     * 0 until the first onStart, then 2; see onStart.
     */
    public int resumeState = 0;  // prevent double call

    /**
     * Called when CodeVerwalten view is opened
     * by the user
     *
     * @param savedInstanceState last state of the application
     *                           that is saved on the device
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_verwalten);
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        json = new Gson();
        context = this;
        helper = new MainScreen();

        // get the extras from the previous intent
        code = getIntent().getStringExtra("code");
        codeName = getIntent().getStringExtra("name");
        // Must run before the rows are counted, because totalPosition depends on the entry lists.
        // If the code is missing it finishes the activity, but onCreate still continues with empty
        // lists.
        loadEntries();
        // show the name of the code as screen title
        getSupportActionBar().setTitle(codeName);
        // configure the action bar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        // labels of the rows of the screen
        final String[] rows = new String[]{getString(R.string.CODE_TEILEN).toUpperCase(), getString(R.string.CODE_SELBER_TEILEN), getString(R.string.CODE_ANONYM_TEILEN), getString(R.string.CODE_KOPIEREN),
                getString(R.string.TEILE_CODES_FOOTER), getString(R.string.ERSTELLUNGSDATUM_).toUpperCase(), "", "", getString(R.string.CODE_LOESCHEN).toUpperCase(),
                getString(R.string.CODE_LOESCHEN), getString(R.string.CODE_LOESCHEN_TEXT) + "\n"};
        // An empty list still takes one row. For example, 3 personal and 0 anonymous recipients
        // give 15 + 3 + 1 = 19 rows, with the delete row at 17.
        final int totalPosition = totalPositionCount();
        // layout the recyclerView
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        RowAdapter rowAdapter = new RowAdapter(context, rows, codeDic.get(code), sharedEntries, anonymousEntries, totalPosition, prefs);
        adapter = rowAdapter;
        rowAdapter.listener = new RowClickHandler() {
            @Override
            public void onRowClick(final View view, int position) {
                // if user is in tutorial make sure that is only can click on share message
                if (prefs.getString("geheimTutorial", "0")
                        .equals("2") && position != 2) {
                    showTutorialDialog();
                    return;
                }

                Intent myIntent;
                // share text
                if (position == 1) {
                    myIntent = new Intent(context, SpracheWaehlen.class);
                    myIntent.putExtra("name", codeName);
                // share as anonymous
                } else if (position == 2) {
                    // check if code is allowed
                    if (!helper.findForbiddenWord(codeName).equals("")) {
                        AlertDialog dialog = new AlertDialog.Builder(CodeVerwalten.this).create();
                        dialog.setTitle(getString(R.string.VERBOTENER_INHALT));
                        dialog.setMessage(getString(R.string.DER_CODE_BEINHALTET, helper.findForbiddenWord(codeName)));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog1, i) -> dialog1.dismiss());
                        dialog.show();
                        return;
                    }
                    myIntent = new Intent(context, TwiqInvite.class);
                    myIntent.putExtra("code", code);
                    myIntent.putExtra("name", codeName);
                // copy code to clipboard
                } else if (position == 3) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    assert clipboard != null;
                    // Copies the display name, not the codeDic key.
                    ClipData clip = ClipData.newPlainText(codeName, codeName);
                    clipboard.setPrimaryClip(clip);

                    AlertDialog dialog = new AlertDialog.Builder(CodeVerwalten.this).create();
                    dialog.setTitle(getString(R.string.CODE_WURDE_KOPIERT, codeName));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog12, i) -> dialog12.dismiss());
                    dialog.show();
                    return;
                // if delete button is pressed
                } else if (position == totalPositionCount() - 2) {
                    // Taps less than 1000 ms apart are ignored, so only one confirmation dialog
                    // opens.
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                        return;
                    } else {
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                    if (isFinishing()) {
                        return;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(CodeVerwalten.this).create();
                    dialog.setTitle(getString(R.string.CODE_LOESCHEN));
                    dialog.setMessage(getString(R.string.CODE_WIRKLICH_LOESCHEN));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.LOESCHEN_), (dialog13, i) -> {
                        dialog13.dismiss();
                        // check if the user has internet connection
                        if (!helper.isOnline(context)) {
                            helper.buildNoInternetDialog(context).show();
                            return;
                        }

                        // delete the code on the server
                        FirebaseFirestore.getInstance().collection("i").document(code.toLowerCase()).delete()
                                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, v -> {
                                    // remove the code locally
                                    codeDic.remove(code);
                                    prefs.edit().putString("codeDic", json.toJson(codeDic)).apply();
                                    finish();
                                    overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
                                    // refresh the list of codes that is displayed on the choose code view
                                    Intent intent = new Intent();
                                    // Announces "RELOAD_CODES" so other screens can refresh their
                                    // code lists.
                                    intent.setAction("RELOAD_CODES");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }).addOnFailureListener(TaskExecutors.MAIN_THREAD, valueEventListener -> {
                                    // No dialog is shown once the activity is finishing.
                                    if (!isFinishing()) {
                                        // show error message to user
                                        AlertDialog dialog14 = new AlertDialog.Builder(CodeVerwalten.this).create();
                                        dialog14.setTitle(getString(R.string.FEHLER_));
                                        dialog14.setMessage(getString(R.string.CODE_LOESCHEN_FEHLER));
                                        dialog14.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog15, which) -> dialog15.dismiss());
                                        dialog14.show();
                                    }
                        });
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_), (dialog1, i) -> dialog1.dismiss());
                    dialog.show();
                    return;

                // if one item of shared codes is selected
                } else if ((anonymousEntries.size() > 0) && (position > 5)
                        && position <= Math.max(anonymousEntries.size(), 1) + 5) {

                    if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                        return;
                    } else {
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                    ChatItem iT = anonymousEntries.get(position - 6);
                    myIntent = new Intent(context, Chat.class);
                    myIntent.putExtra("userID", iT.userId);
                    myIntent.putExtra("userName", iT.name);
                    // Clears this user's unopened marker before the chat opens.
                    helper.prepareChat(iT.userId, prefs);
                } else {
                    return;
                }
                startActivity(myIntent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        };
        recyclerView.setAdapter(rowAdapter);
    }

    /**
     * Load the entries of the code to the sharedEntries and anonymousEntries
     * variable. These are the users where the code was shared with. SharedEntries
     * are the anonymous shares. AnonymousEntries are the accounts the code was shared
     * with personally.
     */
    public final void loadEntries() {
        // Both lists are emptied first, so a reload never duplicates rows.
        anonymousEntries.clear();
        sharedEntries.clear();

        // get the codeDic out of the preferences
        String json1 = prefs.getString("codeDic", "");
        codeDic = json.fromJson(json1, new com.google.gson.reflect.TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType());
        if (codeDic == null) {
            codeDic = new HashMap<>();
        }

        // if this code does not exist here show the choose code view
        if (!codeDic.containsKey(code)) {
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return;
        }
        HashMap<String, Object> entry = codeDic.get(code);

        // iterate through the code recipients that were selected anonymously
        LinkedTreeMap<String, String> sharedRecipients = (LinkedTreeMap<String, String>) entry.get("a");
        if (sharedRecipients == null) {
            sharedRecipients = new LinkedTreeMap<>();
        }
        for (Map.Entry<String, String> entrys : sharedRecipients.entrySet()) {
            ChatItem item = new ChatItem();
            item.userId = entrys.getKey();

            Calendar c = Calendar.getInstance();
            // Every value must parse as a long, or this throws NumberFormatException.
            c.setTimeInMillis(Long.parseLong(entrys.getValue()));
            item.date = c.getTime();
            sharedEntries.add(item);
        }
        Collections.sort(sharedEntries, (o, t) -> t.date.compareTo(o.date));

        // iterate through the code recipients that were added as contacts
        LinkedTreeMap<String, String> personalRecipients = (LinkedTreeMap<String, String>) entry.get("e");
        if (personalRecipients == null) {
            personalRecipients = new LinkedTreeMap<>();
        }
        for (Map.Entry<String, String> entrys : personalRecipients.entrySet()) {
            ChatItem item = new ChatItem();
            item.userId = entrys.getKey();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Long.parseLong(entrys.getValue()));
            item.date = c.getTime();
            // Profile fields come from prefs keyed by user id and default to an empty string when
            // unknown.
            item.name = prefs.getString("name_" + entrys.getKey(), "");
            item.age = prefs.getString("age_" + entrys.getKey(), "");
            item.gender = prefs.getString("gender_" + entrys.getKey(), "");
            anonymousEntries.add(item);
        }
        Collections.sort(anonymousEntries, (o, t) -> t.date.compareTo(o.date));
    }

    private int totalPositionCount() {
        return 15
                + Math.max(anonymousEntries.size(), 1)
                + Math.max(sharedEntries.size(), 1);
    }

    /**
     * This method is called when user comes back to this view from his background
     */
    @Override
    public void onStart() {
        super.onStart();
        // The first start is skipped because onCreate has just loaded the entries; every later
        // start reloads them, e.g. after returning from a chat.
        if (resumeState == 2) {
            loadEntries();
            ((RowAdapter) adapter).count = totalPositionCount();
            adapter.notifyDataSetChanged();
        } else {
            resumeState = 2;
        }
        // The tutorial hint shows on every start while the step is "2".
        if (prefs.getString("geheimTutorial", "0").equals("2")) {
            showTutorialDialog();
        }
    }

    /**
     * Show tutorial dialog to user explaining the next step
     * of the tutorial
     */
    public final void showTutorialDialog() {
        AlertDialog dialog = new AlertDialog.Builder(CodeVerwalten.this).create();
        dialog.setTitle(getString(R.string.SCHRITT_2));
        dialog.setMessage(getString(R.string.SCHRITT_2_TEXT));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialogInterface, i) -> dialogInterface.dismiss());
        dialog.show();
    }

    /**
     * Called when user presses back button
     */
    @Override
    public void onBackPressed() {
        // prevent double click
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    /**
     * Called when the user selects one item of
     * the menu
     *
     * @param item Menu item selected by the user
     *
     * @return true if the menu selection has been consumed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:  // back button
                // Unlike onBackPressed, the home button has no 1000 ms tap guard.
                finish();
                overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /** The row listener RowAdapter casts its listener to. */
    public abstract static class RowClickHandler implements RowAdapter.OnRowClickListener {
        public abstract void onRowClick(View view, int position);
    }
}
