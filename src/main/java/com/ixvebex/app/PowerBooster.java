/*
 * Shows three purchasable plans sized 6, 30 and 60 units, lets the user pick one, and buys it
 * through the billing library. onCreate wires the card views, preselects plan 2 and first shows
 * prices cached in SharedPreferences. It then connects a BillingClient and queries the three
 * product ids. The results are cached under keys built from each product id, along with a derived
 * per-unit price text and a saving percentage, and updatePrices redraws from that cache. The
 * Continue button hands the chosen plan's SkuDetails to launchPurchase, which the purchaseReady
 * flag limits to one billing flow at a time. A purchased result is consumed, and
 * PurchaseVerificationListener receives the outcome.
 */
package com.ixvebex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import app.ui.PurchaseVerificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PowerBooster extends AppCompatActivity {

    public ConstraintLayout plan1Card;
    public ConstraintLayout plan2Card;
    public ConstraintLayout plan3Card;

    public ConstraintLayout plan1Select;
    public ConstraintLayout plan2Select;
    public ConstraintLayout plan3Select;

    public Button plan1Button;
    public Button plan2Button;
    public Button plan3Button;

    public TextView plan1Popular;
    public TextView plan1Duration;
    public TextView plan1Months;
    public TextView plan1Save;
    public TextView plan1MonthPrice;
    public TextView plan1Price;

    public TextView plan2Popular;
    public TextView plan2Duration;
    public TextView plan2Months;
    public TextView plan2Save;
    public TextView plan2MonthPrice;
    public TextView plan2Price;

    public TextView plan3Popular;
    public TextView plan3Duration;
    public TextView plan3Months;
    public TextView plan3Save;
    public TextView plan3MonthPrice;
    public TextView plan3Price;

    public Context context;
    /**
     * Shared by the close button, back press and action-bar home handlers. A tap on any of them
     * within 1000 ms of the last accepted one is ignored. Since elapsedRealtime counts from boot,
     * the first tap passes.
     */
    public long lastClickTime = 0;


    public BillingClient billingClient;

    /**
     * Each stays null until the product-details query returns that id. launchPurchase treats null
     * as still loading.
     */
    public SkuDetails plan1Sku;
    public SkuDetails plan2Sku;
    public SkuDetails plan3Sku;

    public Button continueButton;

    /**
     * Besides identifying the products, these ids prefix every SharedPreferences key this screen
     * reads and writes: _price, _pricecalc, _priceMonth and _pricePercentage.
     */
    public String sku1Id;
    public String sku2Id;
    public String sku3Id;

    /**
     * Gate for launchPurchase. It is cleared when a flow starts and set again only by a failed or
     * empty purchase update or by handleDialogDismiss.
     */
    public boolean purchaseReady;
    /**
     * Unit counts used in the saving and per-unit price math; they match the duration labels set
     * in onCreate.
     */
    public int plan1Units = 6;
    public int plan2Units = 30;
    public int plan3Units = 60;

    public static final int noSelection = 0;

    /**
     * 1, 2 or 3 once a card is chosen; while it is 0 the Continue button does nothing.
     */
    public int selectedPlan = noSelection;

    /**
     * Cache of store prices, kept across launches so prices appear before the billing query
     * finishes.
     */
    public SharedPreferences prefs;

    /**
     * Builds the screen in a fixed order. Views are found first, then listeners are attached, then
     * the billing connection starts. selectPlan2 and updatePrices run only at the end, once
     * continueButton and every label exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_booster);

        context = this;
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        new Gson();
        // Starts open, so the first Continue tap with loaded details can launch a flow.
        purchaseReady = true;

        sku1Id = "4power_twiq_android";
        sku2Id = "5power_twiq_android";
        sku3Id = "6power_twiq_android";

        // global linear layout
        LinearLayout linearButtons = (LinearLayout) findViewById(R.id.linearButtons);

        // Plan cards, selection frames and buttons
        plan1Card = (ConstraintLayout) findViewById(R.id.view1);
        plan2Card = (ConstraintLayout) findViewById(R.id.view2);
        plan3Card = (ConstraintLayout) findViewById(R.id.view3);

        // All three cards share one child layout with the same ids. Each lookup therefore runs on
        // its own card, not on the activity, to get that card's view.
        plan1Select = plan1Card.findViewById(R.id.viewA);
        plan2Select = plan2Card.findViewById(R.id.viewA);
        plan3Select = plan3Card.findViewById(R.id.viewA);

        plan1Button = plan1Card.findViewById(R.id.btn);
        plan2Button = plan2Card.findViewById(R.id.btn);
        plan3Button = plan3Card.findViewById(R.id.btn);

        // Plan 1
        plan1Popular = plan1Card.findViewById(R.id.popularLabel);
        plan1Duration = plan1Card.findViewById(R.id.durationLabel);
        plan1Months = plan1Card.findViewById(R.id.monthsLabel);
        plan1Save = plan1Card.findViewById(R.id.saveLabel);
        plan1MonthPrice = plan1Card.findViewById(R.id.monthPriceLabel);
        plan1Price = plan1Card.findViewById(R.id.priceLabel);

        // Plan 2
        plan2Popular = plan2Card.findViewById(R.id.popularLabel);
        plan2Duration = plan2Card.findViewById(R.id.durationLabel);
        plan2Months = plan2Card.findViewById(R.id.monthsLabel);
        plan2Save = plan2Card.findViewById(R.id.saveLabel);
        plan2MonthPrice = plan2Card.findViewById(R.id.monthPriceLabel);
        plan2Price = plan2Card.findViewById(R.id.priceLabel);

        // Plan 3
        plan3Popular = plan3Card.findViewById(R.id.popularLabel);
        plan3Duration = plan3Card.findViewById(R.id.durationLabel);
        plan3Months = plan3Card.findViewById(R.id.monthsLabel);
        plan3Save = plan3Card.findViewById(R.id.saveLabel);
        plan3MonthPrice = plan3Card.findViewById(R.id.monthPriceLabel);
        plan3Price = plan3Card.findViewById(R.id.priceLabel);

        // Only when the device language is French do the saving labels get a fixed 13 text size;
        // other languages keep the layout's size.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            plan1Save.setTextSize(13);
            plan2Save.setTextSize(13);
            plan3Save.setTextSize(13);
        }

        // spacer
        plan1Save.setVisibility(View.INVISIBLE);
        // INVISIBLE, unlike GONE, keeps the labels' space, so card 1 stays the same height as the
        // others.
        plan1Popular.setVisibility(View.INVISIBLE);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    // A repeat within one second of the last accepted tap is dropped, so finish is
                    // not called twice.
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                finish();

            }
        });

        // Plan 1 selected
        plan1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Plan 1 is styled inline here, while plan 2 uses selectPlan2. Every view the
                // other handlers touch is reset, so any order of taps leaves one card highlighted.
                selectedPlan = 1;

                // Weight 7 for card 1 and 6 for the others makes the chosen card the widest.
                setCardWeights(plan1Card, plan2Card, plan3Card);

                // Card 1 selected
                plan1Duration.setTextColor(getColor(R.color.mainCol1));
                plan1Months.setTextColor(getColor(R.color.mainCol1));
                plan2Duration.setTextColor(getColor(R.color.black));
                plan2Months.setTextColor(getColor(R.color.black));
                plan3Duration.setTextColor(getColor(R.color.black));
                plan3Months.setTextColor(getColor(R.color.black));
                plan1Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_yellow));
                plan1Popular.setTextColor(getColor(R.color.white));
                plan1Popular.setTextSize(10);
                plan2Save.setBackgroundColor(getColor(R.color.percent90Gray));
                plan2Save.setTextColor(getColor(R.color.grayColor));
                plan3Save.setBackgroundColor(getColor(R.color.percent90Gray));
                plan3Save.setTextColor(getColor(R.color.grayColor));
                plan2Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
                plan2Popular.setTextColor(getColor(R.color.grayColor));
                plan2Popular.setTextSize(10);
                plan3Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
                plan3Popular.setTextColor(getColor(R.color.grayColor));
                plan3Popular.setTextSize(10);
                plan1MonthPrice.setTextSize(12);
                plan2MonthPrice.setTextSize(11);
                plan3MonthPrice.setTextSize(11);
                plan1Select.setBackground(context.getDrawable(R.drawable.background_abo_select_yellow));
                plan2Select.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
                plan3Select.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
                plan1Price.setTextColor(getColor(R.color.black));
                plan1Price.setTextSize(18);
                plan2Price.setTextColor(getColor(R.color.grayColor));
                plan2Price.setTextSize(17);
                plan3Price.setTextColor(getColor(R.color.grayColor));
                plan3Price.setTextSize(17);
                // Both badges on the other cards are removed. plan1Popular keeps the INVISIBLE
                // state from onCreate, so no badge shows while plan 1 is chosen.
                plan2Popular.setVisibility(View.GONE);
                plan3Popular.setVisibility(View.GONE);

                // continueButton is assigned after these listeners are attached, but before any
                // tap can reach them.
                continueButton.setBackground(context.getDrawable(R.drawable.background_buy_yellow));

            }
        });

        // Plan 2 selected
        plan2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the styling with the preselection done at the end of onCreate.
                selectPlan2();

            }
        });

        // Plan 3 selected
        plan3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPlan = 3;

                // Card 3 gets weight 7; cards 1 and 2 get 6.
                setCardWeights(plan3Card, plan1Card, plan2Card);

                // Card 3 selected
                plan3Duration.setTextColor(getColor(R.color.mainCol3));
                plan3Months.setTextColor(getColor(R.color.mainCol3));
                plan1Duration.setTextColor(getColor(R.color.black));
                plan1Months.setTextColor(getColor(R.color.black));
                plan2Duration.setTextColor(getColor(R.color.black));
                plan2Months.setTextColor(getColor(R.color.black));
                plan3Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_red));
                plan3Popular.setTextColor(getColor(R.color.white));
                plan3Popular.setTextSize(10);
                plan3Save.setBackgroundColor(getColor(R.color.mainCol3));
                plan3Save.setTextColor(getColor(R.color.white));
                plan2Save.setBackgroundColor(getColor(R.color.percent90Gray));
                plan2Save.setTextColor(getColor(R.color.grayColor));
                plan1Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
                plan1Popular.setTextColor(getColor(R.color.grayColor));
                plan1Popular.setTextSize(10);
                plan2Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
                plan2Popular.setTextColor(getColor(R.color.grayColor));
                plan2Popular.setTextSize(10);
                plan3MonthPrice.setTextSize(12);
                plan1MonthPrice.setTextSize(11);
                plan2MonthPrice.setTextSize(11);
                plan3Select.setBackground(context.getDrawable(R.drawable.background_abo_select_red));
                plan1Select.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
                plan2Select.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
                plan3Price.setTextColor(getColor(R.color.black));
                plan3Price.setTextSize(18);
                plan1Price.setTextColor(getColor(R.color.grayColor));
                plan1Price.setTextSize(17);
                plan2Price.setTextColor(getColor(R.color.grayColor));
                plan2Price.setTextSize(17);
                plan2Popular.setVisibility(View.GONE);
                // Only one of the plan 2 and plan 3 badges is ever visible; here it is plan 3's.
                plan3Popular.setVisibility(View.VISIBLE);

                continueButton.setBackground(context.getDrawable(R.drawable.background_buy_red));

            }
        });

        // Must come before the selectPlan2 call below, which sets this button's background.
        continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // No branch matches 0, so a tap before any selection is ignored. A null SkuDetails
                // for the chosen plan makes launchPurchase show the wait dialog.
                if (selectedPlan == 1) {
                    launchPurchase(PowerBooster.this, plan1Sku);
                }
                else if (selectedPlan == 2) {
                    launchPurchase(PowerBooster.this, plan2Sku);
                }
                else if (selectedPlan == 3) {
                    launchPurchase(PowerBooster.this, plan3Sku);
                }

            }
        });

        // Texts match plan1Units, plan2Units and plan3Units.
        plan1Duration.setText("6");
        plan2Duration.setText("30");
        plan3Duration.setText("60");

        plan2Popular.setText(getString(R.string.AM_BELIEBTESTEN).toUpperCase());
        plan3Popular.setText(getString(R.string.AM_GUENSTIGSTEN).toUpperCase());

        // Receives the result of every billing flow started through billingClient.
        PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();

                // Code 0 is the billing library's OK. Any other code, or a null list such as a
                // cancel, reopens purchaseReady so the user can try again.
                if (responseCode == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == 1) { // PURCHASED
                            // consume the purchased item
                            String purchaseToken = purchase.getPurchaseToken();
                            // The exception ends the loop, so purchases later in the list are not
                            // consumed in this call.
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                            // Consuming lets the same in-app product be bought again.
                            // PurchaseVerificationListener receives the consume result, and
                            // purchaseReady stays false here.
                            billingClient.consumeAsync(consumeParams, new PurchaseVerificationListener(PowerBooster.this, purchase));
                        }
                        else { // not purchased: nothing is done
                            purchase.getPurchaseState();
                        }
                    }
                } else {
                    purchaseReady = true;
                }
            }
        };

        // The client built here serves both the product query and launchPurchase, and onDestroy
        // ends its connection.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build();

        // Connects asynchronously. Prices are queried only once setup reports OK, and until then
        // every plan*Sku stays null.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku1Id);
                    skuList.add(sku2Id);
                    skuList.add(sku3Id);

                    // The builder is given this separate ArrayList copy of the three ids.
                    ArrayList<String> skuListCopy = new ArrayList<>(skuList);

                    SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                    // INAPP type, matching consumable products that are consumed after purchase.
                    skuDetailsParams.setType(BillingClient.SkuType.INAPP);
                    skuDetailsParams.setSkusList(skuListCopy);
                    billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            int responseCode = billingResult.getResponseCode();

                            // On failure nothing is cached, and the labels keep the values
                            // updatePrices showed from earlier sessions.
                            if (responseCode == 0 && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();
                                    long price_number = skuDetails.getPriceAmountMicros();

                                    if (sku1Id.equals(sku)) {
                                        plan1Sku = skuDetails;
                                        // The price is stored twice: getPrice is the store's
                                        // formatted text, such as $1.99, and getPriceAmountMicros
                                        // is the amount times 1,000,000, such as 1990000. Ids not
                                        // among the three are ignored.
                                        prefs.edit().putString(sku + "_price", price).apply();
                                        prefs.edit().putLong(sku + "_pricecalc", price_number).apply();
                                    } else if (sku2Id.equals(sku)) {
                                        plan2Sku = skuDetails;
                                        prefs.edit().putString(sku + "_price", price).apply();
                                        prefs.edit().putLong(sku + "_pricecalc", price_number).apply();
                                    } else if (sku3Id.equals(sku)) {
                                        plan3Sku = skuDetails;
                                        prefs.edit().putString(sku + "_price", price).apply();
                                        prefs.edit().putLong(sku + "_pricecalc", price_number).apply();
                                    }
                                }

                                // apply updates the in-memory preferences at once, so these reads
                                // see values written just above. A product missing from this
                                // response falls back to an older cached value or to 0.
                                double price_1 = prefs.getLong(sku1Id + "_pricecalc", 0);
                                double price_2 = prefs.getLong(sku2Id + "_pricecalc", 0);
                                double price_3 = prefs.getLong(sku3Id + "_pricecalc", 0);

                                // Both prices are needed; with either at 0, nothing derived for
                                // plan 2 is written.
                                if (price_1 != 0 && price_2 != 0) {
                                    // Percent saved per unit against plan 1. With 1990000 and
                                    // 7990000 micros: 6 × 7990000 / 1990000 / 30 ≈ 0.803, so (1 −
                                    // 0.803) × 100 rounds to 20.
                                    long save = Math.round((1 - plan1Units * price_2 / price_1 / plan2Units) * 100);
                                    prefs.edit().putLong(sku2Id + "_pricePercentage", save).apply();

                                    // monthly price calculation
                                    double price1Month = Math.ceil(price_1 / plan1Units / 10000) / 100;
                                    // Per-unit price, rounded up to whole cents: micros ÷ units ÷
                                    // 10000 gives cents, ceil rounds up, ÷ 100 returns to currency
                                    // units. For example, 7990000 / 30 / 10000 ≈ 26.63, ceil gives
                                    // 27, and the result is 0.27.
                                    double price2Month = Math.ceil(price_2 / plan2Units / 10000) / 100;

                                    // priceMonth: $1.00
                                    String priceFullText1 = prefs.getString(sku1Id + "_price", "abc");
                                    // Rebuilds the numeric part of the store text, so that part
                                    // alone can be swapped while the currency symbol and layout
                                    // stay. For example, 1990000 becomes "1.99".
                                    String priceNumberText1 = String.valueOf(price_1/1000000d);
                                    // A whole price such as 2000000 gives "2.0"; the appended zero
                                    // makes "2.00", which is how the store text writes it.
                                    if (priceNumberText1.endsWith(".0") || priceNumberText1.endsWith(",0")) {
                                        priceNumberText1 = priceNumberText1 + "0";
                                    }
                                    // For example, "$1.99" becomes "$0.34". The replacement is
                                    // formatted with the device locale, so its decimal separator
                                    // follows the device, not the store text.
                                    String priceMonthText1 = priceFullText1.replace(priceNumberText1, String.format(Locale.getDefault(), "%.2f", price1Month));
                                    // An unchanged string means the store text uses a comma, such
                                    // as "1,99 €". The search is retried with "1,99". If that also
                                    // fails, the full price is stored as the per-unit text.
                                    if (priceMonthText1.equals(priceFullText1)) {
                                        priceMonthText1 = priceMonthText1.replace(priceNumberText1.replace(".",","), String.format(Locale.getDefault(), "%.2f", price1Month));
                                    }

                                    prefs.edit().putString(sku1Id + "_priceMonth", priceMonthText1).apply();

                                    // priceMonth: $1.00
                                    String priceFullText2 = prefs.getString(sku2Id + "_price", "abc");
                                    // Same number-text replacement as for plan 1, applied to plan
                                    // 2's price.
                                    String priceNumberText2 = String.valueOf(price_2/1000000d);
                                    if (priceNumberText2.endsWith(".0") || priceNumberText2.endsWith(",0")) {
                                        priceNumberText2 = priceNumberText2 + "0";
                                    }
                                    String priceMonthText2 = priceFullText2.replace(priceNumberText2, String.format(Locale.getDefault(), "%.2f", price2Month));
                                    if (priceMonthText2.equals(priceFullText2)) {
                                        priceMonthText2 = priceMonthText2.replace(priceNumberText2.replace(".",","), String.format(Locale.getDefault(), "%.2f", price2Month));
                                    }
                                    prefs.edit().putString(sku2Id + "_priceMonth", priceMonthText2).apply();
                                }

                                // Same steps for plan 3. With 1990000 and 11990000 micros, the
                                // saving is (1 − 6 × 11990000 / 1990000 / 60) × 100 ≈ 39.75, which
                                // rounds to 40. The per-unit price is ceil(19.98) / 100 = 0.20.
                                if (price_1 != 0 && price_3 != 0) {
                                    long save = Math.round((1 - plan1Units * price_3 / price_1 / plan3Units) * 100);
                                    prefs.edit().putLong(sku3Id + "_pricePercentage", save).apply();

                                    // monthly price calculation
                                    double price3Month = Math.ceil(price_3 / plan3Units / 10000) / 100;

                                    // priceMonth: $1.00
                                    String priceFullText3 = prefs.getString(sku3Id + "_price", "abc");
                                    String priceNumberText3 = String.valueOf(price_3/1000000d);
                                    if (priceNumberText3.endsWith(".0") || priceNumberText3.endsWith(",0")) {
                                        priceNumberText3 = priceNumberText3 + "0";
                                    }
                                    String priceMonthText3 = priceFullText3.replace(priceNumberText3, String.format(Locale.getDefault(), "%.2f", price3Month));
                                    if (priceMonthText3.equals(priceFullText3)) {
                                        priceMonthText3 = priceMonthText3.replace(priceNumberText3.replace(".",","), String.format(Locale.getDefault(), "%.2f", price3Month));
                                    }

                                    prefs.edit().putString(sku3Id + "_priceMonth", priceMonthText3).apply();

                                }

                                // Redraws from the cache just written, replacing the values shown
                                // at the end of onCreate.
                                updatePrices();
                            }
                        }
                    });

                }
            }
            // No reconnect is attempted, so SkuDetails loaded before the drop stay in the fields.
            @Override
            public void onBillingServiceDisconnected() {
                // disabled service
            }
        });

        // Plan 2 is the preselected choice, so Continue works without a tap on a card.
        selectPlan2();
        // Runs before the async query answers. On a first launch the cache is empty and the labels
        // stay blank.
        updatePrices(); // show prices already stored in shared prefs

    }

    /**
     * Called from the Continue button with the chosen plan's details. It starts at most one
     * billing flow until purchaseReady is set again. If purchaseReady is false and the details are
     * loaded, the tap is ignored with no message.
     */
    public static void launchPurchase(PowerBooster powerBooster, SkuDetails skuDetails) {

        if (powerBooster.purchaseReady && skuDetails != null) {

            // Cleared before launching, so a second quick tap cannot open a second flow.
            powerBooster.purchaseReady = false;

            BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
            billingFlowParamsBuilder.setSkuDetails(skuDetails);
            BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
            // context holds this activity, so the cast always succeeds.
            powerBooster.billingClient.launchBillingFlow((Activity) powerBooster.context, billingFlowParams);

        } else if (skuDetails == null && !powerBooster.isFinishing()) {
            // Details not loaded yet, either because the query is still pending or it failed. A
            // message dialog is shown instead of a flow, skipped while the activity is finishing
            // because it would have no window.
            AlertDialog.Builder builder = new AlertDialog.Builder(powerBooster);
            builder.setTitle(powerBooster.getString(R.string.WARTE_EINEN_MOMENT));
            builder.setMessage(powerBooster.getString(R.string.WIR_LADEN_KAUF));

            // A null listener just dismisses the dialog; purchaseReady is unchanged.
            builder.setPositiveButton("OK", null);

            builder.create().show();
        }

    }

    /** What PowerDismissListener2 is handed: the owner of a dialog of this screen. */
    public static class PowerCallback {
        /**
         * The screen this callback reports back to.
         */
        public PowerBooster host;

        /**
         * Holds only a back link to its PowerCallback; neither class has methods of its own.
         */
        public static class DialogCallback {
            public PowerCallback owner;
        }
    }

    /** A dismissed dialog of this screen has told its result: purchases are possible again. */
    public static void handleDialogDismiss(PowerBooster powerBooster) {
        // Reopens the gate in launchPurchase, so the next Continue tap with loaded details starts
        // a new flow.
        powerBooster.purchaseReady = true;
    }

    /**
     * The casts require each card's layout params to be LinearLayout params, meaning the cards sit
     * directly in a LinearLayout. The chosen card gets weight 7 and the others 6, so the chosen
     * card takes 7/19 of the weighted space and the others 6/19 each.
     */
    public final void setCardWeights(ConstraintLayout cardSelected1, ConstraintLayout cardNotSelected1,
                                ConstraintLayout cardNotSelected2) {

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) cardSelected1.getLayoutParams();
        // setLayoutParams is called again after the edit so the new weight triggers a layout pass.
        params.weight = 7;
        cardSelected1.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) cardNotSelected1.getLayoutParams();
        params.weight = 6;
        cardNotSelected1.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) cardNotSelected2.getLayoutParams();
        params.weight = 6;
        cardNotSelected2.setLayoutParams(params);

    }

    /**
     * Styles card 2 as chosen and resets cards 1 and 3. It is used by the plan 2 tap and by
     * onCreate, where continueButton must already be found.
     */
    public final void selectPlan2() {

        selectedPlan = 2;

        setCardWeights(plan2Card, plan1Card, plan3Card);

        // Card 2 selected
        plan2Duration.setTextColor(getColor(R.color.mainCol2));
        plan2Months.setTextColor(getColor(R.color.mainCol2));
        plan1Duration.setTextColor(getColor(R.color.black));
        plan1Months.setTextColor(getColor(R.color.black));
        plan3Duration.setTextColor(getColor(R.color.black));
        plan3Months.setTextColor(getColor(R.color.black));
        plan2Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_orange));
        plan2Popular.setTextColor(getColor(R.color.white));
        plan2Popular.setTextSize(10);
        plan2Save.setBackgroundColor(getColor(R.color.mainCol2));
        plan2Save.setTextColor(getColor(R.color.white));
        plan3Save.setBackgroundColor(getColor(R.color.percent90Gray));
        plan3Save.setTextColor(getColor(R.color.grayColor));
        plan1Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        plan1Popular.setTextColor(getColor(R.color.grayColor));
        plan1Popular.setTextSize(10);
        plan3Popular.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        plan3Popular.setTextColor(getColor(R.color.grayColor));
        plan3Popular.setTextSize(10);
        plan2MonthPrice.setTextSize(12);
        plan1MonthPrice.setTextSize(11);
        plan3MonthPrice.setTextSize(11);
        plan2Select.setBackground(context.getDrawable(R.drawable.background_abo_select_orange));
        plan1Select.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
        plan3Select.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
        plan2Price.setTextColor(getColor(R.color.black));
        plan2Price.setTextSize(18);
        plan1Price.setTextColor(getColor(R.color.grayColor));
        plan1Price.setTextSize(17);
        plan3Price.setTextColor(getColor(R.color.grayColor));
        plan3Price.setTextSize(17);
        // Plan 2's badge is shown and plan 3's removed, the reverse of the plan 3 handler.
        plan2Popular.setVisibility(View.VISIBLE);
        plan3Popular.setVisibility(View.GONE);

        continueButton.setBackground(context.getDrawable(R.drawable.background_buy_orange));

    }

    /**
     * Fills every price label from SharedPreferences only, never from SkuDetails. It works before
     * and after the billing query, and a key that is not cached leaves its label empty.
     */
    public final void updatePrices() {

        String sku1Price = "";
        // Missing keys read as "", so an uncached price clears the label.
        if (!prefs.getString(sku1Id + "_price", "").equals("")) {
            sku1Price = prefs.getString(sku1Id + "_price", "");
        }
        plan1Price.setText(sku1Price);

        String sku1MonthPrice = "";
        if (!prefs.getString(sku1Id + "_priceMonth", "").equals("")) {
            // The cached per-unit text is inserted into the X_PRO_STUECK string resource as its
            // argument.
            sku1MonthPrice = getString(R.string.X_PRO_STUECK, prefs.getString(sku1Id + "_priceMonth", ""));
        }
        plan1MonthPrice.setText(sku1MonthPrice);

        String sku2Price = "";
        if (!prefs.getString(sku2Id + "_price", "").equals("")) {
            sku2Price = prefs.getString(sku2Id + "_price", "");
        }
        plan2Price.setText(sku2Price);

        String sku2MonthPrice = "";
        if (!prefs.getString(sku2Id + "_priceMonth", "").equals("")) {
            sku2MonthPrice = getString(R.string.X_PRO_STUECK, prefs.getString(sku2Id + "_priceMonth", ""));
        }
        plan2MonthPrice.setText(sku2MonthPrice);

        String save2 = "";
        // A saving of 0 is treated like a missing one and leaves the label empty; plan 1 has no
        // saving label text at all.
        if (prefs.getLong(sku2Id + "_pricePercentage", 0) != 0) {
            save2 = getString(R.string.SAVE_X_PERCENT, String.valueOf(prefs.getLong(sku2Id + "_pricePercentage", 0)));
        }
        plan2Save.setText(save2);

        String sku3Price = "";
        if (!prefs.getString(sku3Id + "_price", "").equals("")) {
            sku3Price = prefs.getString(sku3Id + "_price", "");
        }
        plan3Price.setText(sku3Price);

        String sku3MonthPrice = "";
        if (!prefs.getString(sku3Id + "_priceMonth", "").equals("")) {
            sku3MonthPrice = getString(R.string.X_PRO_STUECK, prefs.getString(sku3Id + "_priceMonth", ""));
        }
        plan3MonthPrice.setText(sku3MonthPrice);

        String save3 = "";
        if (prefs.getLong(sku3Id + "_pricePercentage", 0) != 0) {
            save3 = getString(R.string.SAVE_X_PERCENT, String.valueOf(prefs.getLong(sku3Id + "_pricePercentage", 0)));
        }
        plan3Save.setText(save3);

    }

    /**
     * Back press shares lastClickTime with the close button and home handlers, so it is also
     * throttled to one per second.
     */
    @Override
    public void onBackPressed() {

        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // app icon in action bar clicked: close this screen
        if (id == android.R.id.home) {

            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                // Returns true even when throttled, so the framework does not handle the tap
                // again.
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            finish();
            return true;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreate stopped before the client was built.
        if (billingClient != null) {
            // When done with the billing client, be sure to end the connection
            billingClient.endConnection();
        }
    }

}
