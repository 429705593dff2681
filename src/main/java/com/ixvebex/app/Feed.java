/*
 * Shows a paged list of posts read from the Firestore collection "t", with three tabs that each
 * keep their own map of posts and their own paging cursor. loadPosts builds a query for the
 * current tab and feedType, and it appends each page to that tab's map. refreshPosts then rebuilds
 * the shared posts list from that map, and the FeedAdapter draws the list using the shared flags
 * map. Pull-to-refresh, tab buttons and scrolling to the bottom all lead to loadPosts. The busy,
 * throttle and end-of-feed fields decide whether a new query may start. Votes, opening a post and
 * returning from comments all change the cached items in place.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.gson.Gson;

import app.ui.ChatItem;
import app.ui.FeedAdapter;
import app.ui.MainScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Feed  extends Fragment {
    /**
     * Built in onCreateView around the same posts list and flags map that this class fills, so
     * changes to either must be followed by a notify call.
     */
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public View rootView;


    public MainScreen helper;
    public SharedPreferences prefs;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Holds a time that nothing in this class reads or writes.
     */
    public long	lastRefreshTime = 0;
    /**
     * Stays 0 until the first onResume and is 2 afterwards, so the checks in onResume are skipped
     * for the resume that follows creation.
     */
    public int	lifecycleState = 0;
    /**
     * Clears throttleState two seconds after each finished query; it is cancelled and replaced
     * each time, so only the most recent query's countdown runs.
     */
    public CountDownTimer resetTimer;
    /**
     * Is 2 while a query is in flight and 0 otherwise; loadPosts and the scroll listener refuse to
     * start another query while it is 2.
     */
    public int loadState = 0;
    public String	language = "en";
    /**
     * Is 2 from the start of a query until two seconds after it completes; during that window
     * pull-to-refresh rebuilds from cached maps instead of querying.
     */
    public int throttleState = 0;
    /**
     * Caps how many posts a feed loads by scrolling; loadPosts overwrites it on every call, with
     * 200 for feedType 10 and above and the "maxLoadInt" preference (default 70) otherwise.
     */
    public int maxLoad = 70;
    /**
     * Adapter position of pendingPost, set by openComments and used by onActivityResult to refresh
     * only that row.
     */
    public int	selectedIndex = 0;
    /**
     * End-of-feed flags for tab 0 and tab 2; tab 1 has none, so switching to it always clears the
     * shared "endReached" flag.
     */
    public boolean	endReachedDefault = false, endReachedTab2 = false;
    public ChatItem pendingPost;
    public ProgressBar progressBar;
    /**
     * Last document of the most recent page per tab; null means the next query starts from the
     * newest post.
     */
    public DocumentSnapshot defaultCursor = null, cursorTab1 = null, cursorTab2 = null;
    public LinearLayout emptyView;
    /**
     * Per-tab posts keyed by document id, so a document fetched twice replaces its earlier item
     * rather than appearing twice; null means the tab was never loaded.
     */
    public HashMap<String,ChatItem>	defaultPosts = null, tab1Posts = null, tab2Posts = null;

    /**
     * Index of the selected tab: 0 orders by "t", 1 by "y", 2 by "u".
     */
    public int	currentTab = 0;
    /**
     * Values of 10 and above select the feeds filtered by the stored user id; such feeds hide the
     * settings button and use the FeedActivity host instead of BottomActivity.
     */
    public int feedType = 0;

    //Start defining items for segmented controller
    public Button firstSegButton, secondSegButton, thirdSegButton;

    //Flags shared with the adapter and the posts currently shown in the feed
    public HashMap<String, String> flags = new HashMap<>();
    /**
     * Shared by reference with the adapter, so refreshPosts clears and refills it in place rather
     * than replacing it.
     */
    public ArrayList<ChatItem>	posts = new ArrayList<>();

    /**
     * Resets tab 2's end flag, cursor and map so the next query starts from the top, then forces
     * loadPosts past its size limit.
     */
    public final void loadThirdFeed(){
        endReachedTab2 = false;
        flags.put("endReached", "false");
        cursorTab2 = null;
        tab2Posts = new HashMap<>();
        forceReload = 2; //prohibit posts.size() include in Criterion to load posts
        loadPosts();
    }

    public final void loadDefaultFeed(){
        endReachedDefault = false;
        flags.put("endReached", "false");
        defaultCursor = null;
        defaultPosts = new HashMap<>();
        forceReload = 2; //prohibit posts.size() include in Criterion to load posts
        loadPosts();
    }

    /**
     * Same reset as the other two loaders, but tab 1 has no end flag to clear.
     */
    public final void loadSecondFeed(){
        flags.put("endReached", "false");
        cursorTab1 = null;
        tab1Posts = new HashMap<>();
        forceReload = 2; //prohibit posts.size() include in Criterion to load posts

        loadPosts();
    }

    //Applies changes made to the opened post
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data){
        // requestCode and resultCode are not checked; any result carrying "postRecipe" is merged
        // into pendingPost.
        if (data != null) {
            ChatItem recipe = (ChatItem)data.getSerializableExtra("postRecipe");
            if (recipe != null && pendingPost != null) {
                // Set to 2 only by the fields that should redraw the row, so one notifyItemChanged
                // covers every change.
                int changed = 0;
                if (pendingPost.uCount != recipe.uCount) { pendingPost.uCount = recipe.uCount; changed = 2; }
                if (!pendingPost.zMap.equals(recipe.zMap)) { pendingPost.zMap = recipe.zMap; changed = 2; }
                if (!pendingPost.zcList.equals(recipe.zcList)) { pendingPost.zcList = recipe.zcList; changed = 2; }
                if (!pendingPost.zsList.equals(recipe.zsList)) pendingPost.zsList = recipe.zsList; //this change alone does not refresh the item
                if (!pendingPost.name.equals(recipe.name)) { pendingPost.name = recipe.name; changed = 2; }
                if (changed == 2) adapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Feed() {
        new Gson();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are found in rootView below, so this inflate must come first.
        rootView = inflater.inflate(R.layout.feed, container, false);
        // create helper object
        helper= new MainScreen();

        //Get UI Preferences
        prefs = e().getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

        // Stored so onResume can detect a language change made on the settings screen.
        language = prefs.getString("feedLanguage","en");
        //setup variables
        flags.put("endReached", "false");


        //---------------------Define and prepare UI elements------------------//
        progressBar = rootView.findViewById(R.id.progress);

        // attach setOnRefreshListener a listener
        swipeRefresh = rootView.findViewById(R.id.pullToRefresh);
        // Outside the throttle window this reloads the current tab from its first page; inside it,
        // it only redraws from cached data. Either way the spinner is stopped at once.
        swipeRefresh.setOnRefreshListener(() -> {
            if (throttleState != 2) {
                if (currentTab == 1) loadSecondFeed();
                else if (currentTab == 2) loadThirdFeed();
                else loadDefaultFeed();
            } else {
                refreshPosts();
                adapter.notifyDataSetChanged();
            }
            swipeRefresh.setRefreshing(false);
        });

        // set UI with view of text to be displayed when list is empty
        emptyView = rootView.findViewById(R.id.bgView);

        // set OnClick on icon settings
        Button settingsBtn = rootView.findViewById(R.id.einstBtn);
        // User-filtered feeds do not use the language preference, so they get no settings button.
        if (feedType >= 10) settingsBtn.setVisibility(View.GONE);
        else settingsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (e() != null) {
                    Intent intent = new Intent(e(), FeedLanguage.class);
                    startActivity(intent);
                    e().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            }
        });

        //First define Listener Objects
        firstSegButton = rootView.findViewById(R.id.segButton1);
        secondSegButton = rootView.findViewById(R.id.segButton2);
        thirdSegButton = rootView.findViewById(R.id.segButton3);
        // Styles the buttons for the default tab, which is the tab loadDefaultFeed loads at the
        // end of this method.
        helper.styleSegmentsFeed(e(), firstSegButton, secondSegButton, thirdSegButton);

        // Shows the cached posts for tab 0 right away, restoring its own end flag; it queries only
        // if the tab was never loaded.
        firstSegButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentTab = 0;
                helper.styleSegmentsFeed(e(), firstSegButton, secondSegButton, thirdSegButton);
                if (endReachedDefault) flags.put("endReached", "true");
                else flags.put("endReached", "false");
                refreshPosts();
                adapter.notifyDataSetChanged();
                if (defaultPosts == null) loadDefaultFeed();

            }
        });

        // Tab 1 is styled by hand rather than through the helper, and it always clears the end
        // flag because tab 1 keeps none.
        secondSegButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentTab = 1;
                Context context = e();
                firstSegButton.setBackground(context.getDrawable(R.drawable.background_seg_button1_feed));
                firstSegButton.setTextColor(context.getColor(R.color.white));
                secondSegButton.setBackground(context.getDrawable(R.drawable.background_seg_full_2_feed));
                secondSegButton.setTextColor(context.getColor(R.color.white));
                thirdSegButton.setBackground(context.getDrawable(R.drawable.background_seg_button3_feed));
                thirdSegButton.setTextColor(context.getColor(R.color.white));
                flags.put("endReached", "false");
                refreshPosts();
                adapter.notifyDataSetChanged();
                if (tab1Posts == null) loadSecondFeed();
            }
        });

        // Same pattern as tab 1, but tab 2 restores its own end flag.
        thirdSegButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentTab = 2;
                Context context = e();
                firstSegButton.setBackground(context.getDrawable(R.drawable.background_seg_button1_feed));
                firstSegButton.setTextColor(context.getColor(R.color.white));
                secondSegButton.setBackground(context.getDrawable(R.drawable.background_seg_button2_feed));
                secondSegButton.setTextColor(context.getColor(R.color.white));
                thirdSegButton.setBackground(context.getDrawable(R.drawable.background_seg_full_3_feed));
                thirdSegButton.setTextColor(context.getColor(R.color.white));
                if (endReachedTab2) flags.put("endReached", "true");
                else flags.put("endReached", "false");
                refreshPosts();
                adapter.notifyDataSetChanged();
                if (tab2Posts == null) loadThirdFeed();
            }
        });


        //Now execute all preparation tasks for UI elements
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        layoutManager =  new LinearLayoutManager(e(), RecyclerView.VERTICAL, false); // vertical, not reversed
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        // create an Object for Adapter

        adapter = new FeedAdapter(e(), prefs, posts, flags, helper, new PostCallback(this) {
            @Override
            public void onMoreButtonClick(ChatItem item, int position) {
                openPost(item);
            }

            @Override
            public void onHeartButtonClick(ChatItem item, int position) {
                handleHeart(item, position);
            }
        });

        // set the click listener of the adapter and attach it to the RecyclerView
        ((FeedAdapter) adapter).clickListener = new FeedAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, ChatItem recipe, int position) {
                openPost(recipe);
            }

            @Override
            public void onHeartButtonClick(View view, ChatItem recipe, int position) {
                handleHeart(recipe, position);
            }
        };
        recyclerView.setAdapter(adapter);

        // add a scroll listener to implement Load More functionality when the user scrolls down the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Fires on every scroll; it loads another page only when the last row is visible, for
            // example with 8 items and last visible index 7, since 7 + 1 >= 8.
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                // Get total number of items int the data set
                int totalItemCount = manager.getItemCount();
                // Check for scroll down
                if (totalItemCount > 0   &&   (manager.findLastVisibleItemPosition() + 1) >= totalItemCount) {
                    // Stops paging once maxLoad items are shown, once the current tab is marked
                    // ended, or while a query is running.
                    if (totalItemCount < maxLoad
                            && !"true".equals(flags.get("endReached"))
                            && loadState != 2)  {
                        loadPosts();
                    }
                }
            }
        });

        //------------------Handle first loading of posts--------------//
        loadDefaultFeed();

        return rootView;
    }

    /**
     * Set to 2 by the three loaders so that one loadPosts call runs even when posts already holds
     * maxLoad items; it is cleared once a query starts.
     */
    public int forceReload = 0;

    /**
     * Fetches one page of up to 8 posts for the current tab and merges it into that tab's map. If
     * the device is offline and the activity is still open, it shows the no-internet dialog
     * instead.
     */
    public final void loadPosts() {
        //Load a page of posts from Cloud Firestore
        if (e() != null && helper.isOnline(e())
                && loadState != 2 && !helper.isBanned(e())
                && (posts.size() < maxLoad || forceReload == 2)
                ) {
            // Marks the fetch as busy before the asynchronous query, so scroll events during the
            // request cannot start a second page.
            forceReload = 0;
            loadState = 2;
            throttleState = 2;
            HashMap<String,ChatItem> oldFeed = defaultPosts;
            DocumentSnapshot cursor = defaultCursor;
            // The tab is captured now because the user may switch tabs before the result arrives;
            // the result is still stored for the tab that asked.
            int tabType = currentTab;
            String dateValue = "t";
            if (tabType == 1) {
                oldFeed = tab1Posts;
                cursor = cursorTab1;
                dateValue = "y";
            } else if (tabType == 2) {
                oldFeed = tab2Posts;
                cursor = cursorTab2;
                dateValue = "u";
            }

            // Shows the central progress bar only when there is nothing on screen and the
            // pull-to-refresh spinner is not already showing.
            if (posts.size() == 0 && !swipeRefresh.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else progressBar.setVisibility(View.GONE);

            Query query = FirebaseFirestore.getInstance().collection("t").limit(8L);
            // User-filtered feeds ignore language and tab filters; without a stored id the filter
            // compares against the literal default "abc".
            if (feedType >= 10) { //feeds tied to the signed-in user
                maxLoad = 200;
                if (feedType == 10) query = query.whereEqualTo("i", prefs.getString("googleID", "abc"));
                else if (feedType == 11) query = query.whereArrayContains("zm", prefs.getString("googleID", "abc"));
                else if (feedType == 12) query = query.whereArrayContains("zs", prefs.getString("googleID", "abc"));
            } else {
                maxLoad = prefs.getInt("maxLoadInt",70);
                query = query.whereEqualTo("c", prefs.getString("feedLanguage", "en"));
                // Tabs 1 and 2 are further limited to documents whose "a" field equals "a"; tab 0
                // takes all documents in the language.
                if (tabType == 1 || tabType == 2) query = query.whereEqualTo("a", "a");
            }
            query = query.orderBy(dateValue, Query.Direction.DESCENDING);
            // Paging is by document cursor: each new page starts right after the last document of
            // the previous page for this tab.
            if(cursor != null) query = query.startAfter(cursor);

            // This is the same map object as the tab's field, not a copy, so the puts below go
            // into the map that was current when the query was built.
            HashMap<String,ChatItem>	feedCopy = oldFeed;
            final int tabTypeConst = tabType;

            query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override public void onComplete(Task<QuerySnapshot> task) {
                    // Cleared before the activity check, so a result arriving after the user has
                    // left still frees the busy state.
                    loadState = 0;

                    progressBar.setVisibility(View.GONE);

                    if(resetTimer!=null) resetTimer.cancel();
                    resetTimer = new CountDownTimer(2000, 2000) {
                        public void onTick(long millisUntilFinished) { }
                        public void onFinish() { throttleState  = 0; }
                    }.start();

                    if(e() == null) return; //if user exits activity before results are fetched return

                    if(task.isSuccessful()){
                        QuerySnapshot doc = task.getResult();
                        // An empty page marks the tab as ended and shows the empty view if nothing
                        // was loaded before.
                        if(doc.getDocuments().size() == 0) {//If end reached, then notify user
                            if (tabTypeConst == 1) { } //the second tab keeps no end flag
                            else if (tabTypeConst == 2) endReachedTab2 = true;
                            else endReachedDefault = true;

                            flags.put("endReached", "true");
                            adapter.notifyDataSetChanged();
                            if (posts.size() == 0) emptyView.setVisibility(View.VISIBLE);
                            else emptyView.setVisibility(View.GONE);

                            return;
                        }

                        // The last document of this page becomes the tab's cursor for the next
                        // call.
                        if (tabTypeConst == 1) {
                            cursorTab1 = doc.getDocuments().get(task.getResult().getDocuments().size() - 1);
                        } else if (tabTypeConst == 2) {
                            cursorTab2 = doc.getDocuments().get(task.getResult().getDocuments().size() - 1);
                        } else {
                            defaultCursor = doc.getDocuments().get(task.getResult().getDocuments().size() - 1); //define the cursor
                        }

                        for (QueryDocumentSnapshot d : doc) {
                            // Posts without a "t" timestamp are skipped entirely and never reach
                            // the map.
                            if(d.get("t") == null) continue;
                            long newestTimestamp = prefs.getLong("newestTimestamp",0);
                            // Keeps the newest "t" time seen in preferences, ignoring posts whose
                            // "i" is absent or equals "dev".
                            if(d.getDate("t").getTime() > newestTimestamp && d.get("i") != null && !d.get("i").equals("dev")) prefs.edit().putLong("newestTimestamp",d.getDate("t").getTime()).apply();

                            // Posts with an "onlyios" field still count toward the page size and
                            // cursor, but they are left out of the feed.
                            if(d.get("onlyios") != null) continue;
                            ChatItem newWordHere;
                            newWordHere = new ChatItem();
                            newWordHere.postId = d.getId(); //post ID;
                            newWordHere.userId = String.valueOf(d.get("i"));
                            newWordHere.text = String.valueOf(d.get("m"));

                            if (d.get("t") == null) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(0);
                                newWordHere.date = cal.getTime();
                                newWordHere.timeAgo = "";
                            } else {
                                Calendar cal = Calendar.getInstance();
                                long timed = d.getDate("t").getTime();
                                cal.setTimeInMillis(timed);
                                newWordHere.date = cal.getTime();

                                Calendar now = Calendar.getInstance();
                                // Age in seconds, bucketed into a short label: 45 s gives the
                                // JETZT_ string, 3600 s gives "60min", 5400 s gives 1.5 h and so
                                // "1h", and 200000 s gives "2D".
                                double duration = (double)(now.getTimeInMillis()-timed)/1000;
                                if (duration <= 60) newWordHere.timeAgo = e().getString(R.string.JETZT_);
                                else if(duration <= 3600) newWordHere.timeAgo = ((int) Math.floor(duration / 60)) + "min";
                                else if(duration <= 86400) newWordHere.timeAgo = ((int) Math.floor(duration / 3600)) + "h";
                                else newWordHere.timeAgo = ((int) Math.floor(duration / 86400)) + "D";
                            }

                            if(d.get("f") != null) newWordHere.extra = String.valueOf(d.get("f"));
                            else newWordHere.extra = null;
                            if (d.get("n") != null) newWordHere.name = String.valueOf(d.get("n"));
                            else newWordHere.name = "";
                            // Counts are parsed from their string form, so a number stored as a
                            // whole value such as 12 becomes "12" and then 12.
                            if (d.get("u") != null) newWordHere.uCount = Integer.parseInt(String.valueOf(d.get("u")));
                            else newWordHere.uCount = 0;
                            if (d.get("y") != null) newWordHere.yCount = Integer.parseInt(String.valueOf(d.get("y")));
                            else newWordHere.yCount = 0;
                            HashMap<String,String> zObject = new HashMap<>();
                            if (d.get("z") != null) zObject =  (HashMap<String,String>) d.get("z");
                            newWordHere.zMap = zObject;

                            ArrayList<String> tempAry = new ArrayList<>();
                            if (d.get("zc") != null) tempAry =  (ArrayList<String>) d.get("zc");
                            newWordHere.zcList = tempAry;

                            tempAry = new ArrayList<>();
                            if (d.get("zs") != null) tempAry =  (ArrayList<String>) d.get("zs");
                            newWordHere.zsList = tempAry;

                            //handle multi URL
                            if (d.get("url") == null && d.get("urlios") == null && d.get("urlandroid") == null){
                                newWordHere.url = ""; newWordHere.urlName = "";
                            }
                            else {
                                if (d.get("urln") != null) newWordHere.urlName = String.valueOf(d.get("urln"));
                                else  newWordHere.urlName = "";
                                if (d.get("urlandroid") != null) newWordHere.url = String.valueOf(d.get("urlandroid")); //android URL
                                else if (d.get("url") != null) newWordHere.url = String.valueOf(d.get("url")); //generic URL
                                else newWordHere.url = "";
                            }

                            feedCopy.put(d.getId(), newWordHere);
                        }

                        // Rebuilds posts from the map of the tab being viewed now, which may
                        // differ from tabTypeConst if the user switched tabs meanwhile.
                        refreshPosts(); //put recent data into the refreshed recycler view

                        // Fewer than 7 results from an 8-item page, or a tab map at maxLoad, also
                        // ends the feed; a page of 6 therefore stops further scroll loads.
                        if(doc.getDocuments().size() < 7
                            ||  feedCopy.size() >= maxLoad) {//If end reached, then notify user
                            if (tabTypeConst == 1) { } //the second tab keeps no end flag
                            else if (tabTypeConst == 2) endReachedTab2 = true;
                            else endReachedDefault = true;
                            flags.put("endReached", "true");
                        }

                        adapter.notifyDataSetChanged();
                    }
                    if (posts.size() == 0) emptyView.setVisibility(View.VISIBLE);
                    else emptyView.setVisibility(View.GONE);
                }
            });
        } else {
            // Only the offline case explains itself; being busy, banned or at maxLoad silently
            // skips the load.
            if (e() != null && !helper.isOnline(e())) {
                if(!e().isFinishing()) helper.buildNoInternetDialog(e()).show();
            }
        }
    }

    /**
     * Copies the current tab's map into posts and orders them. The newest-first date sort runs
     * first, and Collections.sort is stable, so on tabs 1 and 2 items with equal counts stay
     * newest first; for example, two posts with yCount 5 keep their date order.
     */
    public final void refreshPosts(){ //gather posts from specific arrays
        posts.clear();

        HashMap<String,ChatItem> oldFeed = defaultPosts;
        if (currentTab == 1) oldFeed = tab1Posts;
        else if (currentTab == 2)  oldFeed = tab2Posts;
        if (oldFeed != null) {
            Iterator it = oldFeed.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                posts.add((ChatItem) pair.getValue());
            }
            Collections.sort(posts, new Comparator<ChatItem>() { @Override public int compare(ChatItem o1, ChatItem o2) { return o2.date.compareTo(o1.date); } });
            if (currentTab == 1)
                Collections.sort(posts, new Comparator<ChatItem>() { @Override public int compare(ChatItem o1, ChatItem o2) { return o2.yCount - o1.yCount; } });
            else if (currentTab == 2)
                Collections.sort(posts, new Comparator<ChatItem>() { @Override public int compare(ChatItem o1, ChatItem o2) { return o2.uCount - o1.uCount; } });
        }

        // The empty view stays hidden while a query is in flight, so an empty tab does not flash
        // it before its first page arrives.
        progressBar.setVisibility(View.GONE);
        if (posts.size() == 0 && loadState != 2) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }

    /**
     * Proceeds only when the host's premium check returns false; the host activity class is chosen
     * by feedType. Banned users see the ban dialog, and otherwise the action value is forwarded to
     * voteOnPost unchanged. The list redraws only when the vote call returns true.
     */
    public void handleHeart(ChatItem item, int action) {
        if(feedType >= 10 ? !((FeedActivity) e()).requirePremium("F") :  //within feeds from certain profiles
                !((BottomActivity) e()).checkFeedPremium("F")) {
            if(helper.isBanned(e())){
                helper.buildBanDialog(e()).show();
            }
            else if(helper.voteOnPost(e(), prefs, item, action,null)) adapter.notifyDataSetChanged();
        }
    }

    public void openPost(ChatItem item) {
        // tryOpenChat gets the first chance to handle the item; only when it returns false does
        // the host activity show the post's card overlay.
        if (e() != null
                && !helper.tryOpenChat(e(), prefs, e(), item)) {
            if(feedType >= 10) ((FeedActivity) e()).showCardOverlay(item, "F",null); //open from within another type of feed
            else  ((BottomActivity) e()).showCardOverlay(item, "F",null);
        }
    }

    /**
     * Returns null once the fragment is detached, which is why most callers check it before use.
     */
    public FragmentActivity e() { return getActivity(); }

    /**
     * Resolves a string resource through the fragment.
     */
    public String x(int id) { return getString(id); }

    /** The adapter's callback; the row listeners reach the feed through its field. */
    public static abstract class PostCallback implements FeedAdapter.FeedCallback {
        /**
         * Both fields refer to the same Feed passed to the constructor.
         */
        public final Feed feed, owner;
        public PostCallback(Feed feed) { this.feed = feed; this.owner = feed; }
        @Override public void onHeartClicked(int position) {
            if (position >= 0 && position < feed.posts.size()) feed.handleHeart(feed.posts.get(position), 1);
        }
    }

    /** Opens the post's comments; the post comes back in onActivityResult, a deletion in onResume. */
    public void openComments(ChatItem item, int index) {
        // These two fields must be set before launching, because onActivityResult and onResume act
        // on them when the comments screen returns.
        pendingPost = item;
        selectedIndex = index;
        Intent intent = new Intent(e(), Comments.class);
        intent.putExtra("postRecipe", item);
        startActivityForResult(intent, 1);
        e().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload and deletion checks run only on resumes after the first, that is, when
        // returning from another screen.
        if (lifecycleState == 2) {
            //reload when the feed language was changed meanwhile
            if (!language.equals(prefs.getString("feedLanguage", "en"))) {
                language = prefs.getString("feedLanguage", "en");
                // Every tab's cache is dropped, not just the visible one, so other tabs reload in
                // the new language when next selected.
                defaultPosts = null;
                tab1Posts = null;
                tab2Posts = null;
                posts.clear();
                adapter.notifyDataSetChanged();
                if (currentTab == 1) loadSecondFeed();
                else if (currentTab == 2) loadThirdFeed();
                else loadDefaultFeed();
            }
            //remove the opened post when it was deleted meanwhile
            if (prefs.getString("delPostInt", "0").equals("2")) {
                prefs.edit().remove("delPostInt").apply();
                // The post is removed from the current tab's map as well, so a later refreshPosts
                // does not bring it back.
                if (pendingPost != null && posts.contains(pendingPost)) {
                    (currentTab == 1 ? tab1Posts : currentTab == 2 ? tab2Posts : defaultPosts).remove(pendingPost.postId);
                    // The index is read before removal so notifyItemRemoved gets the row's old
                    // position.
                    int index = posts.indexOf(pendingPost);
                    posts.remove(pendingPost);
                    adapter.notifyItemRemoved(index);
                }
            }
        } else {
            lifecycleState = 2;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
