/*
 * Shows a three-row list that offers a one-time in-app purchase and runs the Play Billing flow for
 * it. onCreate builds the rows from counts and a cached price in SharedPreferences. It then
 * connects a BillingClient and queries the product's details; when they arrive it caches the
 * price, rebuilds the rows and refreshes the adapter. Tapping row 1 launches the purchase, and the
 * purchase listener consumes purchased items so the product can be bought again. The purchaseReady
 * flag is cleared when a flow launches and set again on pending, failed or disconnected outcomes,
 * which blocks a second launch in between.
 */
package com.ixvebex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.PurchaseTokenReset;
import app.ui.ReplayRowAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RequestAgain extends AppCompatActivity
{
    /**
     * Created near the end of onCreate. The asynchronous product-details callback calls
     * notifyDataSetChanged on it, so that callback depends on this being assigned by then.
     */
    public RecyclerView.Adapter adapter;
    /**
     * Holds this activity; it is cast back to Activity when the billing flow is launched.
     */
    public Context context;
    /**
     * Shared by onBackPressed and the home button, so two close presses within 1000 ms close the
     * screen only once.
     */
    public long lastClickTime = 0;

    public SharedPreferences prefs;

    public static final int NO_INDEX = 0;

    /**
     * True when a new billing flow may be launched. It is set in onCreate and cleared right before
     * launchBillingFlow. It is set again when a result is non-OK, a purchase is pending or the
     * billing service disconnects.
     */
    public boolean purchaseReady;

    /**
     * Built in onCreate with the purchase listener; onDestroy ends its connection.
     */
    public BillingClient billingClient;
    /**
     * Fixed in onCreate before buildItems runs. It also forms the preference key productId plus
     * _price, under which the fetched price is cached.
     */
    public String productId;
    /**
     * Null until the details query returns the matching product. While it is null, tapping the buy
     * row shows a wait dialog instead of launching billing.
     */
    public SkuDetails skuDetails;

    public Gson gson = new Gson();

    // region Datenstruktur

    public ArrayList<String> items = new ArrayList<String>();

    /**
     * Refills items in place as header, buy button text and footer, so row 1 is the button; prefs
     * and productId must be set first. Counts come from two Gson-encoded string lists in
     * preferences, requestedArray and deniedArray, and a missing key counts as zero. A cached
     * price is appended to button and footer. If the total exceeds 9 it is prefixed: 7 requested
     * plus 5 denied gives 12, so the button reads 12, then the label and price.
     */
    public final void buildItems()
    {
        ArrayList<String> requestList;
        ArrayList<String> deniedList;

        // The TypeToken subclass keeps the generic ArrayList<String> type so Gson can decode the
        // stored JSON. For a missing key fromJson gets null and returns null, which the checks
        // below turn into empty lists.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();

        String json1 = prefs.getString("requestedArray", null);
        requestList = gson.fromJson(json1, type);

        if (requestList == null)
            requestList = new ArrayList<>();

        String json2 = prefs.getString("deniedArray", null);
        deniedList = gson.fromJson(json2, type);

        if (deniedList == null)
            deniedList = new ArrayList<>();

        int requestCount = requestList.size();
        int deniedCount = deniedList.size();
        int result = requestCount + deniedCount;

        String footerText = getString(R.string.FOOTER_RIGHT_ANFRAGE);
        String buttonText = getString(R.string.NUTZER_ERNEUT_ANFRAGEN);

        // An empty cached price means none has been stored yet, so button and footer stay without
        // a price.
        if (!prefs.getString(productId + "_price", "").equals(""))
        {
            String buttonPrice = prefs.getString(productId + "_price", "");

            // Trailing zero decimals are dropped for either separator, e.g. 2.00 and 2,00 both
            // become 2.
            if (buttonPrice.endsWith(".00"))
                buttonPrice = buttonPrice.replace(".00", "");

            if (buttonPrice.endsWith(",00"))
                buttonPrice = buttonPrice.replace(",00", "");

            buttonText = buttonText + " - " + buttonPrice;

            if (!prefs.getString(productId + "_price", "").equals(""))
                footerText = footerText + " " + getString(R.string.FOOTER_RIGHT_KOSTET, buttonPrice);

        }

        // The count is shown only from 10 upward; a total of 9 or less leaves the button text as
        // it is.
        if (result > 9)
            buttonText = result + " " + buttonText;

        // Clearing and refilling the same list object lets the adapter, which holds this list,
        // show the new rows after notifyDataSetChanged.
        items.clear();
        items.add(getString(R.string.NUTZER_ERNEUT_ANFRAGEN).toUpperCase());
        items.add(buttonText);
        items.add(footerText);
    }

    // endregion

    // region Bibliothek

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.replay_users);

        // Same preference file that SearchPeople opens. It must be assigned before buildItems
        // reads from it.
        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);

        context = this;

        purchaseReady = true;

        productId = "request_again_twiq_android";

        // Builds the rows from any price cached earlier, so a returning user sees the price before
        // the billing query answers.
        buildItems();

        // Called by the billing library when a flow ends. Each purchased item is consumed with its
        // token, with a PurchaseTokenReset built from this activity and the purchase as the
        // completion callback; purchaseReady is not changed on that path here. A pending purchase
        // or any non-OK result, such as a user cancel, re-enables the buy row.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                            String purchaseToken = purchase.getPurchaseToken();

                            // A purchased item without a token cannot be consumed, so it aborts
                            // with an exception before consumeAsync is called.
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }

                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchaseToken).build();

                            billingClient.consumeAsync(consumeParams, new PurchaseTokenReset(RequestAgain.this, purchase));

                        } else if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PENDING) {
                            purchaseReady = true;
                        }
                    }
                } else {
                    purchaseReady = true;
                }

            }
        };

        // The billing library requires enablePendingPurchases before build. Pending purchases then
        // reach the listener with state PENDING.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(purchasesUpdatedListener).build();

        // The connection is asynchronous: details are queried only after setup reports OK. A
        // failed setup leaves skuDetails null, so the buy row keeps showing the wait dialog.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    List<String> skuList = new ArrayList<> ();

                    skuList.add(productId);

                    List<String> s = new ArrayList<>(skuList);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                    params.setSkusList(s).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {

                                    // Only the entry whose SKU equals productId is kept, and its
                                    // price is cached. The rows are then rebuilt and redrawn, so
                                    // the button shows the fresh price.
                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        for (Object skuItem : skuDetailsList) {
                                            SkuDetails skuDetails = (SkuDetails) skuItem;
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();

                                            if (productId.equals(sku)) {
                                                RequestAgain.this.skuDetails = skuDetails;
                                                prefs.edit().putString(sku + "_price", price).apply();
                                            }

                                        }

                                        buildItems();
                                        adapter.notifyDataSetChanged();

                                    }
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect no flow is in progress, so the flag is re-enabled; the client
                // is not reconnected here.
                purchaseReady = true;
            }
        });

        getSupportActionBar().setTitle(R.string.NUTZER_ERNEUT_ANFRAGEN);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setVerticalScrollBarEnabled(true);

        // The adapter is handed the items list itself, which buildItems refills in place.
        adapter = new ReplayRowAdapter(this, items);

        ((ReplayRowAdapter) adapter).rowListener = new ReplayRowAdapter.RowClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // region Nutzer erneut anfragen

                if (position == 1)
                {
                    // Row 1 is the buy button built by buildItems. A launch needs both a free flag
                    // and loaded details. If details exist but a flow is already running, the tap
                    // is ignored.
                    if (purchaseReady && skuDetails != null)
                    {
                        // Cleared before launching so quick repeated taps cannot open a second
                        // billing flow.
                        purchaseReady = false;

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                        billingClient.launchBillingFlow((Activity) context, flowParams);

                    }
                    else if (skuDetails == null && !isFinishing())
                    {
                        // Shown only while details are missing and the activity is not finishing.
                        AlertDialog.Builder wait = new AlertDialog.Builder(RequestAgain.this);
                        wait.setTitle(getString(R.string.WARTE_EINEN_MOMENT));
                        wait.setMessage(getString(R.string.WIR_LADEN_KAUF));
                        wait.setPositiveButton("OK", null);
                        wait.create().show();
                    }
                }

                // endregion

            }
        };

        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // A second press within 1000 ms is consumed without action. For example, presses
                // at 5000 ms and 5600 ms finish the screen once.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return true;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                finish();
                // The slide animation replaces the default exit transition and is applied right
                // after finish.
                overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);

                break;

        }
        // After finishing, the event still goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;

        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);


    }

    /**
     * Ends the billing connection so the client does not outlive the activity.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (billingClient != null)
            billingClient.endConnection();
    }

    // endregion

}
