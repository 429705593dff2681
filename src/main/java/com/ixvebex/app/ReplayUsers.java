/*
 * Lets the user bring back swiped users. loadUserList reads "loveIDs", "dislikeIDs" and
 * "chatListArray" from prefs, counts the dislikes and the right swipes older than 25 hours without
 * a chat, and refills menuItems, the list ReplayRowAdapter shows. Row 1 lets VIP users clear
 * "dislikeIDs" after confirming. Row 4 starts a purchase of one in-app product, and once it is
 * consumed, "loveIDs" is rewritten to the entries kept in hiddenUsers. Both resets store
 * "reloadInt" as "2". onCreate connects the BillingClient, whose callbacks cache the price and
 * rebuild the rows, and whose purchase and disconnect callbacks set canReset back to true;
 * onDestroy ends the connection.
 */
package com.ixvebex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.MainScreen;
import app.ui.ReplayRowAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ReplayUsers extends AppCompatActivity {
    public SharedPreferences prefs;
    public long lastClickTime = 0;
    public Context context;
    /**
     * False only while a purchase flow started from row 4 is waiting on the billing callbacks.
     */
    public boolean canReset;
    public MainScreen matchService = new MainScreen();
    /**
     * Right swipes older than 25 hours without a chat; shown in a footer and checked before a
     * purchase.
     */
    public int hiddenCount = 0;
    /**
     * Size of the stored dislike map, used in the row text and in the VIP reset prompt.
     */
    public int dislikeCount = 0;
    /**
     * loveIDs entries that survive a purchase; callers clear it before reloading, because
     * loadUserList only adds to it.
     */
    public HashMap<String, String> hiddenUsers = new HashMap<>();
    public Gson gson = new Gson();
    public String replayKey;
    /**
     * Same list instance the adapter holds, so refilling it and calling notifyDataSetChanged
     * updates the rows.
     */
    public ArrayList<String> menuItems = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    public BillingClient billingClient;
    /**
     * Set by the details query once it answers with this product; row 4 uses it for the purchase
     * flow.
     */
    public SkuDetails skuDetails;

    // Get menu item texts and fill menuItems which is later needed by the ReplayRowAdapter
    public final void loadUserList() {
        // Swipe age is judged against the Date from getNewestTimestamp, not against a clock read
        // here.
        Date now = matchService.getNewestTimestamp(context);

        String loveIdsStr = prefs.getString("loveIDs", "");
        Type hashRes = new TypeToken<HashMap<String, String>>() {}.getType();
        // Maps a user id to the swipe time as a millisecond string; Long.parseLong below throws on
        // a value that is not a number.
        HashMap<String, String> loveIDs = gson.fromJson(loveIdsStr, hashRes);
        if (loveIDs == null) {
            loveIDs = new HashMap<>();
        }

        String dislikeIdsStr = prefs.getString("dislikeIDs", "");
        HashMap<String, String> dislikeIDs = gson.fromJson(dislikeIdsStr, hashRes);
        if (dislikeIDs == null) {
            dislikeIDs = new HashMap<>();
        }
        dislikeCount = dislikeIDs.size();

        // Collect the user IDs of the existing chats
        String chatListStr = prefs.getString("chatListArray", null);
        Type jsonType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        ArrayList<HashMap<String, String>> chatList = gson.fromJson(chatListStr, jsonType);
        if (chatList == null) {
            chatList = new ArrayList<>();
        }

        ArrayList<String> chatUserIds = new ArrayList<>();
        for (int i = 0; i < chatList.size(); i++) {
            // A chat without a "userID" key adds null, which matches no loveIDs key.
            chatUserIds.add(chatList.get(i).get("userID"));
        }

        // Count the right swiped users older than 25 hours that have no chat, keep the others
        hiddenCount = 0;
        // Only hiddenCount is reset here; hiddenUsers keeps earlier entries, which is why callers
        // clear it before reloading.
        for (Map.Entry<String, String> at : loveIDs.entrySet()) {
            // A user with a chat is always kept, however old the swipe.
            if (!chatUserIds.contains(at.getKey())) {
                long loveTime = Long.parseLong(at.getValue());
                Calendar loveSwipes = Calendar.getInstance();
                // 9E07 ms is 90,000,000 ms, or 25 hours. Example: a swipe at Monday 10:00 counts
                // as hidden once now is after Tuesday 11:00.
                loveSwipes.setTimeInMillis((long) (loveTime + 9E07));
                if (now.after(loveSwipes.getTime())) {
                    hiddenCount += 1;
                    continue;
                }
            }
            // Reached for users with a chat and for swipes not yet 25 hours old; after a purchase
            // this map becomes the new "loveIDs".
            hiddenUsers.put(at.getKey(), at.getValue());
        }

        // Title of the right swipe entry, with the price if known
        String footerRight = getString(R.string.RECHTS_GEWISCHTE_NOCHMALS2);
        // The price key stays empty until the details query stores it. Only a ".00" part is
        // dropped: "$1.00" shows as "$1", while "$1.50" stays.
        if (!prefs.getString(replayKey + "_price", "").equals("")) {
            footerRight += " - " + prefs.getString(replayKey + "_price", "").replace(".00", "");
        }
        // Footer of the right swipe entry, with the price if known
        String footerLeft = getString(R.string.FOOTER_RIGHT, hiddenCount);
        if (!prefs.getString(replayKey + "_price", "").equals("")) {
            footerLeft += " " + getString(R.string.FOOTER_RIGHT_KOSTET, prefs.getString(replayKey + "_price", "").replace(".00", ""));
        }

        // Cleared and refilled in place because the adapter holds this same list; it gets six
        // entries, the first and fourth uppercased.
        menuItems.clear();
        menuItems.add(getString(R.string.LINKS_GEWISCHTE_NOCHMALS).toUpperCase());
        menuItems.add(getString(R.string.LINKS_GEWISCHTE_NOCHMALS2));
        menuItems.add(getString(R.string.FOOTER_LEFT, dislikeCount));
        menuItems.add(getString(R.string.RECHTS_GEWISCHTE_NOCHMALS).toUpperCase());
        menuItems.add(footerRight);
        menuItems.add(footerLeft);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replay_users);

        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        context = this;
        // One id serves the details query, the purchase and the "_price" preference key.
        String productIdRight = "replay_right_twiq_android";
        replayKey = productIdRight;
        // Starts true so the first tap on row 4 may launch a purchase.
        canReset = true;

        // Fill the menuItems array and other lists
        loadUserList();

        // Same billing pattern as RequestAgain: a bought replay is consumed, then the right swipes
        // older than 25 hours are dropped from loveIDs, so those users show again.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // A non-OK result or a null list, as from a cancelled flow, only unlocks row 4
                // again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Each purchased item is consumed, which lets the same product be bought
                        // again; a purchase in any other state only unlocks the row.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult result, String token) {
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // The kept entries replace "loveIDs", dropping the old
                                        // swipes that had no chat. Clearing hiddenUsers before
                                        // reloading stops it carrying those entries into the next
                                        // count.
                                        prefs.edit().putString("loveIDs", gson.toJson(hiddenUsers)).apply();
                                        // Profile.onStop reads this flag when deciding on an
                                        // upload.
                                        prefs.edit().putString("reloadInt", "2").apply();
                                        hiddenUsers.clear();
                                        loadUserList();
                                        adapter.notifyDataSetChanged();
                                        // Skipped when the activity is finishing, since a dialog
                                        // cannot be shown on it then.
                                        if (!isFinishing()) {
                                            new AlertDialog.Builder(ReplayUsers.this).setTitle(getString(R.string.ERFOLGREICH_ZURUECKGESETZT))
                                                    .setPositiveButton("OK", null).create().show();
                                        }
                                    }
                                    // Runs for any consume result, so a failed consume also lets
                                    // row 4 be tapped again.
                                    canReset = true;
                                }
                            });
                        } else {
                            canReset = true;
                        }
                    }
                } else {
                    canReset = true;
                }
            }
        }).build();
        // Asynchronous; on success it asks for the details of the single in-app product.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(replayKey);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (SkuDetails details : skuDetailsList) {
                                    if (replayKey.equals(details.getSku())) {
                                        skuDetails = details;
                                        // Cached under "<sku>_price" for loadUserList, which reads
                                        // it now and on later openings.
                                        prefs.edit().putString(details.getSku() + "_price", details.getPrice()).apply();
                                    }
                                }
                                // The rows are rebuilt so they show the price just stored.
                                hiddenUsers.clear();
                                loadUserList();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Lets row 4 be tapped again after the service drops.
                canReset = true;
            }
        });

        // A French locale gets a fixed title; every other language uses the resource.
        if (Locale.getDefault().getLanguage().startsWith("fr")) {
            getSupportActionBar().setTitle("Afficher à nouveau");
        } else {
            getSupportActionBar().setTitle(R.string.NUTZER_ERNEUT_ZEIGEN);
        }
        ActionBar myActionBar = getSupportActionBar();
        Objects.requireNonNull(myActionBar);
        myActionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar myActionBar2 = getSupportActionBar();
        Objects.requireNonNull(myActionBar2);
        myActionBar2.setDisplayShowHomeEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);
        // Gets the same menuItems list that loadUserList refills.
        adapter = new ReplayRowAdapter(this, menuItems);
        ((ReplayRowAdapter) adapter).rowListener = new ReplayRowAdapter.RowClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignore quick double click
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if (position == 1) {
                    // Setup the Reset dialog
                    AlertDialog dialog;

                    // VIP users may reset, the others get the VIP message
                    if (!prefs.getString("vipKey", "0").equals("0")) {
                        AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(ReplayUsers.this);
                        DialogBuilder.setTitle(R.string.LINKS_GEWISCHTE_NOCHMALS2);
                        String text = getString(R.string.WILLST_LINKS_GEWISCHTE, dislikeCount);
                        DialogBuilder.setMessage(text);
                        DialogBuilder.setPositiveButton(R.string.JA_, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertDialog.Builder myBuilder = new AlertDialog.Builder(ReplayUsers.this);
                                String completeText = getString(R.string.ERFOLGREICH_ZURUECKGESETZT);
                                myBuilder.setTitle(completeText).setMessage(null).setPositiveButton("OK", null).create().show();

                                // Reset and reload the swiped users
                                prefs.edit().remove("dislikeIDs").apply();
                                loadUserList();
                                adapter.notifyDataSetChanged();
                                // Mark that the data has to be reloaded
                                prefs.edit().putString("reloadInt", "2").apply();
                            }
                        });
                        DialogBuilder.setNegativeButton(getString(R.string.ABBRECHEN_), null);
                        dialog = DialogBuilder.create();
                    } else {
                        AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(ReplayUsers.this);
                        // Built first, then given its title, message and buttons through the
                        // AlertDialog setters.
                        dialog = DialogBuilder.create();
                        dialog.setTitle(getString(R.string.VIP_FUNKTION));
                        dialog.setMessage(getString(R.string.DU_BENOETIGST_VIP2));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.VIP_WERDEN),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(ReplayUsers.this, VIP.class);
                                        startActivity(intent);
                                    }
                                });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    dialog.show();
                } else if (position == 4) {
                    // With no swipe older than 25 hours there is nothing to buy, so the user only
                    // gets a message.
                    if (hiddenCount == 0) {
                        // Nothing to reset, just tell the user
                        AlertDialog dialog = new AlertDialog.Builder(ReplayUsers.this).create();
                        dialog.setTitle(getString(R.string.KEINE_NUTZER_ZUM_ZURUECKSETZEN));
                        dialog.setMessage((CharSequence) null);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    } else {
                        // Stops a second purchase flow while one is still running; the billing
                        // callbacks set it back to true.
                        if (!canReset) {
                            return;
                        }
                        canReset = false;

                        // Start the purchase flow
                        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                        // Uses the skuDetails stored by the details query.
                        params.setSkuDetails(skuDetails);
                        // context holds this activity, which launchBillingFlow needs.
                        Activity activity = (Activity) context;
                        billingClient.launchBillingFlow(activity, params.build());
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the connection opened in onCreate.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBackPressed() {
        // Ignore quick double click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the back key, this path returns super's result even after finishing.
        if (item.getItemId() == android.R.id.home) {
            // Ignore quick double click
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
        }
        return super.onOptionsItemSelected(item);
    }
}
