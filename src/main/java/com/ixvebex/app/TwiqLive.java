/*
 * Runs a random chat search: a list of filter rows lets the user open a criteria screen or start a
 * search, which sends one or more Firestore queries over profile documents, filters the results
 * against lists kept in SharedPreferences, and opens the first fitting profile. Settings and
 * exclusion lists are stored as Gson-encoded JSON. Candidates collect in chatQueue;
 * checkCurrentChat takes its head, and queryUsers chains further queries from its completion
 * callback until a chat opens or the queries run out. searchStage marks a running search so that a
 * second tap does not start another, and randomLimit adapts the query size from one search to the
 * next.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.ChatItem;
import app.ui.LiveDismissListener;
import app.ui.MainScreen;
import app.ui.SearchFilterAdapter2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TwiqLive extends Fragment {

    public SharedPreferences preferences;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public Gson gson;

    public Type stringListType;

    /**
     * 0 until the first onResume, then 2; this lets onResume skip the reload on the first showing,
     * since onCreateView has just loaded the languages.
     */
    public int resumeCount;
    public String previousSearchLabel;
    /**
     * Time of the last accepted row click on the elapsedRealtime clock, which keeps counting
     * during sleep and ignores wall-clock changes.
     */
    public long lastClickTime = 0L;

    /**
     * Candidates found by the search, in query order; this fragment only examines index 0. Filter
     * and language changes empty it so that old candidates are not offered under new criteria.
     */
    public ArrayList<ChatItem> chatQueue = new ArrayList<>();
    public ChatItem currentChat;
    public MainScreen chatHelper;

    public ArrayList<String> searchLanguages = new ArrayList<>();
    /**
     * Display values handed to the adapter; loadSearchLanguages keeps its "searchLanguageStr"
     * entry current.
     */
    public HashMap<String, String> searchParams = new HashMap<>();
    public String searchLabel;
    public ArrayList<ChatItem> pendingChats = new ArrayList<>();

    /**
     * Counts results rejected in queryUsers, starting at 5 for each search; at the end of a search
     * it sets the next stored limit.
     */
    public int skippedCount = 0;
    /**
     * Query size for the current search, clamped to 8..50 in startSearch.
     */
    public int randomLimit = 0;
    public int lowerAge;
    public int upperAge;
    /**
     * 2 while a search is running, 0 otherwise; while it is 2, a tap on the search row does not
     * start another search.
     */
    public int searchStage = 0;
    /**
     * User IDs from the "chatListArray" preference entries; queryUsers does not queue these users
     * and checkCurrentChat does not open them.
     */
    public ArrayList<String> seenUserIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.twiq_live, container, false);
        preferences = this.e().getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        gson = new Gson();
        chatHelper = new MainScreen();

        // Gson needs the TypeToken to recover the generic element type, which is erased at
        // runtime.
        stringListType = new TypeToken<ArrayList<String>>() {}.getType();

        loadSearchLanguages();
        // Baseline that onResume compares against to detect a changed language selection.
        previousSearchLabel = searchLabel;

        // Row labels indexed by adapter position; the click handler acts only on positions 3 and
        // 5, and index 1 is blank.
        String[] names = new String[7];
        names[0] = getString(R.string.SUCHKRITERIEN_).toUpperCase();
        names[1] = "";
        names[2] = getString(R.string.JAHRE_);
        names[3] = getString(R.string.SPRACHEN_);
        names[4] = getString(R.string.ZUFAELLIGEN_CHAT_SUCHEN).toUpperCase();
        names[6] = getString(R.string.ZUFAELLIGER_CHAT_FOOTER);
        names[5] = getString(R.string.ZUFAELLIGEN_CHAT_SUCHEN);

        layoutManager = new LinearLayoutManager(this.e(), RecyclerView.VERTICAL, false);

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        adapter = new SearchFilterAdapter2(this.e(), names, preferences, searchParams, new SearchFilterAdapter2.FilterActionListener() {
            @Override
            public void onFilterChanged() {
                // Queued candidates were found under the old filters, so they are dropped.
                chatQueue.clear();
            }
        });
        ((SearchFilterAdapter2) adapter).listener = new SearchFilterAdapter2.FilterItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // getActivity() returns null once the fragment is detached, and every later step
                // needs the activity.
                if (e() == null) {return;}

                // Ignore clicks that follow each other within a second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Opens the criteria screen with a slide transition; onResume reloads the language
                // selection when the fragment shows again.
                if (position == 3) {
                    Intent intent = new Intent(e(), CriteriaSelect.class);
                    intent.putExtra("introInt", 2);
                    intent.putExtra("currentVCDouble", 10.0);
                    TwiqLive.this.startActivity(intent);
                    TwiqLive.this.e().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }

                else if (position == 5) {

                    // With "sichtbarRandom" at "2" a dialog is shown instead of searching; its
                    // positive button sets the value back to "0", uploads the profile and starts a
                    // fresh search, while "OK" only closes it.
                    if (preferences.getString("sichtbarRandom", "0").equals("2") && e() != null && !e().isFinishing()) {

                        AlertDialog.Builder builder1s = new AlertDialog.Builder(e());
                        AlertDialog dialog1s = builder1s.create();
                        dialog1s.setTitle(getString(R.string.FUNKTION_DEAKTIVIERT));
                        dialog1s.setMessage(getString(R.string.DEAKTIVIERT_TEXT, getString(R.string.DEN_RANDOM_CHAT) , getString(R.string.IHN_)));
                        dialog1s.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.AKTIVIEREN_), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                preferences.edit().putString("sichtbarRandom", "0").apply();
                                chatHelper.uploadUserProfile(e());
                                chatQueue = new ArrayList<>();

                                startSearch();
                            }
                        });
                        dialog1s.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog1s.show();
                    }

                    else {
                        if (chatHelper.isBanned(e())) {
                            chatHelper.buildBanDialog(e()).show();
                        }

                        else {
                            // Rebuilds seenUserIds from the stored chat list so that
                            // checkCurrentChat skips a queued candidate the user has since chatted
                            // with.
                            String filteredLiveString = preferences.getString("chatListArray", null);
                            Type filteredLiveType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
                            ArrayList<HashMap<String, String>> filteredLiveArrayList = (ArrayList<HashMap<String, String>>) gson.fromJson(filteredLiveString, filteredLiveType);
                            if (filteredLiveArrayList == null) {
                                filteredLiveArrayList = new ArrayList<>();
                            }
                            seenUserIds = new ArrayList<>();
                            for (int m = 0; m < filteredLiveArrayList.size(); m++) {
                                seenUserIds.add(filteredLiveArrayList.get(m).get("userID"));
                            }

                            // A candidate still queued from an earlier search is opened first; a
                            // new search is considered only when none is opened.
                            if (checkCurrentChat(0) == 2) {
                                return;
                            }

                            // While a search runs, the tap does nothing beyond the queue check
                            // above.
                            if (searchStage != 2) {
                                chatQueue = new ArrayList<>();
                                startSearch();
                            }
                        }
                    }
                }
            }
        };

        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first call only marks the fragment as shown; later calls reload the search languages
        if (resumeCount == 2) {
            loadSearchLanguages();

            // A changed label means the queued candidates match the old languages; the adapter is
            // also told to redraw.
            if (!searchLabel.equals(previousSearchLabel)) {
                chatQueue.clear();
                adapter.notifyDataSetChanged();

            }
            previousSearchLabel = searchLabel;
        }

        else {
            resumeCount = 2;
        }

        // A "powerSent" value of "2" is reset to "0" and the candidate at the head of the queue is
        // dropped so that it is not offered again.
        if (preferences.getString("powerSent", "0").equals("2")) {
            preferences.edit().putString("powerSent", "0").apply();
            if (chatQueue.size() > 0) {
                chatQueue.remove(0);
            }
        }
    }

    /**
     * Reads the age range, resets skippedCount, derives randomLimit, rebuilds seenUserIds and the
     * language list, then runs query 0. When offline, only a dialog is shown and searchStage keeps
     * its value.
     */
    public final void startSearch() {
        if (e() == null) {return;}

        if (!chatHelper.isOnline(e())) {
            chatHelper.buildNoInternetDialog(e()).show();
        }

        else {
            lowerAge = preferences.getInt("lowerAge", 17);
            upperAge = preferences.getInt("upperAge", 99);

            skippedCount = 5;

            // Clamp example: a stored 0 gives max(min(0,50),8) = 8, a stored 70 gives 50, and a
            // stored 20 stays 20.
            randomLimit = Math.max(Math.min(preferences.getInt("randomLimitInt", 0), 50), 8);
            // Set before the asynchronous query so that a tap during the query does not start a
            // second search.
            searchStage = 2;

            String filteredLiveString = preferences.getString("chatListArray", null);
            Type filteredLiveType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
            ArrayList<HashMap<String, String>> filteredLiveArrayList = (ArrayList<HashMap<String, String>>) gson.fromJson(filteredLiveString, filteredLiveType);
            if (filteredLiveArrayList == null) {
                filteredLiveArrayList = new ArrayList<>();
            }
            seenUserIds = new ArrayList<>();
            for (int m = 0; m < filteredLiveArrayList.size(); m++) {
                seenUserIds.add(filteredLiveArrayList.get(m).get("userID"));
            }

            // Reloaded because buildQuery and queryUsers index into this list across the chained
            // queries.
            searchLanguages = (ArrayList<String>) gson.fromJson(preferences.getString("searchLanguageArr", ""), stringListType);
            if (searchLanguages == null) {
                searchLanguages = new ArrayList<>();
            }

            queryUsers(buildQuery(0), 0);
        }
    }

    /**
     * Opens the queue head if its user is not in seenUserIds, the age lies inclusively within
     * lowerAge..upperAge, and the gender equals the "searchGender" preference or that preference
     * is "all". Returns 2 when opened and 0 otherwise. Only index 0 is tested, so a failing head
     * keeps later items from being tried. successStage 2, used from the query callback, also ends
     * the search and stores the next limit.
     */
    public final int checkCurrentChat(int successStage) {
        if (chatQueue.size() > 0) {
            currentChat = chatQueue.get(0);
            if (!seenUserIds.contains(currentChat.userId)) {

                if ((lowerAge <= Float.parseFloat(currentChat.age)
                        && upperAge >= Float.parseFloat(currentChat.age))
                        && (preferences.getString("searchGender", "all").equals(currentChat.gender)
                        || preferences.getString("searchGender", "all").equals("all"))) {

                    if (successStage == 2) {
                        searchStage = 0;
                        // Example: with randomLimit 8 and skippedCount 5 + 12 = 17, max(17, 4)
                        // stores 17. With randomLimit 20 and skippedCount 5, max(5, 16) stores 16.
                        // startSearch then clamps the stored value into 8..50.
                        preferences.edit().putInt("randomLimitInt", Math.max(skippedCount, randomLimit-4)).apply();
                    }

                    openChat(currentChat);
                    return 2;
                }
            }
        }
        return 0;
    }

    public final void openChat(ChatItem currentChat) {
        // When tryOpenChat returns true, the chat is handled there; otherwise the candidate is
        // shown as a card overlay tagged "L" together with the queue. The cast requires the host
        // activity to be a BottomActivity.
        if (chatHelper.tryOpenChat(e(), preferences, e(), currentChat)) {
            return;
        }
        else {
            ((BottomActivity)e()).showCardOverlay(currentChat, "L", chatQueue);
        }
    }

    public androidx.fragment.app.FragmentActivity e() { return getActivity(); }

    public android.content.res.Resources s() { return getResources(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs query c, queues the fitting results, then either opens one or chains query qNumber + 1.
     * The denied, requested and chatted lists are read once here, before the asynchronous call,
     * and the listener captures them.
     */
    public final void queryUsers(final Query c, final int qNumber) {

        ArrayList<String> deniedArray = (ArrayList<String>) gson.fromJson(preferences.getString("deniedArray", null), stringListType);
        if (deniedArray == null) {deniedArray = new ArrayList<>();}

        ArrayList<String> requestedArray = (ArrayList<String>) gson.fromJson(preferences.getString("requestedArray", null), stringListType);
        if (requestedArray == null) {requestedArray = new ArrayList<>();}

        ArrayList<String> chattedIds = (ArrayList<String>) gson.fromJson(preferences.getString("chattedIds", null), stringListType);
        if (chattedIds == null) {chattedIds = new ArrayList<>();}

        final ArrayList<String> finalRequestedArray = requestedArray;
        final ArrayList<String> finalDeniedArray = deniedArray;
        final ArrayList<String> finalChattedIds = chattedIds;

        c.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {

                // The callback can arrive after the fragment has been detached.
                if (e() == null) {return;}

                int x;

                // A failed task adds nothing but still falls through to the queue check and the
                // next query.
                if (task.isSuccessful()) {
                    QuerySnapshot snap = task.getResult();
                    for (x = 0; x < snap.getDocuments().size(); x++) {

                        DocumentSnapshot userSnap = snap.getDocuments().get(x);

                        // Rejects documents without "t", seen users, the user's own "googleID",
                        // IDs on the requested, denied or chatted lists, and users blocked in
                        // either direction.
                        if (userSnap.get("t") != null && !seenUserIds.contains(userSnap.getId()) && !userSnap.getId().equals(preferences.getString("googleID", "")) && !finalRequestedArray.contains(userSnap.getId()) && !finalDeniedArray.contains(userSnap.getId()) && !finalChattedIds.contains(userSnap.getId())
                                && !preferences.getString("iBlockedHim_" + userSnap.getId(), "no").equals("yes")
                                && !preferences.getString("heBlockedMe_" + userSnap.getId(), "no").equals("yes")) {

                            // Keeps "newestTimestamp" at the largest "t" value seen so far.
                            if (preferences.getLong("newestTimestamp", 0) < userSnap.getDate("t").getTime()) {
                                preferences.edit().putLong("newestTimestamp", userSnap.getDate("t").getTime()).apply();
                            }

                            ChatItem chatItem = chatHelper.createProfile(chatHelper.mapFromDocument(userSnap, 2), userSnap.getId(), e(), s());

                            // Documents whose age is out of range fall through to skippedCount++.
                            // Documents within range skip that count whether or not the recency
                            // check queues them.
                            if (!(lowerAge > Float.parseFloat(chatItem.age)) && !(upperAge < Float.parseFloat(chatItem.age))) {
                                Calendar cal = Calendar.getInstance();
                                // Only users active within the last hour, except for the last language query
                                if (((cal.getTimeInMillis() - chatItem.date.getTime()) / 1000.0) < 3600.0 || qNumber == searchLanguages.size() - 1) {
                                    chatQueue.add(chatItem);
                                }
                                continue;
                            }
                        }
                        skippedCount++;
                    }
                }

                // Query indexes run from 0 to searchLanguages.size(), so with two languages up to
                // three queries run before the search gives up.
                if (checkCurrentChat(2) != 2) {

                    if (qNumber < searchLanguages.size()) {
                        int i = qNumber + 1;
                        queryUsers(buildQuery(i), i);
                    }

                    else {
                        // Ends the search the same way a successful checkCurrentChat(2) does, then
                        // reports that no users were found; LiveDismissListener handles the dialog
                        // button.
                        searchStage = 0;
                        preferences.edit().putInt("randomLimitInt", Math.max(skippedCount, randomLimit-4)).apply();

                        if (e() != null && !e().isFinishing()) {
                            AlertDialog.Builder builder1s = new AlertDialog.Builder(e());
                            AlertDialog dialog1s = builder1s.create();
                            dialog1s.setTitle(getString(R.string.KEINE_NUTZER_GEFUNDEN));
                            dialog1s.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new LiveDismissListener(TwiqLive.this));
                            dialog1s.show();
                        }
                    }
                }
            }
        });
    }

    public final Query buildQuery(int i) {

        // Documents in "p" whose "r" equals "r", newest "t" first; a non-empty "searchGender" also
        // requires a matching "w".
        Query queryObj = FirebaseFirestore.getInstance().collection("p").whereEqualTo("r", "r").orderBy("t", Query.Direction.DESCENDING);

        String searchGender = preferences.getString("searchGender", "");
        if (!searchGender.equals("")) {queryObj = queryObj.whereEqualTo("w", searchGender);}

        ArrayList<String> ageStringArr = chatHelper.buildAgeOptions(preferences);

        // With age values from buildAgeOptions, "q" must be one of them and the limit is
        // randomLimit + 1. Query i then requires language i in "s", and an index past the list
        // drops the language filter. Example: languages [a, b] give queries on a, then on b, then
        // with no language.
        if (!ageStringArr.get(0).equals("all")) {
            queryObj = queryObj.whereIn("q", ageStringArr).limit(randomLimit + 1);
            if (searchLanguages.size() > i) {
                return queryObj.whereArrayContains("s", searchLanguages.get(i));
            }
            else {
                return queryObj;
            }
        }
        else {
            // Without an age filter the limit is randomLimit and i is not used: two or more
            // languages match any of them, a single language is required alone, and none adds no
            // language filter.
            queryObj = queryObj.limit(randomLimit);
            if (searchLanguages.size() > 1) {
                return queryObj.whereArrayContainsAny("s", searchLanguages);
            }
            else if (searchLanguages.size() == 1){
                return queryObj.whereArrayContains("s", searchLanguages.get(0));
            }
            else {
                return queryObj;
            }
        }
    }

    /**
     * Reads the selected languages and turns them into a display label, replacing a "-" label with
     * the ALLE_W string. It then puts the label into searchParams so the adapter can show it.
     */
    public final void loadSearchLanguages() {
        searchLanguages = (ArrayList<String>) gson.fromJson(preferences.getString("searchLanguageArr", ""), stringListType);
        if (searchLanguages == null) {
            searchLanguages = new ArrayList<>();
        }
        searchLabel = chatHelper.joinCommonItems(chatHelper.getLanguageOptions(s()), chatHelper.getLanguageKeys(), searchLanguages, 0, e());
        if (searchLabel.equals("-")) {
            searchLabel = getString(R.string.ALLE_W);
        }
        searchParams.put("searchLanguageStr", searchLabel);
    }
}
