package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.gson.Gson;
import app.ui.ChatItem;
import app.ui.ChooseCodeDialogListener;
import app.ui.MainScreen;
import app.ui.CodeListAdapter2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Lists the current account's own codes and reacts to a tap according to the "whichInvite" extra.
 * "0" shares a link, "1" opens TwiqInvite after a forbidden-word check, and any other value opens
 * CodeVerwalten.
 */
public class ChooseCode extends AppCompatActivity {

    public static final int modeDefault = 0;

    public SharedPreferences prefs;

    public ArrayList<ChatItem> codeList = new ArrayList<>();
    public final ArrayList<ChatItem> codes = codeList;
    public HashMap<String, HashMap<String, Object>> codeDic = new HashMap<>();
    public Context context;
    public Gson json;
    public MainScreen helper;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public String inviteMode = "0";
    public long lastClickTime = 0;
    /**
     * Set to 2 while a server write from saveCode is pending; both callbacks reset it to 0.
     */
    public int saving = 0;

    /**
     * Called when ChooseCode (Link auswählen) is opened
     * by application execution
     *
     * @param savedInstanceState Old state of the user on the device
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_code);
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        json = new Gson();
        context = this;
        helper = new MainScreen();
        // The caller must pass "whichInvite"; a missing extra leaves inviteMode null and the
        // equals calls below throw.
        inviteMode = getIntent().getStringExtra("whichInvite");
        if (inviteMode.equals("0")) {
            getSupportActionBar().setTitle(R.string.CODE_SELBER_TEILEN);
        } else if (inviteMode.equals("1")) {
            getSupportActionBar().setTitle(R.string.CODE_TEILEN_LASSEN);
        } else { // CODES VERWALTEN
            getSupportActionBar().setTitle(R.string.CODES_VERWALTEN);
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        // codeList must be filled before the adapter is built on it below.
        loadCodes();
        rebuildCodeList();
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        final CodeListAdapter2 codeListAdapter = new CodeListAdapter2(ChooseCode.this, codeList, getResources(), inviteMode);
        adapter = codeListAdapter;
        codeListAdapter.clickListener = new CodeClickListener(this, (view, i) -> {
            // Adapter position i maps to codeList index i - 1, so position 1 is the newest code
            // because the list is sorted newest first.
            ChatItem item = codeList.get(i - 1);
            if (inviteMode.equals("0")) {
                String baseLink;
                // A link stored in prefs for the device language overrides the built-in default;
                // any language other than German or French uses the English link.
                if (Locale.getDefault().getLanguage().equals("de")) {
                    baseLink = prefs.getString("linkDE", "https://invite.example/app");
                } else if (Locale.getDefault().getLanguage().equals("fr")) {
                    baseLink = prefs.getString("linkFR", "https://invite.example/fr");
                } else {
                    baseLink = prefs.getString("linkEN", "https://invite.example/go");
                }

                // joins the link with an invite code
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Anonchat");

                // get the correct language of the shared message
                String sharedText = getString(R.string.SHARE_1, item.name, baseLink);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(Intent.createChooser(sendIntent, ""));
            } else {
                Intent myIntent;
                if (inviteMode.equals("1")) {
                    // An empty result means no forbidden word was found; anything else blocks the
                    // invite and is shown in the dialog.
                    if (!helper.findForbiddenWord(item.name).equals("")) {
                        AlertDialog dialog = new AlertDialog.Builder(ChooseCode.this).create();
                        dialog.setTitle(getString(R.string.VERBOTENER_INHALT));
                        dialog.setMessage(getString(R.string.DER_CODE_BEINHALTET, helper.findForbiddenWord(item.name)));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ChooseCodeDialogListener(ChooseCode.this));
                        dialog.show();
                        return;
                    }
                    myIntent = new Intent(context, TwiqInvite.class);
                } else {
                    myIntent = new Intent(context, CodeVerwalten.class);
                }
                myIntent.putExtra("code", item.code);
                myIntent.putExtra("name", item.name);
                startActivity(myIntent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        codeListAdapter.longClickListener = new ClickListener(ChooseCode.this);
        recyclerView.setAdapter(codeListAdapter);
    }

    /**
     * Called when the view becomes visible
     */
    @Override
    public void onStart() {
        super.onStart();
        // if we are in the mode of managing the codes
        if (inviteMode.equals("4")) {
            // load all codes from persistent storage and refresh the view
            loadCodes();
            rebuildCodeList();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Save code to the server and the persistent storage
     *
     * @param codeText the code to be saved
     * @param attempt 2 if the code was generated randomly
     */
    public final void saveCode(final String codeText, final int attempt) {
        // indicating that this code is about to be created
        saving = 2;
        final HashMap<String, Object> codeItem = new HashMap<>();
        // The googleID stored here is what rebuildCodeList later compares against to keep only
        // this account's codes.
        codeItem.put("i", prefs.getString("googleID", ""));
        codeItem.put("n", codeText);
        codeItem.put("t", FieldValue.serverTimestamp());

        // The server document id and the codeDic key use this normalized text, while "n" keeps the
        // text as typed, e.g. "foxi" is stored under "f0xl" and shown as "FOXI". Only lowercase o
        // and i are replaced.
        final String codeTextResponse = codeText.replace("o", "0")
                .replace("i", "l")
                .replace("ä", "a")
                .replace("ö", "0")
                .replace("ü", "u");

        // save the new code on the server
        FirebaseFirestore.getInstance().collection("i")
                .document(codeTextResponse).set(codeItem).addOnSuccessListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, v -> {
                    final HashMap<String, Object> codeItemLocal = new HashMap<>();
                    codeItemLocal.put("i", prefs.getString("googleID", ""));
                    codeItemLocal.put("n", codeText);
                    // The local "t" must be epoch milliseconds as a decimal string, because
                    // rebuildCodeList parses it with Long.parseLong.
                    codeItemLocal.put("t", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                    // The entry is added locally only after the server accepted the code.
                    codeDic.put(codeTextResponse, codeItemLocal);

                    prefs.edit().putString("codeDic", json.toJson(codeDic)).apply();
                    rebuildCodeList();
                    adapter.notifyItemInserted(1);
                    saving = 0;
        }).addOnFailureListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, task -> {
            saving = 0;
            // A collision on a random code (attempt 2) retries with one more character, e.g. 6
            // then 7. Any other failure, or a collision on a typed code, shows the "already
            // exists" dialog.
            if (((FirebaseFirestoreException) task).getCode().equals(FirebaseFirestoreException.Code.ALREADY_EXISTS)
                    && attempt == 2) {
                generateRandomCode(ChooseCode.this, codeText.length() + 1);
            } else if (!isFinishing()) {
                // if there was a failure show an error message
                AlertDialog dialog = new AlertDialog.Builder(ChooseCode.this).create();
                dialog.setTitle(getString(R.string.FEHLER_));
                dialog.setMessage(getString(R.string.CODE_EXISTIERT_BEREITS));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog13, which) -> dialog13.dismiss());
                dialog.show();
            }
        });
    }

    /**
     * Generate random code
     *
     * @param length the length of the random code
     */
    public static void generateRandomCode(ChooseCode context, int length) {
        // generate a random string out of small letters and numbers

        String[] strings = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y",
                "z", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        StringBuilder strB = new StringBuilder();
        SecureRandom generator = new SecureRandom();

        for (int i = 0; i < length; i++) {
            int randomNumber = generator.nextInt(strings.length);
            strB.append(strings[randomNumber]);
        }
        context.saveCode(strB.toString(), 2);
    }

    /**
     * Refresh the data set of the recyclerView
     */
    public final void rebuildCodeList() {
        // Rebuilt from codeDic each time; items are not reused.
        codeList.clear();
        ArrayList<String> deletedCodes = new ArrayList<>();

        // iterate through all codes in codeDic
        for (Map.Entry<String, HashMap<String, Object>> entry : codeDic.entrySet()) {
            HashMap<String, Object> value = entry.getValue();
            ChatItem item = new ChatItem();
            item.code = entry.getKey();

            Calendar c = Calendar.getInstance();
            // "t" must parse as a long; a non-numeric value throws NumberFormatException.
            c.setTimeInMillis(Long.valueOf(Long.parseLong(String.valueOf(value.get("t")))));
            item.date = c.getTime();
            item.userId = String.valueOf(value.get("i"));
            item.name = String.valueOf(value.get("n")).toUpperCase();

            // add the code to the list if it belongs to the user otherwise delete it from persistent storage
            if (value.get("i").equals(prefs.getString("googleID", ""))) {
                codeList.add(item);
            } else {
                // Removal happens after the loop, because removing from codeDic while iterating
                // its entrySet would throw ConcurrentModificationException.
                deletedCodes.add(entry.getKey());
            }
        }
        // Newest first.
        Collections.sort(codeList, (o, t) -> t.date.compareTo(o.date));

        // remove the foreign codes from persistent storage
        for (String code : deletedCodes) {
            codeDic.remove(code);
            String codesJson = json.toJson(codeDic);
            prefs.edit().putString("codeDic", codesJson).apply();
        }
    }

    /**
     * load codes from persistent storage
     */
    public final void loadCodes() {
        String json1 = prefs.getString("codeDic", "");
        codeDic = json.fromJson(json1,
                new com.google.gson.reflect.TypeToken<HashMap<String, HashMap<String, Object>>>() {
                }.getType());
        // Nothing stored yields null, which becomes an empty map so later code never sees null.
        if (codeDic == null) {
            codeDic = new HashMap<>();
        }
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
     * Called when the menu is created
     *
     * @param menu the menu object
     *
     * @return true if the menu is built correclty
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any menu items.
        return true;
    }

    /**
     * Called when one item in the menu is selected by the user
     *
     * @param item menu item that is selected by the user
     *
     * @return true to consume the menu selection event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:  // back button
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return true;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                finish();
                overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /** The row-tap holder CodeListAdapter2 casts its clickListener to (also the create-code dialog's host); onCode handles a tap on a code row. */
    public static class CodeClickListener implements CodeListAdapter2.ClickListener {
        public final ChooseCode owner;
        public final CodeListAdapter2.ClickListener onCode;

        public CodeClickListener(ChooseCode owner, CodeListAdapter2.ClickListener onCode) {
            this.owner = owner;
            this.onCode = onCode;
        }

        @Override
        public void onItemClick(android.view.View view, int position) {
            onCode.onItemClick(view, position);
        }
    }

    /** A tap (or, outside mode "4", a long tap) on the code at position. */
    public static void selectCode(ChooseCode chooseCode, int position) {
        ((CodeListAdapter2) chooseCode.adapter).clickListener.onItemClick(null, position);
    }
}
