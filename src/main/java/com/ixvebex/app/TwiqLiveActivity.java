/*
 * Runs a random live-chat search screen: a filter list in which one row opens the criteria editor
 * and another searches Firestore for a matching user, then opens a chat with the first one that
 * passes. A search tap calls reloadChats. It loads the age bounds, page size, IDs of users already
 * chatted with and the search languages from SharedPreferences into fields, then starts
 * fetchCandidates. fetchCandidates runs one query per language index through buildQuery and
 * recurses until tryAdvance accepts a candidate or the indexes run out. pendingState marks a
 * search in flight, and candidates keeps results between passes. onStart clears stale results
 * after returning to the screen.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import app.util.PrefHelper;
import app.ui.ChatItem;
import app.ui.LiveDismissListener2;
import app.ui.LiveUsersTypeToken;
import app.ui.MainScreen;
import app.ui.SearchFilterAdapter2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TwiqLiveActivity extends AppCompatActivity {

    /**
     * One preferences file holds the filters, cached ID lists, block flags and the adaptive page
     * size read by every step below.
     */
    public SharedPreferences prefs;

    //=== Candidate data ===
    public ArrayList<ChatItem> candidates = new ArrayList<>();
    /**
     * Set by tryAdvance to the head of candidates and then read by onCandidateUpdated to open the
     * chat.
     */
    public ChatItem currentUser;
    public Gson gson;
    public MainScreen userFilter;
    public ArrayList<String> languages = new ArrayList<>();
    /**
     * Type for a JSON ArrayList<String>, reused for the language, denied and requested ID lists.
     */
    public Type languageListType;

    //=== Filtering parameters ===
    public int minAge, maxAge;
    /**
     * IDs of users who already have a chat, rebuilt from the stored chat list before each search;
     * both the query filter and tryAdvance reject them.
     */
    public ArrayList<String> excludedIds = new ArrayList<>();
    /**
     * lastSearchLabel keeps the label from the previous load so onStart can tell whether the
     * language selection changed.
     */
    public String searchLabel, lastSearchLabel;

    //=== Query pagination ===
    public int skipCount = 0;
    /**
     * Query page size, clamped to 8..50 in reloadChats; together with skipCount it sets the stored
     * randomLimitInt after a search.
     */
    public int chatLimit = 0;

    //=== UI (adapter/layout) ===
    public Context context;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    /**
     * Map shared with the adapter; loadSearchLanguage writes the language label into it under
     * searchLanguageStr.
     */
    public HashMap<String, String> searchParams = new HashMap<>();

    //=== TopCoins header ===
    public LinearLayout topBar;
    public ImageButton leftButton, rightButton;
    public TextView coinsLabel;

    /**
     * Used as the first language index, the head position of lists and the not-found return value
     * of tryAdvance.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * One debounce timestamp is shared by filter rows and the back press, so a back press within a
     * second of a tap is ignored.
     */
    public long lastClickTime = 0;
    /**
     * resumeState is 0 until the first onStart and 2 afterwards; pendingState is 2 while a search
     * chain runs and 0 once it ends.
     */
    public int resumeState, pendingState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twiq_liveold);

        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        gson = new Gson();
        userFilter = new app.ui.MainScreen();
        languageListType = new TypeToken<ArrayList<String>>() {
        }.getType();


        // ── TopCoins header ──
        context = this;
        // In the top bar the left button closes the screen, the right button is hidden, the coin
        // button opens EarnCoins and the label shows restCoins (0 if unset).
        topBar = findViewById(R.id.topCoins);
        leftButton = topBar.findViewById(R.id.btnLeft);
        rightButton = topBar.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            }

        });
        Button coinsBtn = topBar.findViewById(R.id.coinsBtn);
        coinsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TwiqLiveActivity.this, EarnCoins.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }

        });
        coinsLabel = topBar.findViewById(R.id.coinsLabel);
        coinsLabel.setText(String.valueOf(prefs.getInt("restCoins", 0)));

        // Fills languages and searchLabel; copying the label now gives onStart a baseline to
        // compare against.
        loadSearchLanguage();
        lastSearchLabel = searchLabel;

        // Seven row texts handed to the adapter; the click handler below acts only on positions 3
        // and 5.
        final String[] TIKTOK_ITEMS = {
                getString(R.string.SUCHKRITERIEN_).toUpperCase(),
                "",
                getString(R.string.JAHRE_),
                getString(R.string.SPRACHEN_),
                getString(R.string.ZUFAELLIGEN_CHAT_SUCHEN).toUpperCase(),
                getString(R.string.ZUFAELLIGEN_CHAT_SUCHEN),
                getString(R.string.ZUFAELLIGER_CHAT_FOOTER),
        };

        // ── RecyclerView setup ──
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        // Changing a filter in the adapter drops the collected candidates, so the next search
        // starts from fresh results.
        SearchFilterAdapter2 filterAdapter = new SearchFilterAdapter2(context, TIKTOK_ITEMS, prefs, searchParams, new SearchFilterAdapter2.FilterActionListener() {

            @Override
            public void onFilterChanged() {
                candidates.clear();
            }

        });
        adapter = filterAdapter;
        filterAdapter.listener = new SearchFilterAdapter2.FilterItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Ignore taps that come within 1000 ms of the previous tap or back press.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if (position == 3) {
                    Intent intent = new Intent(TwiqLiveActivity.this, CriteriaSelect.class);
                    intent.putExtra("introInt", 2);
                    intent.putExtra("currentVCDouble", 10.00);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
                else if (position == 5) {
                    // A sichtbarRandom value of "2" blocks the random chat; the positive button
                    // removes that flag, uploads the profile and starts a fresh search at once.
                    if (prefs.getString("sichtbarRandom", "0").equals("2") && !isFinishing()) {
                        AlertDialog svDialog = new AlertDialog.Builder(context).create();
                        svDialog.setTitle(getString(R.string.FUNKTION_DEAKTIVIERT));
                        svDialog.setMessage(getString(R.string.DEAKTIVIERT_TEXT,
                                getString(R.string.DEN_RANDOM_CHAT),
                                getString(R.string.IHN_)));
                        svDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.AKTIVIEREN_), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int index) {

                                dialogInterface.dismiss();

                                PrefHelper.remove(prefs, "sichtbarRandom");
                                userFilter.uploadUserProfile(context);
                                candidates = new ArrayList<>();

                                reloadChats(TwiqLiveActivity.this);

                            }

                        });
                        svDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int index) {
                                dialogInterface.dismiss();
                            }

                        });
                        svDialog.show();
                        return;
                    }
                    // A banned user gets the ban dialog and no search.
                    if (userFilter.isBanned(context)) {
                        userFilter.buildBanDialog(context).show();
                        return;
                    }

                    // The loop's update step is the return value of addAndAdvance, so that call
                    // both collects userIDs into excludedIds and yields the next index.
                    String chatString = prefs.getString("chatListArray", null);
                    Type type_3 = new TypeToken<ArrayList<HashMap<String, String>>>() {
                    }.getType();
                    ArrayList<HashMap<String, String>> chatListArray = gson.fromJson(chatString, type_3);
                    if (chatListArray == null) {
                        chatListArray = new ArrayList<>();
                    }
                    // collect the user IDs of existing chats so they are skipped
                    excludedIds = new ArrayList<>();
                    for (int i = 0; i < chatListArray.size(); i = PrefHelper.addAndAdvance(chatListArray.get(i), "userID", excludedIds, i, 1)) {
                    }

                    // If a candidate from an earlier search still passes the current filters, it
                    // is opened without a new query.
                    if (tryAdvance(0) == 2) {
                        return;
                    }
                    // A search chain is already running; starting another would have both chains
                    // write the same fields.
                    if (pendingState == 2) {
                        return;
                    }

                    // Start from an empty list so that only results from the new search reach
                    // tryAdvance.
                    candidates = new ArrayList<>();
                    reloadChats(TwiqLiveActivity.this);
                }

            }

        };
        recyclerView.setAdapter(filterAdapter);

        // ── First open dialog ──
        if (!prefs.getString("firstOpenLive", "0").equals("2")) {
            prefs.edit().putString("firstOpenLive", "2").apply();

            if (!isFinishing()) {
                AlertDialog firstChatDialog = new AlertDialog.Builder(context).create();
                firstChatDialog.setTitle(getString(R.string.ZUFAELLIGER_CHAT));
                firstChatDialog.setMessage(getString(R.string.LIVE_ERKLAERUNG_INTRO));
                firstChatDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.VERSTANDEN_), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        dialogInterface.dismiss();
                    }

                });
                firstChatDialog.show();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The first start after onCreate only sets the marker; later starts refresh state.
        if (resumeState == 2) {

            // When boostSentMatchVC is "2", the head candidate is dropped so that tryAdvance looks
            // at the next one; the flag is removed in every case.
            if (prefs.getString("boostSentMatchVC", "0").equals("2")) {
                if (candidates.size() > 0) {
                    candidates.remove(0);
                }
            }
            prefs.edit().remove("boostSentMatchVC").apply();
            loadSearchLanguage();

            // A changed language label makes the stored candidates stale, so they are cleared and
            // the list is redrawn.
            if (!searchLabel.equals(lastSearchLabel)) {
                candidates.clear();
                adapter.notifyDataSetChanged();
            }
            lastSearchLabel = searchLabel;

        }
        else {
            resumeState = 2;
        }

    }

    /**
     * Static entry point that resets the search parameters from preferences and starts the
     * language passes at index 0; both callers reset candidates first.
     */
    public static void reloadChats(TwiqLiveActivity activity) {

        // Without a connection only the no-internet dialog is shown, and pendingState stays
        // unchanged.
        if (!activity.userFilter.isOnline(activity.context)) {
            activity.userFilter.buildNoInternetDialog(activity.context).show();
            return;
        }

        // Age bounds default to 17 and 99 when unset.
        activity.minAge = activity.prefs.getInt("lowerAge", 17);
        activity.maxAge = activity.prefs.getInt("upperAge", 99);
        // skipCount starts at 5, so the page size stored after a search is never below 5.
        activity.skipCount = 5;
        // The stored limit is clamped to 8..50: 0 gives 8, 30 stays 30 and 120 gives 50.
        activity.chatLimit = Math.max(Math.min(activity.prefs.getInt("randomLimitInt", 0), 50), 8);
        activity.pendingState = 2;

        String chatString = activity.prefs.getString("chatListArray", null);
        Type type2 = new LiveUsersTypeToken(activity).getType();
        // The same stored chat list the click handler reads, parsed with the type from
        // LiveUsersTypeToken.
        ArrayList<HashMap<String, String>> chatListArray = activity.gson.fromJson(chatString, type2);
        if (chatListArray == null) {
            chatListArray = new ArrayList<>();
        }
        activity.excludedIds = new ArrayList<>();
        for (int i = 0; i < chatListArray.size(); i = PrefHelper.addAndAdvance(chatListArray.get(i), "userID", activity.excludedIds, i, 1)) {
        }

        // Languages are reread here, so a search uses the current selection even if onStart has
        // not refreshed it.
        String languageString = activity.prefs.getString("searchLanguageArr", "");
        activity.languages = activity.gson.fromJson(languageString, activity.languageListType);
        if (activity.languages == null) {
            activity.languages = new ArrayList<>();
        }
        activity.fetchCandidates(activity.buildQuery(DEFAULT_INDEX), DEFAULT_INDEX);
    }

    /**
     * Index runs from 0 through languages.size(), one pass more than the number of languages; with
     * two languages the passes are 0, 1 and 2, and with none only pass 0 runs.
     */
    public final void fetchCandidates(final Query baseQuery, final int currentIndex) {

        // The denied and requested ID lists are read once per page, before the query is sent.
        String s = prefs.getString("deniedArray", null);
        ArrayList<String> deniedIDs = gson.fromJson(s, languageListType);
        if (deniedIDs == null) {
            deniedIDs = new ArrayList<>();
        }

        s = prefs.getString("requestedArray", null);
        ArrayList<String> requestedIDs = gson.fromJson(s, languageListType);
        if (requestedIDs == null) {
            requestedIDs = new ArrayList<>();
        }

        final ArrayList<String> deniedIDsLocal7 = deniedIDs;
        final ArrayList<String> requestedIDsLocal8 = requestedIDs;
        baseQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

            @Override
            public void onComplete(Task<QuerySnapshot> task) {

                // A failed query adds nothing but still falls through to tryAdvance and the next
                // index.
                if (task.isSuccessful()) {

                    QuerySnapshot querySnapshot = task.getResult();

                    for (int i = 0; i < querySnapshot.getDocuments().size(); i++) {

                        DocumentSnapshot document = querySnapshot.getDocuments().get(i);

                        // Drops documents with no timestamp, users already chatted with, the
                        // user's own googleID, requested or denied users and users blocked in
                        // either direction; each drop counts toward skipCount.
                        if (document.get("t") == null ||
                                excludedIds.contains(document.getId()) ||
                                document.getId().equals(prefs.getString("googleID", "")) ||
                                requestedIDsLocal8.contains(document.getId()) ||
                                deniedIDsLocal7.contains(document.getId()) ||
                                prefs.getString(PrefHelper.newBuilder("iBlockedHim_").append(document.getId()).toString(), "no").equals("yes") ||
                                prefs.getString(PrefHelper.newBuilder("heBlockedMe_").append(document.getId()).toString(), "no").equals("yes")) {
                            skipCount++;
                            continue;
                        }

                        // newestTimestamp only ever grows: it keeps the largest "t" seen so far.
                        long storedTimestamp = prefs.getLong("newestTimestamp", 0);
                        if (document.getDate("t").getTime() > storedTimestamp) {
                            prefs.edit().putLong("newestTimestamp", document.getDate("t").getTime()).apply();
                        }

                        ChatItem candidate = new ChatItem();
                        candidate.age = (document.get("v") == null) ? "-" : String.valueOf(document.get("v"));

                        // A missing age or one outside minAge..maxAge skips the document; "v" is
                        // checked first, so the "-" placeholder is never parsed.
                        if (document.get("v") == null || minAge > Float.parseFloat(candidate.age) || maxAge < Float.parseFloat(candidate.age)) {
                            skipCount++;
                            continue;
                        }

                        candidate.userId = document.getId();
                        candidate.name = String.valueOf(document.get("n"));
                        if (document.get("t") == null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(0);
                            candidate.date = calendar.getTime();
                            candidate.statusText = getString(R.string.LANGE_HER);
                        }
                        else {
                            candidate.date = document.getDate("t");
                            userFilter.setRelativeTime(context, candidate);
                        }
                        candidate.gender = (document.get("w") == null) ? "?" : String.valueOf(document.get("w"));

                        // count is b1 truncated to an int and ratio is b2/b1; for example, b1 10
                        // and b2 4 give count 10 and ratio 0.4. Both are 0 when either field is
                        // missing.
                        if (document.get("b1") != null && document.get("b2") != null) {
                            candidate.count = (int) Double.parseDouble(String.valueOf(document.get("b1")));
                            candidate.ratio = (float) (Double.parseDouble(String.valueOf(document.get("b2"))) / Double.parseDouble(String.valueOf(document.get("b1"))));
                        }
                        else {
                            candidate.count = 0;
                            candidate.ratio = 0f;
                        }

                        // recent users (within an hour) are always taken; older ones only on the last language pass
                        double secondsAgo = (Calendar.getInstance().getTimeInMillis() - candidate.date.getTime()) / 1000.0;
                        if (secondsAgo < 3600.0 || currentIndex == languages.size() - 1) {
                            candidates.add(candidate);
                        }

                    }

                }

                // Stops the chain as soon as the head candidate passes; tryAdvance(2) also ends
                // pendingState and stores the page size.
                if (tryAdvance(2) == 2) {
                    return;
                }

                // The index can reach languages.size(), a pass on which buildQuery adds no
                // per-language filter in the tag branch.
                if (currentIndex < languages.size()) {
                    int nextIndex = currentIndex + 1;
                    fetchCandidates(buildQuery(nextIndex), nextIndex);
                }
                else {
                    // No match after the last pass: clear pendingState and store max(skipCount,
                    // chatLimit - 4). For example, chatLimit 8 with 20 skipped gives max(25, 4) =
                    // 25, so the next search asks for more documents.
                    pendingState = 0;
                    prefs.edit().putInt("randomLimitInt", Math.max(skipCount, chatLimit - 4)).apply();

                    // The no-users dialog is skipped if the activity is already closing.
                    if (isFinishing()) {
                        return;
                    }
                    AlertDialog noUserDialog = new AlertDialog.Builder(context).create();
                    noUserDialog.setTitle(getString(R.string.KEINE_NUTZER_GEFUNDEN));
                    noUserDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new LiveDismissListener2(TwiqLiveActivity.this));
                    noUserDialog.show();
                }

            }

        });

    }

    // Returns 2 when the first candidate still matches the filters, otherwise 0.
    public final int tryAdvance(int state) {
        // Only the head of candidates is checked; a head that fails stays in the list, and the
        // method returns 0 without looking further.
        if (candidates.size() > 0) {
            currentUser = candidates.get(DEFAULT_INDEX);
            // Here searchGender defaults to "all", which accepts any gender; age is parsed from
            // the stored string, which fetchCandidates sets only from a present "v".
            if (!excludedIds.contains(currentUser.userId) &&
                    minAge <= Float.parseFloat(currentUser.age) &&
                    maxAge >= Float.parseFloat(currentUser.age) &&
                    (prefs.getString("searchGender", "all").equals(currentUser.gender) ||
                            prefs.getString("searchGender", "all").equals("all"))) {
                // fetchCandidates passes 2 to end its search; the click handler passes 0 and
                // leaves pendingState untouched.
                if (state == 2) {
                    pendingState = 0;
                    prefs.edit().putInt("randomLimitInt", Math.max(skipCount, chatLimit - 4)).apply();
                }
                onCandidateUpdated();
                return 2;
            }
        }
        return DEFAULT_INDEX;
    }

    public final void onCandidateUpdated() {
        // When tryOpenChat returns true the candidate has been handled there, and Chat is not
        // started.
        if (userFilter.tryOpenChat(this, prefs, this, currentUser)) {
            return;
        }
        Intent intent = new Intent(context, Chat.class);
        intent.putExtra("userID", currentUser.userId);
        intent.putExtra("userName", currentUser.name);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    public final Query buildQuery(int currentIndex) {

        // Base query: documents in "p" with r equal to "r", newest "t" first.
        Query roomRef = FirebaseFirestore.getInstance()
                .collection("p")
                .whereEqualTo("r", "r")
                .orderBy("t", Query.Direction.DESCENDING);

        // An empty searchGender, the default here, adds no gender filter.
        String currentGender = prefs.getString("searchGender", "");
        if (!currentGender.equals("")) {
            roomRef = roomRef.whereEqualTo("w", currentGender);
        }

        ArrayList<String> searchTags = userFilter.buildAgeOptions(prefs);
        // Tag branch: whereIn on "q" with one language per pass, because Firestore does not accept
        // an in filter together with array-contains-any; the limit is chatLimit + 1.
        if (!searchTags.get(DEFAULT_INDEX).equals("all")) {
            Query query = roomRef.whereIn("q", searchTags)
                    .limit(chatLimit+1);
            // Past the last language index no language filter is added.
            if (languages.size() > currentIndex) {
                return query.whereArrayContains("s", languages.get(currentIndex));
            }
            return query;
        }
        else {
            // Without tags, every language goes into a single array-contains-any filter, so each
            // pass index builds the same query.
            Query query = roomRef.limit(chatLimit);
            if (languages.size() > 1) {
                return query.whereArrayContainsAny("s", languages);
            }
            else if (languages.size() == 1) {
                return query.whereArrayContains("s", languages.get(DEFAULT_INDEX));
            }
            return query;
        }

    }

    /**
     * Rereads the language selection and writes its display label into searchParams for the
     * adapter.
     */
    public final void loadSearchLanguage() {

        String s = prefs.getString("searchLanguageArr", "");
        languages = gson.fromJson(s, languageListType);
        if (languages == null) {
            languages = new ArrayList<>();
        }
        searchLabel = userFilter.joinCommonItems(userFilter.getLanguageOptions(getResources()), userFilter.getLanguageKeys(), languages, DEFAULT_INDEX, context);
        // A "-" result means no matching items, and it is shown as the all-languages text.
        if (searchLabel.equals("-")) {
            searchLabel = getString(R.string.ALLE_W);
        }
        searchParams.put("searchLanguageStr", searchLabel);

    }

    @Override
    public void onBackPressed() {

        // Shares the one-second debounce with the filter rows before closing with the back
        // animation.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

}
