/*
 * Shows and manages short share codes that belong to the user stored under the googleID
 * preference. Codes live in the codeDic preference as Gson JSON, mapping a document id to keys i
 * (owner id), n (code) and t (milliseconds). loadCodes parses it, and refreshCodes keeps this
 * user's entries as codes, newest first, and drops the rest. publishCode writes a code to the
 * Firestore collection i and, on success, adds it locally and refreshes; a RELOAD_CODES local
 * broadcast reloads. The geheimTutorial preference drives a tutorial: 1 prompts it, 2 marks it
 * started, and 4 is cleared on the next onStart.
 */
package com.ixvebex.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.ChatItem;
import app.ui.CodeListAdapter;
import app.ui.MainScreen;
import app.ui.SearchPeopleDismissListener;
import app.ui.SearchPeopleDismissListener4;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class SearchPeople extends AppCompatActivity {

    // region Variablen

    public SharedPreferences prefs;
    /**
     * This activity. It is used to build dialogs and is handed to the adapter and to codeHelper.
     */
    public Context context;

    public static final int NO_INDEX = 0;

    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;

    public Gson gson = new Gson();

    public long lastClickTime = 0;
    /**
     * Reset to 0 whenever a search ends without a result, in showCodeNotFoundDialog and
     * resetSearch.
     */
    public long lastAttemptTime = 0;

    /**
     * Created once in onCreate. It receives row taps together with the adapter, the codes list and
     * this activity.
     */
    public MainScreen codeHelper;
    /**
     * Dismissed and nulled together by showCodeNotFoundDialog and resetSearch, so the null check
     * there stops a second dismiss. It is also passed to codeHelper on row taps.
     */
    public AlertDialog progressDialog;

    // region Code

    public ArrayList<ChatItem> codes = new ArrayList<ChatItem>();

    /**
     * In-memory copy of the codeDic preference, keyed by document id. Both publishCode and
     * refreshCodes write the whole map back as JSON after changing it.
     */
    public HashMap<String, HashMap<String, Object>> codeMap = new HashMap<>();
    /**
     * Set to 2 while publishCode waits for Firestore, and back to 0 on success or failure.
     */
    public int requestState = 0;

    /**
     * First tutorial step, shown by showSecretTutorial after the user starts the tutorial. Its OK
     * button is handled by a SearchPeopleDismissListener4 that holds this screen.
     */
    public static void showStepOneDialog(SearchPeople people)
    {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(people.context).create();
        alertDialog.setTitle(people.getString(R.string.SCHRITT_1));
        alertDialog.setMessage(people.getString(R.string.SCHRITT_1_TEXT));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new SearchPeopleDismissListener4(people));
        alertDialog.show();
    }

    // endregion

    // endregion

    // region Code anzeigen

    public static void showCodeNotFoundDialog(SearchPeople people)
    {
        // Ends a search that found nothing. It clears lastAttemptTime and the progress dialog just
        // as resetSearch does, then explains the miss unless the activity is finishing.
        people.lastAttemptTime = 0;

        if (people.progressDialog != null)
        {
            people.progressDialog.dismiss();
            people.progressDialog = null;
        }

        if (!people.isFinishing())
        {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(people.context).create();
            alertDialog.setTitle(people.getString(R.string.CODE_NICHT_GEFUNDEN));
            alertDialog.setMessage(people.getString(R.string.GESUCHTE_CODE_NICHT));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new SearchPeopleDismissListener(people));
            alertDialog.show();
        }

    }

    // endregion

    // region Code veröffentlichen

    public final void publishCode(final String code, final int version)
    {
        // Marks a publish as in flight. The document stores owner id, code and a Firestore server
        // timestamp; its id is the code with look-alike characters folded.
        requestState = 2;

        HashMap<String, Object> post = new HashMap<>();
        post.put("i", prefs.getString("googleID", ""));
        post.put("n", code);
        post.put("t", FieldValue.serverTimestamp());

        // Folds o to 0, i to l, and ä, ö, ü to a, 0, u, so codes that read alike share one
        // document; foo and f00 both become f00. Codes from generateRandomCode contain none of
        // these characters, so their id equals the code.
        final String docId = code
                .replace("o", "0")
                .replace("i", "l")
                .replace("ä", "a")
                .replace("ö", "0")
                .replace("ü", "u");

        // set runs asynchronously. The success or failure listener runs later, and each resets
        // requestState.
        FirebaseFirestore.getInstance()
                .collection("i")
                .document(docId)
                .set(post)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        // The local copy stores t as client time in milliseconds, as a string,
                        // because refreshCodes parses t with Long.parseLong. Gson reads a plain
                        // JSON number in an Object map back as a Double, whose text such a parse
                        // rejects.
                        HashMap<String, Object> post = new HashMap<>();
                        post.put("i", prefs.getString("googleID", ""));
                        post.put("n", code);
                        post.put("t", String.valueOf(Calendar.getInstance().getTimeInMillis()));

                        // Keyed by the folded id, which is also the Firestore document id.
                        codeMap.put(docId, post);

                        String codeDic = gson.toJson(codeMap);
                        prefs.edit().putString("codeDic", codeDic).apply();

                        // Rebuilds the filtered, sorted list before redrawing so the new code
                        // shows up.
                        refreshCodes();
                        adapter.notifyDataSetChanged();

                        requestState = 0;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        requestState = 0;



                        // A collision on a generated code (version 2) retries with a code one
                        // character longer, and this repeats on every further collision: a taken
                        // 4-character code leads to a 5-character attempt. Any other failure shows
                        // an error dialog unless the activity is finishing.
                        FirebaseFirestoreException exception = (FirebaseFirestoreException) e;

                        if (exception.getCode().equals(FirebaseFirestoreException.Code.ALREADY_EXISTS)
                                && version == 2)
                        {
                            generateRandomCode(code.length() + 1);
                        }
                        else if (!isFinishing()) {
                            AlertDialog alertDialog;
                            alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle(getString(R.string.FEHLER_));
                            alertDialog.setMessage(getString(R.string.CODE_EXISTIERT_BEREITS));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                }
                            });
                            alertDialog.show();

                        }

                    }
                });

    }

    // endregion

    public final void refreshCodes()
    {
        // Rebuilds codes from codeMap. Each entry becomes a ChatItem with the map key as code, t
        // as date, i as googleId and n upper-cased as name. Entries whose i differs from the
        // current googleID are collected and then removed from the map and the stored JSON.
        // Removal waits until after the loop because removing during the entrySet iteration would
        // throw ConcurrentModificationException. t must hold a whole number of milliseconds, or
        // parseLong throws.
        codes.clear();

        ArrayList<String> deleteArray = new ArrayList<>();

        for (Map.Entry<String, HashMap<String, Object>> entry : codeMap.entrySet())
        {
            HashMap<String, Object> codeDic = entry.getValue();

            ChatItem item = new ChatItem();
            item.code = entry.getKey();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(String.valueOf(codeDic.get("t"))));
            item.date = calendar.getTime();
            item.googleId = String.valueOf(codeDic.get("i"));
            item.name = String.valueOf(codeDic.get("n")).toUpperCase();

            if (codeDic.get("i").equals(prefs.getString("googleID", "")))
                codes.add(item);
            else
                deleteArray.add(entry.getKey());

        }

        // region Sortierung

        Collections.sort(codes, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                ChatItem c1 = (ChatItem) o1;
                ChatItem c2 = (ChatItem) o2;

                // The reversed comparison sorts newest first, so a code from today comes before
                // one from yesterday.
                return (c2.date).compareTo(c1.date);

            }
        });

        // endregion

        // region Löschen nicht berechtigter

        for (String entry : deleteArray)
        {
            codeMap.remove(entry);

            // Map in JSON einwandeln

            String codeDic = gson.toJson(codeMap);
            // Rewritten after every removal. After the last pass the stored JSON holds only the
            // entries kept above.
            prefs.edit().putString("codeDic", codeDic).apply();

        }

        // endregion
    }

    /**
     * Replaces codeMap with the stored JSON. A missing preference reads as an empty string, for
     * which Gson returns null, so the map falls back to empty rather than staying null.
     */
    public final void loadCodes()
    {
        // Codes aus JSON herausparsen

        String json = prefs.getString("codeDic", "");

        Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType();
        codeMap = gson.fromJson(json, type);

        if (codeMap == null)
            codeMap = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchpeople);

        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);

        context = this;

        codeHelper = new MainScreen();

        getSupportActionBar().setTitle(R.string.TWIQ_CODE);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.recyclerSearchpeople);

        // region Datenstruktur

        String[] object = new String[] {
                getString(R.string.TWIQ_CODE).toUpperCase(),
                getString(R.string.TWIQ_CODE),
                getString(R.string.GIB_HIER_FOOTER),
                getString(R.string.MEINE_CODES).toUpperCase(),
                "",
                "",
                ""};

        // Codes are loaded and filtered before the adapter is built, so the adapter starts with
        // this user's list. object holds the fixed row labels: four texts followed by three empty
        // strings.
        loadCodes();
        refreshCodes();

        // endregion

        IntentFilter filter = new IntentFilter();
        filter.addAction("RELOAD_CODES");
        // Registered here and unregistered in onDestroy. Any RELOAD_CODES local broadcast in the
        // app makes this screen reread codeDic.
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadReceiver, filter);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        // The SearchHandler subclass handles code row taps. While geheimTutorial is 1, the
        // tutorial prompt takes the place of opening the tapped code's detail.
        adapter = new CodeListAdapter(context, object, prefs, codes, codeHelper, new SearchHandler(this) {

            @Override
            public void onItemClick(View view, int position)
            {
                if (prefs.getString("geheimTutorial", "0").equals("1"))
                    showSecretTutorial();
                else
                    codeHelper.showCodeDetail((CodeListAdapter)adapter, codes, position, context, SearchPeople.this, progressDialog, new WeakReference<Activity>(SearchPeople.this));

            }

        });

        ((CodeListAdapter)adapter).rowClickListener = new SearchPeopleClickListener(this, object) {
            @Override
            public void onTwiqNewClick()
            {
                ((CodeListAdapter)adapter).redrawTop();

                // When codeHelper.rules is true, a new session starts with an empty completion
                // listener and the method returns early. Otherwise the tap goes to theBlock, as
                // the block toggle does. Both paths give way to the tutorial prompt while
                // geheimTutorial is 1.
                if (codeHelper.rules)
                {
                    if (prefs.getString("geheimTutorial", "0").equals("1"))
                        showSecretTutorial();
                    else
                        codeHelper.doInitStartNewSession((CodeListAdapter)adapter, prefs, context, SearchPeople.this, new MainScreen.MainScreenInitListener() {
                            @Override
                            public void theBlock() { }

                        }, null);

                    return;
                }

                if (prefs.getString("geheimTutorial", "0").equals("1"))
                    showSecretTutorial();
                else
                    codeHelper.theBlock((CodeListAdapter)adapter, prefs, context, SearchPeople.this, null);

            }

            @Override
            public void onToggleBlockClick()
            {
                ((CodeListAdapter)adapter).redrawTop();

                if (prefs.getString("geheimTutorial", "0").equals("1"))
                    showSecretTutorial();
                else
                    codeHelper.theBlock((CodeListAdapter)adapter, prefs, context, SearchPeople.this, null);

            }

            // Only redraws the top rows; this tap creates no code here.
            @Override
            public void onCreateCodeClick()
            {
                ((CodeListAdapter)adapter).redrawTop();


            }

        };

        ((CodeListAdapter)adapter).rowLongClickListener = new SearchPeopleAdapterCallback(this);

        recyclerView.setAdapter(adapter);

        // region GeheimTutorial

        if (!prefs.getString("geheimTutorialDone", "0").equals("2"))
        {
            // Until geheimTutorialDone is 2, a user with no codes gets a random 4-character code
            // published, for example on a first visit with an empty codeDic. The list fills once
            // Firestore confirms the write.
            if (codes.size()  == 0)
                generateRandomCode(4);

        }

        // The tutorial prompt takes priority. Otherwise the intro dialog appears once, since
        // firstOpenCode is set to 2 before it is shown.
        if (prefs.getString("geheimTutorial", "0").equals("1"))
        {
            showSecretTutorial();
        }
        else if (!prefs.getString("firstOpenCode", "0").equals("2"))
        {
            prefs.edit().putString("firstOpenCode", "2").apply();

            if (!isFinishing())
            {
                final AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(getString(R.string.TWIQ_CODE));
                alertDialog.setMessage(getString(R.string.CODE_ERKLAERUNG_INTRO));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.VERSTANDEN_),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }

        }

        // endregion

    }

    /**
     * Created with the activity, so it exists before onCreate registers it. On RELOAD_CODES it
     * rereads codeDic, filters again and redraws.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("RELOAD_CODES"))
            {
                loadCodes();
                refreshCodes();
                adapter.notifyDataSetChanged();

            }

        }
    };

    @Override
    public void onStart()
    {
        super.onStart();

        // State 4 is cleared the next time the screen becomes visible, and the list is redrawn.
        if (prefs.getString("geheimTutorial", "0").equals("4"))
        {
            prefs.edit().remove("geheimTutorial").apply();
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onDestroy()
    {
        // Unregisters before super so the receiver is not left bound to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    /**
     * Builds a code of the given length from a 33-entry alphabet: 24 letters without i or o, plus
     * the digits 1 to 9, so the look-alike folding in publishCode leaves it unchanged. nextInt(33)
     * yields indices 0 to 32, one per entry. The code is published as version 2, so a collision
     * retries with length plus one.
     */
    public final void generateRandomCode(int length)
    {
        String[] stringArray = {   "a", "b",  "c",  "d",  "e",  "f",  "g",
                "h", "j",  "k",  "l",  "m",  "n",  "p",
                "q", "r",  "s",  "t",  "u",  "v",  "w",
                "x", "y",  "z",  "1",  "2",  "3",  "4",
                "5", "6",  "7",  "8", "9", };

        String name = "";

        for (int i = 0; i < length; i++)
        {
            int z = new Random().nextInt(33);
            name += stringArray[z];
        }

        publishCode(name, 2);
    }

    public void showSecretTutorial()
    {
        // The prompt key is removed first, so the prompt does not reopen later whichever button is
        // chosen.
        prefs.edit().remove("geheimTutorial").apply();

        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(getString(R.string.CODE_ANONYM_TEILEN_TUTORIAL));
        alertDialog.setMessage(getString(R.string.GRATIS_ANFRAGEN_TEXT));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.TUTORIAL_STARTEN),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // Setting 2 marks the tutorial as started. The list is redrawn, step one is shown,
                // and the start is logged as an analytics event.
                prefs.edit().putString("geheimTutorial", "2").apply();
                adapter.notifyDataSetChanged();

                showStepOneDialog(SearchPeople.this);

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                firebaseAnalytics.logEvent("gTutStartAndroid", null);

            }

        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }

        });

        alertDialog.show();

    }

    // region Bibliothek

    @Override
    public void onBackPressed()
    {
        // Same 1000 ms guard as the home button, shared through lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;

        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return true;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                finish();
                overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);

                // Returns true at once, so the home press does not also reach the superclass.
                return true;

            case R.id.action_info:

                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(getString(R.string.TWIQ_CODE));
                // The explanation text is formatted with a second string resource inserted into
                // it.
                alertDialog.setMessage(getString(R.string.CODE_ERKLAERUNG, getString(R.string.EXTRA_GUTHABEN_TEXT)));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }

                });
                alertDialog.show();

                // break lets the info press go on to the superclass handler, unlike home.
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region Listener

    /** The code field's search: SearchEditorListener reads the SearchPeople from it. */
    public static class SearchHandler implements CodeListAdapter.CodeListListener {
        public final SearchPeople searchPeople;
        public SearchHandler(SearchPeople searchPeople) { this.searchPeople = searchPeople; }
        /**
         * No-op default; onCreate overrides it with the actual row handling.
         */
        public void onItemClick(View view, int position) { }
    }

    /** Row taps of CodeListAdapter (owner) and the create-code dialog (searchPeople); labels = the fixed rows. */
    public static class SearchPeopleClickListener implements CodeListAdapter.CodeClickListener {
        /**
         * Both fields refer to the same activity, taken from the one constructor argument.
         */
        public final SearchPeople owner, searchPeople;
        public final String[] labels;
        public SearchPeopleClickListener(SearchPeople owner, String[] labels) { this.owner = owner; this.searchPeople = owner; this.labels = labels; }
        /**
         * No-op defaults that onCreate overrides.
         */
        public void onTwiqNewClick() { }
        public void onToggleBlockClick() { }
        public void onCreateCodeClick() { }
    }

    public static class SearchCallback {
        public final SearchPeople searchPeople;
        public SearchCallback(SearchPeople searchPeople) { this.searchPeople = searchPeople; }
    }

    public static class SearchTask {
        public final SearchPeople people;
        public SearchTask(SearchPeople people) { this.people = people; }
    }

    /** The searching screen as UserSyncTask (host), SearchResultListener (people) and SearchPeopleFailureListener2 (owner) read it. */
    public static class SearchPeopleCallback {
        /**
         * All three names point to the same activity instance.
         */
        public final SearchPeople host, people, owner;
        public SearchPeopleCallback(SearchPeople host) { this.host = host; this.people = host; this.owner = host; }
    }

    public AlertDialog alertDialog;
    public ChatItem selectedItem;

    /** An empty search: no search is running any more. */
    public static void resetSearch(SearchPeople people) {
        // Same cleanup as the start of showCodeNotFoundDialog, without the dialog.
        people.lastAttemptTime = 0;
        if (people.progressDialog != null) {
            people.progressDialog.dismiss();
            people.progressDialog = null;
        }
    }

    /** The tutorial row while the tutorial runs: ends it. */
    public static void finishSecretTutorial(SearchPeople people) {
        // Unlike the onStart path, this removes the key whatever its value and redraws at once.
        people.prefs.edit().remove("geheimTutorial").apply();
        people.adapter.notifyDataSetChanged();
    }

    // endregion

}
