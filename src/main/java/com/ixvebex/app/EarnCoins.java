/*
 * Shows the stored coin balance, a list of ways to earn coins, and a button that plays a rewarded
 * video ad. Ads come from AdManager in two slots, 0 and 2, and slot 2 takes currentAd whenever it
 * is ready. When a slot has no ad, a CountDownTimer checks it every second and requests a new load
 * after repeated misses. Showing an ad empties its slot, hands the button to the other slot and
 * restarts polling. onStop cancels both timers, and onRestart restarts polling for each empty
 * slot.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;

import app.ui.AdManager;
import app.ui.MainScreen;
import app.ui.EarnCoinsAdapter;
import app.ui.RewardEarnedListener;

public class EarnCoins extends AppCompatActivity {
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public MainScreen helper;
    public TextView coinsLabel;
    public TextView videoCoinsLabel;
    public SharedPreferences prefs;
    public Context context;
    public LinearLayout topBar;
    public LinearLayout videoLayout;
    public long lastClickTime = 0;

    /**
     * Last ad fetched from slot 0, or null while none is loaded or after it was shown.
     */
    public RewardedAd normalAd = null;
    /**
     * Last ad fetched from slot 2, with the same null rules as normalAd.
     */
    public RewardedAd highAd = null;
    /**
     * Ad the video button will play: normalAd, highAd or null, in which case a tap only logs.
     */
    public RewardedAd currentAd = null;
    public AdManager mAdManager;

    // polling timers that wait until the rewarded ads are loaded
    public CountDownTimer normalTimer;
    public CountDownTimer highTimer;

    /**
     * Row count passed to the adapter, 3 or 4, set from preferences in onCreate.
     */
    public int displayCount = 4;
    public Button videoCoinsButton;
    /**
     * Ticks counted by the slot-0 polling timer since it started or last requested a load.
     */
    public int normalTicks = 0;
    public int highTicks = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earn_coins);

        helper = new MainScreen();
        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        context = EarnCoins.this;
        Gson gson = new Gson();

        topBar = (LinearLayout) findViewById(R.id.topCoins);
        // This top-bar back button finishes directly, without the debounce used by onBackPressed.
        ImageButton backButton = topBar.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
            }
        });
        ImageButton shareButton = topBar.findViewById(R.id.btnRight);
        shareButton.setVisibility(View.GONE);

        coinsLabel = topBar.findViewById(R.id.coinsLabel);
        // Shows 0 when no balance is stored.
        int restCoins = prefs.getInt("restCoins", 0);
        coinsLabel.setText(String.valueOf(restCoins));

        videoLayout = topBar.findViewById(R.id.linearVideo);
        videoCoinsLabel = topBar.findViewById(R.id.coinsLabelVideo);
        videoCoinsButton = topBar.findViewById(R.id.coinsVideoBtn);
        videoCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAd != null) {
                    Log.i("hallo","show the ad");

                    // update that the ad of the VideoCoinsIntro has been run
                    prefs.edit().putString("videoCoinsIntro2", "2").apply();

                    // The type passed to RewardEarnedListener depends on which slot the ad came
                    // from.
                    String rewardType = "rA";
                    if (currentAd == highAd)
                        rewardType = "rAHigh";

                    currentAd.show(EarnCoins.this,
                            new RewardEarnedListener( EarnCoins.this, rewardType));

                    // once watched, make sure to load the next ad as well
                    currentAd = null;
                    // The shown slot is cleared, reloaded and polled again, and the other slot,
                    // which may be null, becomes currentAd.
                    if (rewardType.equals("rAHigh")) {
                        highAd = null;
                        currentAd = normalAd;
                        mAdManager.loadAd(2);
                        startHighAdTimer();
                    }
                    else {
                        normalAd = null;
                        currentAd = highAd;
                        mAdManager.loadAd(0);
                        startNormalAdTimer();
                    }
                    // if currentAd is null - hide the button and the layout
                    if (currentAd == null) {
                        // With neither slot ready, the video area stays hidden until a timer finds
                        // an ad.
                        videoCoinsButton.setVisibility(View.GONE);
                        videoLayout.setVisibility(View.GONE);
                    }
                    else
                        videoCoinsLabel.setText(String.valueOf(currentAd.getRewardItem().getAmount()));

                }
                else {
                    Log.d("TAG", "The rewarded ad wasn't ready yet.");
                }
            }
        });

        // the item count depends on the stored state of the current insta name
        String instaName = prefs.getString("instaName", "twiqapp");
        // Item count follows the stored flag for the current insta name: with the default name the
        // key is "insta_twiqapp", and "2" there gives 3 items (no Instagram row), anything else 4.
        if (prefs.getString("insta_" + instaName, "0").equals("2"))
            displayCount = 3;
        else
            displayCount = 4;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // use a linear layout manager, this can be vertical or horizontal
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        // The adapter receives the preferences, the row count and a listener holding this
        // activity.
        adapter = new EarnCoinsAdapter(context, prefs, displayCount, new InstaSaveHolder(this));
        recyclerView.setAdapter(adapter);

        // Fetches whatever each slot already holds; each empty slot starts its own polling timer.
        mAdManager = new AdManager(context);
        normalAd = mAdManager.getAd(0);
        highAd = mAdManager.getAd(2);

        if (normalAd != null) {
            currentAd = normalAd;
            videoCoinsButton.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
        }
        else
            startNormalAdTimer();

        // Checked after slot 0, so a ready slot-2 ad overrides slot 0 as currentAd.
        if (highAd!= null) {
            currentAd = highAd;
            videoCoinsButton.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
        }
        else
            startHighAdTimer();

        // The label shows the reward amount of the ad the button will play.
        if (currentAd != null)
            videoCoinsLabel.setText(String.valueOf(currentAd.getRewardItem().getAmount()));
    }

    /**
     * Cancels any running timer first, so at most one slot-2 timer runs at a time.
     */
    public final void startHighAdTimer() {
        if (highTimer != null) {
            highTimer.cancel();
        }
        highTicks = 0;
        int displayNow = 1000;
        // 1000 * 1000 ms is 1,000,000 ms, about 16.7 minutes of one-second ticks; onFinish does
        // nothing, so polling simply stops after that.
        highTimer = new CountDownTimer(displayNow * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick only moves highTicks from 0 to 1, delaying the first check by one
                // tick. Checks then run at counts 1 to 7, and the seventh miss raises the count to
                // 8, which requests a new load and resets it to 0, so a request goes out about
                // every 8 ticks.
                if (highTicks>0) {
                    // check whether a high reward ad has been loaded in the meantime
                    highAd = mAdManager.getAd(2);
                    if (highAd != null) {
                        // A found slot-2 ad replaces currentAd even when a slot-0 ad is already
                        // set.
                        currentAd = highAd;
                        videoCoinsLabel.setText(String.valueOf(currentAd.getRewardItem().getAmount()));
                        videoCoinsButton.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.VISIBLE);
                        highTimer.cancel();
                        highTimer = null;
                    } else {
                        highTicks++;
                        // after 8 ticks we make a new request and start all over again
                        if (highTicks >= 8)  {
                            highTicks = 0;
                            mAdManager.loadAd(2);
                        }
                    }
                }
                else
                    highTicks++;
            }

            @Override
            public void onFinish() {
            }

        }.start();
    }

    /**
     * Same polling loop as startHighAdTimer, for slot 0, with the 1,000,000 ms written directly.
     */
    public final void startNormalAdTimer() {
        // reload normalAd in a few seconds
        if (normalTimer != null) {
            normalTimer.cancel();
        }
        normalTicks = 0;
        normalTimer = new CountDownTimer(1000000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (normalTicks>0) {
                    normalAd = mAdManager.getAd(0);
                    if (normalAd != null) {
                        // A found slot-0 ad becomes currentAd only when nothing is set, so slot 2
                        // keeps priority.
                        if (currentAd == null) {
                            currentAd = normalAd;
                            videoCoinsLabel.setText(String.valueOf(currentAd.getRewardItem().getAmount()));
                        }
                        videoCoinsButton.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.VISIBLE);

                        // done creating, so kill the timer
                        normalTimer.cancel();
                        normalTimer = null;
                    } else {
                        normalTicks++;
                        // after 8 ticks we make a new request and start all over again
                        if (normalTicks >= 8) {
                            normalTicks = 0;
                            mAdManager.loadAd(0);
                        }
                    }
                }
                else
                    normalTicks++;
            }

            @Override
            public void onFinish() {
            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        // One-second debounce against repeated back presses.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return true;
            lastClickTime = SystemClock.elapsedRealtime();
            finish();
            overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling while the screen is not visible; the fields are nulled so the start
        // methods find no running timer.
        if (normalTimer != null) {
            normalTimer.cancel();
            normalTimer = null;
        }
        if (highTimer != null) {
            highTimer.cancel();
            highTimer = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Resumes polling only for slots that were still empty when the screen stopped.
        if (normalAd == null)
            startNormalAdTimer();
        if (highAd == null)
            startHighAdTimer();
    }

    /** The adapter's listener: hands the row actions and their Firestore callbacks this screen. */
    public static class InstaSaveHolder implements EarnCoinsAdapter.CheckinListener {
        /**
         * Both fields refer to the activity passed to the constructor.
         */
        public final EarnCoins earnCoins;
        public final EarnCoins owner;

        public InstaSaveHolder(EarnCoins earnCoins) {
            this.earnCoins = earnCoins;
            this.owner = earnCoins;
        }
    }
}
