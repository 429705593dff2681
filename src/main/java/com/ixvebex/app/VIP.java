/*
 * Shows a subscription purchase screen for one of two plan families, chosen by the "whichInt"
 * intent extra: 1 selects the premium SKUs, anything else the VIP SKUs. The screen has an
 * auto-advancing benefit slider, three plan cards and a continue button. onCreate wires the views,
 * then connects a Google Play BillingClient whose SKU query stores prices, intro offers, free
 * trials and derived per-period prices and savings in SharedPreferences; refreshCards then renders
 * every card from those stored keys. Card taps call selectPlanOne/Two/Three, which record
 * selectedTab, restyle the cards and rewrite the offer line through updateDiscountText.
 * launchPurchase starts the billing flow, and the purchases listener records a completed purchase
 * in prefs and as a new Firestore document.
 */
package com.ixvebex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import app.ui.MainScreen;
import app.ui.PurchaseAcknowledgeSuccessListener;
import app.ui.VipClickListener;
import app.ui.VipFailureListener;
import app.ui.VipPurchaseClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

public class VIP extends AppCompatActivity {

    /**
     * Number of benefit slides. The adapter returns it from getItemCount, and the auto-slide stops
     * once pageIndex reaches it. onCreate replaces the initial 8 with a count from 5 to 9,
     * depending on the plan family and two prefs.
     */
    public static int pageCount = 8;

    public Context context;
    public static DisplayMetrics displayMetrics;
    public ViewPager2 pager;
    public FragmentStateAdapter pagerAdapter;
    /**
     * Time of the last accepted close, in elapsedRealtime milliseconds. The close button, the home
     * menu item and the back key all share it, so a second close within one second of the first is
     * ignored.
     */
    public long lastBackClickTime = 0;
    /**
     * SKU id of the subscription the user holds, as worked out by loadSkuIds from the
     * vipKey/premiumKey prefs or as set by a completed purchase. Empty means none is known, which
     * also keeps it out of the SKU detail query.
     */
    public String activeSubscriptionId = "";
    /**
     * Details of the held subscription. launchPurchase only builds a plan change (setOldSku) when
     * this is non-null and a purchase token is stored. The SKU query fills it when
     * activeSubscriptionId is among the results, and a completed purchase copies it from
     * selectedSkuDetails.
     */
    public SkuDetails ownedSkuDetails = null;
    /**
     * Set by launchPurchase before the flow starts, so the purchases listener can promote it to
     * ownedSkuDetails.
     */
    public SkuDetails selectedSkuDetails = null; // ✅ SkuDetails der Wahl
    public TabLayout tabLayout;
    public SharedPreferences prefs;
    public BillingClient billingClient;
    public int billingState = 0;
    /**
     * Set to 2 in onCreate when the stored gender is not "w". SlideFragment reads it to choose the
     * verification page over the feed page at position 5 (premium) or 7 (VIP).
     */
    public static int userGender;
    /**
     * Helper used here only for isPremium, getNewestTimestamp and offerTimeLeft.
     */
    public MainScreen priceHelper;
    public TextView legalTextView;

    /**
     * The card columns are the three plan choices; the inner views carry the selected or gray
     * background that the selectPlan methods swap.
     */
    public ConstraintLayout card1, card2, card3;
    public ConstraintLayout card1Inner, card2Inner, card3Inner;
    public Button buy1Button, buy2Button, buy3Button;
    /**
     * Nine labels per card, all looked up inside that card's shared layout; refreshCards picks one
     * card's set by loop index.
     */
    public TextView card1PopularLabel, card1DurationLabel, card1MonthsLabel, card1SaveLabel, card1MonthPriceLabel, card1PriceLabel, card1DanachLabel, card1PriceDanachLabel, card1ActivatedLabel;
    public TextView card2PopularLabel, card2DurationLabel, card2MonthsLabel, card2SaveLabel, card2MonthPriceLabel, card2PriceLabel, card2DanachLabel, card2PriceDanachLabel, card2ActivatedLabel;
    public TextView card3PopularLabel, card3DurationLabel, card3MonthsLabel, card3SaveLabel, card3MonthPriceLabel, card3PriceLabel, card3DanachLabel, card3PriceDanachLabel, card3ActivatedLabel;
    public TextView specialDiscountLabel;
    public LinearLayout buttonRow;

    /**
     * onCreate always selects one of the three before returning. The DEVELOPER_ERROR retry returns
     * without launching while it is still 0.
     */
    public int selectedTab = 0; // 1 = kurz (Woche/Monat), 2 = mittel (Monat/6 Monate), 3 = lang (6/12 Monate)

    public Button continueButton, restoreButton;

    // nächste Seite für den automatischen Slide
    public int pageIndex = 1;
    /**
     * Timer driving the auto-slide. pageIndex holds the next page to show and starts at 1 because
     * the pager opens on page 0. Once the slide stops, the timer is cancelled and never restarted
     * for this activity.
     */
    public Timer t = new Timer();

    /**
     * SKU ids of the short, medium and long cards, read in onCreate from prefs with built-in
     * defaults. They also prefix every price key, such as <sku>_price and <sku>_priceOffer.
     */
    public String skuShort;
    public String skuMedium;
    public String skuLong;
    /**
     * Recomputed by each refreshCards pass. hasOffer is set when any card shows an intro price,
     * and hasFreeOffer when any card shows a free trial.
     */
    public static boolean hasOffer;
    public static boolean hasFreeOffer;

    public SkuDetails skuDetailsShort;
    public SkuDetails skuDetailsMedium;
    public SkuDetails skuDetailsLong;

    public static int planType; // 1 = Premium, sonst VIP
    /**
     * Set to 2 after a DEVELOPER_ERROR response. From then on launchPurchase builds plain flow
     * params without setOldSku, and the listener does not retry again.
     */
    public int purchaseStep = 0;
    public int discountTextSize = 15;

    /**
     * Created at most once per activity, the first time refreshCards finds an intro price. It
     * ticks every second for 24 hours to keep the offer end texts current.
     */
    public CountDownTimer countdown = null;

    public boolean created;

    /**
     * Name of the pref holding the owned plan code for the current family; refreshCards compares
     * its value with that family's card codes.
     */
    public String planKey = "vipKey";

    /**
     * Builds the screen in one pass. It finds the views, derives the slide count and SKU ids from
     * the plan family, and wires the listeners and the legal text. It then starts the slide timer
     * and the billing connection, and finally preselects a card and renders prices. The prices
     * shown right away come from prefs written by an earlier completed query; the query started
     * here rewrites them and calls refreshCards again when it answers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip);

        context = this;
        // Every price, offer and ownership key this screen reads or writes lives in this one
        // preferences file.
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        priceHelper = new MainScreen();
        created = true;

        pager = findViewById(R.id.pager);
        // Pages are SlideFragment instances created per position; their count comes from the
        // static pageCount computed further down.
        pagerAdapter = new SlidePagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        legalTextView = findViewById(R.id.textAgb);

        // UI Elemente finden
        buttonRow = findViewById(R.id.linearButtons);

        card1 = findViewById(R.id.view1);
        card2 = findViewById(R.id.view2);
        card3 = findViewById(R.id.view3);

        // All three cards use the same layout, so the same ids (viewA, btn and the label ids) are
        // looked up inside each card rather than on the activity.
        card1Inner = card1.findViewById(R.id.viewA);
        card2Inner = card2.findViewById(R.id.viewA);
        card3Inner = card3.findViewById(R.id.viewA);

        buy1Button = card1.findViewById(R.id.btn);
        buy2Button = card2.findViewById(R.id.btn);
        buy3Button = card3.findViewById(R.id.btn);

        card1PopularLabel = card1.findViewById(R.id.popularLabel);
        card1DurationLabel = card1.findViewById(R.id.durationLabel);
        card1MonthsLabel = card1.findViewById(R.id.monthsLabel);
        card1SaveLabel = card1.findViewById(R.id.saveLabel);
        card1MonthPriceLabel = card1.findViewById(R.id.monthPriceLabel);
        card1PriceLabel = card1.findViewById(R.id.priceLabel);
        card1DanachLabel = card1.findViewById(R.id.danachLabel);
        card1PriceDanachLabel = card1.findViewById(R.id.priceDanachLabel);
        card1ActivatedLabel = card1.findViewById(R.id.aktiviertLabel);

        card2PopularLabel = card2.findViewById(R.id.popularLabel);
        card2DurationLabel = card2.findViewById(R.id.durationLabel);
        card2MonthsLabel = card2.findViewById(R.id.monthsLabel);
        card2SaveLabel = card2.findViewById(R.id.saveLabel);
        card2MonthPriceLabel = card2.findViewById(R.id.monthPriceLabel);
        card2PriceLabel = card2.findViewById(R.id.priceLabel);
        card2DanachLabel = card2.findViewById(R.id.danachLabel);
        card2PriceDanachLabel = card2.findViewById(R.id.priceDanachLabel);
        card2ActivatedLabel = card2.findViewById(R.id.aktiviertLabel);

        card3PopularLabel = card3.findViewById(R.id.popularLabel);
        card3DurationLabel = card3.findViewById(R.id.durationLabel);
        card3MonthsLabel = card3.findViewById(R.id.monthsLabel);
        card3SaveLabel = card3.findViewById(R.id.saveLabel);
        card3MonthPriceLabel = card3.findViewById(R.id.monthPriceLabel);
        card3PriceLabel = card3.findViewById(R.id.priceLabel);
        card3DanachLabel = card3.findViewById(R.id.danachLabel);
        card3PriceDanachLabel = card3.findViewById(R.id.priceDanachLabel);
        card3ActivatedLabel = card3.findViewById(R.id.aktiviertLabel);

        specialDiscountLabel = findViewById(R.id.spezialRabatt);

        TextView premiumText = findViewById(R.id.text2);
        // Any value other than 1, including the default 0 for a missing extra, selects the VIP
        // family.
        planType = getIntent().getIntExtra("whichInt", 0);

        // wie viel Seiten
        int number = 0;

        // Slide count is 1 feed page (dropped by either feed pref), plus 1 verification page
        // unless the gender pref is "w", plus 5 premium or 7 VIP benefit pages. Example: VIP, feed
        // kept, gender not "w" gives 1 + 1 + 7 = 9 pages, positions 0 to 8, which matches the nine
        // VIP cases in SlideFragment.
        number += 1;

        // Setting number to 0 instead of subtracting works only because it runs right after the
        // first increment.
        if (prefs.getString("showFeed", "0").equals("4") || prefs.getString("feedPercentile", "0").equals("2"))
            number = 0;

        if (!prefs.getString("gender", "?").equals("w")) {
            number += 1;
            userGender = 2;
        }

        // Premium cards run week / month / 6 months and VIP cards month / 6 months / 12 months.
        // Each SKU id is the pref value if one is stored, else the literal default.
        if (planType == 1) {
            number += 5;
            pageCount = number;

            card1DurationLabel.setText("1");
            card2DurationLabel.setText("1");
            card3DurationLabel.setText("6");

            planKey = "premiumKey";
            skuShort = prefs.getString("premiumSKUandroidweek", "1week_twiq_premium_android");
            skuMedium = prefs.getString("premiumSKUandroidmonth", "1month_twiq_premium_android");
            skuLong = prefs.getString("premiumSKUandroid6months", "6months_twiq_premium_android");
            premiumText.setText("Premium");
            card1MonthsLabel.setText(getString(R.string.WOCHE_));
            card2MonthsLabel.setText(getString(R.string.MONAT_));

        } else {
            number += 7;
            pageCount = number;

            card1DurationLabel.setText("1");
            card2DurationLabel.setText("6");
            card3DurationLabel.setText("12");

            planKey = "vipKey";
            skuShort = prefs.getString("vipSKUandroidmonth", "1month_twiq_vip_android");
            skuMedium = prefs.getString("vipSKUandroid6months", "6months_twiq_vip_android2");
            skuLong = prefs.getString("vipSKUandroidyear", "1year_twiq_vip_android2");
            premiumText.setText("VIP");
            card1MonthsLabel.setText(getString(R.string.MONAT_));
            card2MonthsLabel.setText(getString(R.string.MONATE_));

        }
        // Card 3's unit is plural for both families, so it is set outside the branch.
        card3MonthsLabel.setText(getString(R.string.MONATE_));

        displayMetrics = context.getResources().getDisplayMetrics();
        int deviceHeight = displayMetrics.heightPixels;

        // French save texts get the smaller discountTextSize on all three save labels.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            discountTextSize = 13;
            card1SaveLabel.setTextSize(discountTextSize);
            card2SaveLabel.setTextSize(discountTextSize);
            card3SaveLabel.setTextSize(discountTextSize);
        }

        // Card 1 starts without a top badge; selectPlanOne and refreshCards show it only when card
        // 1 has an intro price.
        card1PopularLabel.setVisibility(View.GONE);

        ImageButton backBtn = findViewById(R.id.closeBtn);
        backBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Debounce: a close within 1000 ms of the last accepted one is dropped.
                        // lastBackClickTime starts at 0, so the first tap passes once the device
                        // has been up for more than a second.
                        long currentClickTime = SystemClock.elapsedRealtime();
                        long elapsedTime = currentClickTime - lastBackClickTime;

                        // wenn zu schnell:
                        if (elapsedTime < 1000)
                            return;

                        lastBackClickTime = SystemClock.elapsedRealtime();
                        finish();

                    }
                }
        );

        buy1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlanOne();
            }
        });

        buy2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlanTwo();
            }
        });

        buy3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlanThree();
            }
        });

        card1ActivatedLabel.setText(getString(R.string.AKTIVIERT_).toUpperCase());
        card2ActivatedLabel.setText(getString(R.string.AKTIVIERT_).toUpperCase());
        card3ActivatedLabel.setText(getString(R.string.AKTIVIERT_).toUpperCase());

        // These badge texts are replaced by a discount text in refreshCards when the card has an
        // intro price.
        card2PopularLabel.setText(getString(R.string.AM_BELIEBTESTEN).toUpperCase());
        card3PopularLabel.setText(getString(R.string.AM_GUENSTIGSTEN).toUpperCase());

        // Tabs
        tabLayout = findViewById(R.id.tabLayout);
        // Tabs are left unconfigured; the mediator only keeps one tab per page and the selected
        // tab in step with the pager.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
            }
        });

        // Tabs an den Pager koppeln
        tabLayoutMediator.attach();


        continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new VipPurchaseClickListener(this));

        restoreButton = findViewById(R.id.restoreButton);
        String restoreTxt = getString(R.string.WIEDERHERSTELLEN_);
        restoreButton.setText(restoreTxt);
        restoreButton.setOnClickListener(new VipClickListener(this));

        String agbTitle = getString(R.string.BUY_AGB_TITLE);
        // Legal text layout: title, explanation and a space, then the terms link, the connector
        // text, the privacy link and the closing text. The span offsets below are cumulative
        // lengths of these pieces.
        String agbPrefixTxt = agbTitle + (getString(R.string.BUY_AGB_TEXT) + " ");

        // Opens the terms page in the browser. German locales use the German pref, others the
        // English one; a stored pref value replaces the built-in address.
        ClickableSpan agb = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url;
                if (Locale.getDefault().getLanguage().equals("de"))
                    url = prefs.getString("regelDE", "https://www.vendor.example/nutzungsbedingungen");
                else
                    url = prefs.getString("regelEN", "https://www.vendor.example/terms-of-use");

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        };

        // Same locale choice as the terms link, for the privacy page, using its own pair of prefs.
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                String url;
                if (Locale.getDefault().getLanguage().equals("de"))
                    url = prefs.getString("schutzDE", "https://www.vendor.example/datenschutzrichtlinie");
                else
                    url = prefs.getString("schutzEN", "https://www.vendor.example/privacy-policy");

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        };

        String agbMid = getString(R.string.NUTZUNGSBEDINGUNGEN_);
        String agbMiddle = " " + getString(R.string.UND_UNSERER) + " ";
        String agbEnd = getString(R.string.DATENSCHUTZ_);
        String agbEndTxt = getString(R.string.EINVERSTANDEN_);

        String finalString = agbPrefixTxt + agbMid + agbMiddle + agbEnd + agbEndTxt;

        SpannableString spanTxt = new SpannableString(finalString);
        // Example: prefix length 40, terms length 18 and connector length 12. The terms span
        // covers characters 40 to 57, and the privacy span starts at 70 and runs for the privacy
        // text's length. End indexes are exclusive.
        spanTxt.setSpan(agb, agbPrefixTxt.length(), agbPrefixTxt.length() + agbMid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(privacyPolicy, agbPrefixTxt.length() + agbMid.length() + agbMiddle.length(), agbPrefixTxt.length() + agbMid.length() + agbMiddle.length() + agbEnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the title is recoloured white; the explanation keeps the view's text colour.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 0, agbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        legalTextView.setText(spanTxt, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links render but do
        // nothing. The transparent highlight hides the press highlight, and the gray link colour
        // replaces the theme default.
        legalTextView.setMovementMethod(LinkMovementMethod.getInstance());
        legalTextView.setHighlightColor(Color.TRANSPARENT);
        legalTextView.setLinkTextColor(Color.parseColor("#AAAAAA"));

        // Created on the main thread in onCreate, so the Timer thread can hand each page change
        // back to the UI thread, where view changes must happen.
        final Handler handler = new Handler();

        final Runnable slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Advances only while the pager still shows the page just before pageIndex, that
                // is, while the user has not swiped. A manual swipe or reaching pageCount cancels
                // the timer for good. Example with 9 pages: pages 1 to 8 appear at 8 s intervals,
                // then the next tick sees pageIndex 9 == pageCount and stops.
                if (pageIndex != pageCount && pager.getCurrentItem() + 1 == pageIndex) {
                    pager.setCurrentItem(pageIndex++, true);
                } else {
                    t.cancel();
                }
            }
        };

        // First slide after 8 s, then every 8 s; the task only posts the runnable.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        }, 8000, 8000);

        // Fills activeSubscriptionId before the billing connection, so the owned SKU can join the
        // detail query.
        loadSkuIds();

        // Purchase result callback. Response 0 (OK) with a list records each purchased item, and
        // response 5 (DEVELOPER_ERROR) retries the selected plan once as a plain purchase. Other
        // codes, such as a user cancel, and a null list with OK, are ignored.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // State 1 is PURCHASED; pending purchases (state 2) are not recorded here.
                        if (purchase.getPurchaseState() == 1) {
                            // launchPurchase set selectedSkuDetails just before the flow, so the
                            // bought plan becomes the owned plan for later plan changes in this
                            // activity.
                            ownedSkuDetails = selectedSkuDetails;
                            activeSubscriptionId = purchase.getSku();
                            // save that user bought something
                            prefs.edit().putString("saveTransaction", "2").apply();
                            prefs.edit().putString("purchaseToken", purchase.getPurchaseToken()).apply();
                            prefs.edit().putString("subscriptionID", purchase.getSku()).apply();

                            // "anfang" holds a millisecond timestamp; a missing value gives time 0
                            // as the download date.
                            Calendar downloadDate = Calendar.getInstance();
                            downloadDate.setTimeInMillis(prefs.getLong("anfang",0));

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("purchaseToken", purchase.getPurchaseToken());
                            map.put("buyStr", "2");
                            map.put("downloadDate", downloadDate.getTime());
                            map.put("howOftenOpen", prefs.getInt("howOftenOpen",0));
                            map.put("subscriptionID", purchase.getSku());
                            // serverTimestamp is a Firestore placeholder that the server replaces
                            // with its own write time.
                            map.put("t", FieldValue.serverTimestamp());

                            // The dialog is skipped when the activity is closing, because showing
                            // a dialog on a finishing activity can fail. The Firestore write below
                            // still runs.
                            if (!isFinishing()) {

                                AlertDialog.Builder dialog = new AlertDialog.Builder(context);

                                String info = getString(R.string.KAUF_ERFOLGREICH);
                                dialog.setTitle(info);
                                dialog.setMessage(R.string.DANKE_VERTRAUEN);
                                dialog.setNegativeButton("OK", null);
                                AlertDialog alertDialog = dialog.create();
                                alertDialog.show();
                            }

                            FirebaseFirestore db = FirebaseFirestore.getInstance();

                            // add creates a new auto-id document for each purchase under
                            // u/<googleID>/vip_android, with "abc" used when no googleID is
                            // stored. Both result listeners run on the main thread.
                            Task<DocumentReference> task = db.collection("u").document(
                                            prefs.getString("googleID", "abc"))
                                    .collection("vip_android")
                                    .add(map);
                            Executor executor = TaskExecutors.MAIN_THREAD;
                            task.addOnSuccessListener(executor, new PurchaseAcknowledgeSuccessListener(VIP.this, purchase));
                            task.addOnFailureListener(executor, new VipFailureListener(VIP.this));
                        } else {
                            purchase.getPurchaseState();
                        }
                    }
                } else if (responseCode == 5) {

                    // Only one retry: purchaseStep becomes 2 before relaunching, so a second
                    // DEVELOPER_ERROR is ignored. The SKU and details come from selectedTab; with
                    // no tab chosen (0) it returns without launching.
                    if (purchaseStep != 2) {
                        purchaseStep = 2;
                        String skuStr = skuShort;
                        SkuDetails skuDetails = skuDetailsShort;
                        if (selectedTab == 2) {
                            skuStr = skuMedium;
                            skuDetails = skuDetailsMedium;
                        } else if (selectedTab == 3) {
                            skuStr = skuLong;
                            skuDetails = skuDetailsLong;
                        } else if (selectedTab != 1) {
                            return;
                        }

                        // launchPurchase now sees purchaseStep 2 and uses plain params even where
                        // a plan change would otherwise apply.
                        launchPurchase(skuStr, skuDetails);
                    }
                }
            }
        };

        // The library requires enablePendingPurchases before build. Pending purchases then arrive
        // with state 2, and the listener above skips them.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On setup OK, queries subscription details for the three card SKUs, plus the
                // owned SKU when it is known and not already one of them. Any other setup result
                // leaves the skuDetails fields null, so launchPurchase shows its please-wait
                // dialog.
                if (billingResult.getResponseCode() == 0) {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(skuShort);
                    skuList.add(skuMedium);
                    skuList.add(skuLong);

                    if (!(skuList.contains(activeSubscriptionId)) && !activeSubscriptionId.equals(""))
                        skuList.add(activeSubscriptionId);

                    ArrayList<String> finalSkuList = new ArrayList<>(skuList);

                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(finalSkuList).build();

                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {

                                // Maps each returned detail to its card by SKU id; a SKU the store
                                // does not return keeps a null detail. The owned check is
                                // separate, so the owned plan's details are kept even when it is
                                // one of the three cards.
                                for (SkuDetails s : skuDetailsList) {
                                    String thisSkuId = s.getSku();
                                    if (skuShort.equals(thisSkuId))
                                        skuDetailsShort = s;
                                    else if (skuMedium.equals(thisSkuId))
                                        skuDetailsMedium = s;
                                    else if (skuLong.equals(thisSkuId))
                                        skuDetailsLong = s;

                                    if (activeSubscriptionId.equals(thisSkuId))
                                        ownedSkuDetails = s;
                                }
                                // ** set prices and calculated price

                                if (skuDetailsList.size() != 0) {
                                    // Re-read from the same pref keys and defaults as in onCreate,
                                    // so for the chosen family these equal skuShort, skuMedium and
                                    // skuLong.
                                    String shortSkuId = prefs.getString("vipSKUandroidmonth", "1month_twiq_vip_android");
                                    String mediumSkuId = prefs.getString("vipSKUandroid6months", "6months_twiq_vip_android2");
                                    String longSkuId = prefs.getString("vipSKUandroidyear", "1year_twiq_vip_android2");
                                    // Anzahl kurzer Perioden im mittleren bzw. langen Abo
                                    double mediumPeriods = 6.0;
                                    // For VIP the short plan is a month, so the medium and long
                                    // plans span 6 and 12 of them. For premium the counts are
                                    // fractional, 30/7 and 183/7.
                                    double longPeriods = 12.0;
                                    if (planType == 1) {
                                        shortSkuId = prefs.getString("premiumSKUandroidweek", "1week_twiq_premium_android");
                                        mediumSkuId = prefs.getString("premiumSKUandroidmonth", "1month_twiq_premium_android");
                                        longSkuId = prefs.getString("premiumSKUandroid6months", "6months_twiq_premium_android");
                                        mediumPeriods = 4.285714285714286;
                                        longPeriods = 26.142857142857142;
                                    }

                                    // offerState becomes 2 if any returned SKU has an intro price
                                    // without a free trial; it decides the offerExistsInt flag
                                    // after the loop.
                                    int offerState = 0;
                                    for (SkuDetails details : skuDetailsList) {
                                        String skuId = details.getSku();
                                        String price = details.getPrice();
                                        long priceMicros = details.getPriceAmountMicros();
                                        // Every returned SKU gets its formatted price and micros
                                        // stored. A SKU missing from the result keeps whatever an
                                        // earlier run stored.
                                        prefs.edit().putString(skuId + "_price", price).apply();
                                        prefs.edit().putLong(skuId + "_pricecalc", priceMicros).apply();
                                        String offerKey = skuId + "_priceOffer";
                                        String offerCalcKey = skuId + "_pricecalcOffer";
                                        String freeKey = skuId + "_freeOffer";

                                        // Three cases per SKU. No intro price and no trial clears
                                        // the free flag and the offer keys. An intro price without
                                        // a trial stores the offer price and micros, and continue
                                        // skips the clearing. A trial, with or without an intro
                                        // price, sets the free flag and clears the offer keys, so
                                        // a trial always wins over an intro price.
                                        if (details.getIntroductoryPrice().equals("")
                                                && details.getFreeTrialPeriod().equals("")) {
                                            prefs.edit().remove(freeKey).apply();
                                        } else if (details.getFreeTrialPeriod().equals("")) {
                                            prefs.edit().putString(offerKey, details.getIntroductoryPrice()).apply();
                                            prefs.edit().putLong(offerCalcKey, details.getIntroductoryPriceAmountMicros()).apply();
                                            prefs.edit().remove(freeKey).apply();
                                            offerState = 2;
                                            continue;
                                        } else {
                                            prefs.edit().putString(freeKey, "2").apply();
                                        }
                                        prefs.edit().remove(offerKey).apply();
                                        prefs.edit().remove(offerCalcKey).apply();
                                    }

                                    // Stored micros as doubles. A value of 0 means the SKU has no
                                    // stored price, which skips every derived value that needs it.
                                    double shortMicros = prefs.getLong(shortSkuId + "_pricecalc", 0L);
                                    double mediumMicros = prefs.getLong(mediumSkuId + "_pricecalc", 0L);
                                    double longMicros = prefs.getLong(longSkuId + "_pricecalc", 0L);

                                    // Saving of the medium plan versus buying the short plan
                                    // mediumPeriods times, plus its price per short period rounded
                                    // up to the cent. Example (VIP): short 9.99 and medium 39.99
                                    // give round((1 - 39.99 / 9.99 / 6) * 100) = 33 percent, and
                                    // ceil(39990000 / 6 / 10000) / 100 = 6.67 per month.
                                    if (shortMicros != 0.0 && mediumMicros != 0.0) {
                                        long percentage = Math.round((1.0 - mediumMicros / shortMicros / mediumPeriods) * 100.0);
                                        prefs.edit().putLong(mediumSkuId + "_pricePercentage", percentage).apply();
                                        double periodPrice = Math.ceil(mediumMicros / mediumPeriods / 10000.0) / 100.0;
                                        String priceText = prefs.getString(mediumSkuId + "_price", "abc");
                                        // The per-period text is made by swapping the plain number
                                        // inside the store's formatted price. Example: 40000000
                                        // micros gives "40.0", padded to "40.00" to match
                                        // "€40.00". With "39,99 €" the first replace finds
                                        // nothing, and the retry with a comma gives "6,67 €" in a
                                        // German locale. If neither form matches, the full price
                                        // text is stored unchanged.
                                        String amount = String.valueOf(mediumMicros / 1E06);
                                        if (amount.endsWith(".0") || amount.endsWith(",0"))
                                            amount = amount + "0";
                                        String periodPriceText = priceText.replace(amount, String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        if (periodPriceText.equals(priceText))
                                            periodPriceText = periodPriceText.replace(amount.replace(".", ","), String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        prefs.edit().putString(mediumSkuId + "_priceMonth", periodPriceText).apply();
                                    }

                                    if (shortMicros != 0.0 && longMicros != 0.0) {
                                        // Same derivation for the long plan over longPeriods.
                                        // Example (premium): week 2.99 and six months 49.99 give
                                        // round((1 - 49.99 / 2.99 / 26.142857) * 100) = 36
                                        // percent, and ceil(49990000 / 26.142857 / 10000) / 100 =
                                        // 1.92 per week.
                                        long percentage = Math.round((1.0 - longMicros / shortMicros / longPeriods) * 100.0);
                                        prefs.edit().putLong(longSkuId + "_pricePercentage", percentage).apply();
                                        double periodPrice = Math.ceil(longMicros / longPeriods / 10000.0) / 100.0;
                                        String priceText = prefs.getString(longSkuId + "_price", "abc");
                                        String amount = String.valueOf(longMicros / 1E06);
                                        if (amount.endsWith(".0") || amount.endsWith(",0"))
                                            amount = amount + "0";
                                        String periodPriceText = priceText.replace(amount, String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        if (periodPriceText.equals(priceText))
                                            periodPriceText = periodPriceText.replace(amount.replace(".", ","), String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        prefs.edit().putString(longSkuId + "_priceMonth", periodPriceText).apply();
                                    }

                                    // Offer micros exist only for SKUs whose intro price came
                                    // without a trial; a value of 0 skips the offer values below.
                                    double shortOfferMicros = prefs.getLong(shortSkuId + "_pricecalcOffer", 0L);
                                    double mediumOfferMicros = prefs.getLong(mediumSkuId + "_pricecalcOffer", 0L);
                                    double longOfferMicros = prefs.getLong(longSkuId + "_pricecalcOffer", 0L);

                                    // Short-plan offer: the saving compares the offer with the
                                    // regular short price only, and is stored under both
                                    // percentage keys because the short plan is its own baseline.
                                    // Example: 0.99 against 2.99 gives round((1 - 0.99 / 2.99) *
                                    // 100) = 67.
                                    if (shortMicros != 0.0 && shortOfferMicros != 0.0) {
                                        long percentage = Math.round((1.0 - shortOfferMicros / shortMicros) * 100.0);
                                        prefs.edit().putLong(shortSkuId + "_pricePercentageOffer", percentage).apply();
                                        prefs.edit().putLong(shortSkuId + "_pricePercentageOfferCompare", percentage).apply();
                                        double periodPrice = Math.ceil(shortOfferMicros / 10000.0) / 100.0;
                                        String priceText = prefs.getString(shortSkuId + "_priceOffer", "abc");
                                        String amount = String.valueOf(shortMicros / 1E06);
                                        if (amount.endsWith(".0") || amount.endsWith(",0"))
                                            amount = amount + "0";
                                        String periodPriceText = priceText.replace(amount, String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        if (periodPriceText.equals(priceText))
                                            periodPriceText = periodPriceText.replace(amount.replace(".", ","), String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        prefs.edit().putString(shortSkuId + "_priceMonthOffer", periodPriceText).apply();
                                    }

                                    // Medium offer: _pricePercentageOffer compares the offer with
                                    // the short plan bought mediumPeriods times, and
                                    // _pricePercentageOfferCompare compares it with the medium
                                    // plan's own regular price. Example (VIP): short 9.99, medium
                                    // 39.99 and offer 19.99 give 67 and 50 percent, and 3.34 per
                                    // month.
                                    if (shortMicros != 0.0 && mediumMicros != 0.0 && mediumOfferMicros != 0.0) {
                                        long percentage = Math.round((1.0 - mediumOfferMicros / shortMicros / mediumPeriods) * 100.0);
                                        prefs.edit().putLong(mediumSkuId + "_pricePercentageOffer", percentage).apply();
                                        long comparePercentage = Math.round((1.0 - mediumOfferMicros / mediumMicros) * 100.0);
                                        prefs.edit().putLong(mediumSkuId + "_pricePercentageOfferCompare", comparePercentage).apply();
                                        double periodPrice = Math.ceil(mediumOfferMicros / mediumPeriods / 10000.0) / 100.0;
                                        String priceText = prefs.getString(mediumSkuId + "_priceOffer", "abc");
                                        String amount = String.valueOf(mediumOfferMicros / 1E06);
                                        if (amount.endsWith(".0") || amount.endsWith(",0"))
                                            amount = amount + "0";
                                        String periodPriceText = priceText.replace(amount, String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        if (periodPriceText.equals(priceText))
                                            periodPriceText = periodPriceText.replace(amount.replace(".", ","), String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        prefs.edit().putString(mediumSkuId + "_priceMonthOffer", periodPriceText).apply();
                                    }

                                    // Long offer: the same pair of percentages, against the short
                                    // plan over longPeriods and against the long plan's regular
                                    // price.
                                    if (shortMicros != 0.0 && longMicros != 0.0 && longOfferMicros != 0.0) {
                                        long percentage = Math.round((1.0 - longOfferMicros / shortMicros / longPeriods) * 100.0);
                                        prefs.edit().putLong(longSkuId + "_pricePercentageOffer", percentage).apply();
                                        long comparePercentage = Math.round((1.0 - longOfferMicros / longMicros) * 100.0);
                                        prefs.edit().putLong(longSkuId + "_pricePercentageOfferCompare", comparePercentage).apply();
                                        double periodPrice = Math.ceil(longOfferMicros / longPeriods / 10000.0) / 100.0;
                                        String priceText = prefs.getString(longSkuId + "_priceOffer", "abc");
                                        String amount = String.valueOf(longOfferMicros / 1E06);
                                        if (amount.endsWith(".0") || amount.endsWith(",0"))
                                            amount = amount + "0";
                                        String periodPriceText = priceText.replace(amount, String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        if (periodPriceText.equals(priceText))
                                            periodPriceText = periodPriceText.replace(amount.replace(".", ","), String.format(Locale.getDefault(), "%.2f", periodPrice));
                                        prefs.edit().putString(longSkuId + "_priceMonthOffer", periodPriceText).apply();
                                    }

                                    // offerExistsInt is "2" when this result held at least one
                                    // intro price without a trial, and is removed otherwise.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    if (offerState == 2)
                                        editor.putString("offerExistsInt", "2").apply();
                                    else
                                        editor.remove("offerExistsInt").apply();
                                }

                                // Runs even for an empty result list, re-rendering the cards from
                                // whatever is already stored.
                                refreshCards();
                            }
                        }
                    });
                }
            }
        });

        // The offer keys read here come from an earlier completed query, since the query started
        // above answers later through its callback. Preference goes to the longest plan with an
        // intro price. Without any, or when priceHelper reports premium, or once introOffer is not
        // "0", the medium card is chosen.
        boolean hasIntroOffer = !priceHelper.isPremium(prefs) && prefs.getString("introOffer", "0").equals("0");
        if (hasIntroOffer && !prefs.getString(skuLong + "_priceOffer", "").equals("")) {
            selectPlanThree();
        } else if (hasIntroOffer && !prefs.getString(skuMedium + "_priceOffer", "").equals("")) {
            selectPlanTwo();
        } else if (hasIntroOffer && !prefs.getString(skuShort + "_priceOffer", "").equals("")) {
            selectPlanOne();
        } else {
            // sonst Standard
            selectPlanTwo();
        }
        // Renders the cards from stored prefs without waiting for the query.
        refreshCards();
    }

    /**
     * Highlights card 1 with mainCol1 and the yellow drawables, grays cards 2 and 3, enlarges card
     * 1's price texts, and refreshes the discount line for the short SKU. A gray card's badge is
     * hidden when that card has no intro price, the user is premium or introOffer is "2". Card 1's
     * own badge is shown only with an intro price while introOffer is "0".
     */
    public final void selectPlanOne() {
        selectedTab = 1;
        setCardWeights(card1, card2, card3);

        card1DurationLabel.setTextColor(getColor(R.color.mainCol1));
        card1MonthsLabel.setTextColor(getColor(R.color.mainCol1));

        int secondaryColor = R.color.black;
        card2DurationLabel.setTextColor(getColor(secondaryColor));
        card2MonthsLabel.setTextColor(getColor(secondaryColor));

        card3DurationLabel.setTextColor(getColor(secondaryColor));
        card3MonthsLabel.setTextColor(getColor(secondaryColor));

        card1ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_yellow));
        card1ActivatedLabel.setTextColor(getColor(R.color.white));
        card1ActivatedLabel.setTextSize(10);

        card1PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_yellow));
        card1PopularLabel.setTextColor(getColor(R.color.white));
        card1PopularLabel.setTextSize(10);

        card1SaveLabel.setBackgroundColor(getColor(R.color.mainCol1));
        card1SaveLabel.setTextColor(getColor(R.color.white));
        card2SaveLabel.setBackgroundColor(getColor(R.color.percent90Gray));
        card2SaveLabel.setTextColor(getColor(R.color.grayColor));
        card3SaveLabel.setBackgroundColor(getColor(R.color.percent90Gray));
        card3SaveLabel.setTextColor(getColor(R.color.grayColor));
        card2ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card2ActivatedLabel.setTextColor(getColor(R.color.grayColor));
        card2ActivatedLabel.setTextSize(10);
        card3ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card3ActivatedLabel.setTextColor(getColor(R.color.grayColor));
        card3ActivatedLabel.setTextSize(10);
        card2PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card2PopularLabel.setTextColor(getColor(R.color.grayColor));
        card2PopularLabel.setTextSize(10);
        card3PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card3PopularLabel.setTextColor(getColor(R.color.grayColor));
        card3PopularLabel.setTextSize(10);
        card1MonthPriceLabel.setTextSize(12);
        card2MonthPriceLabel.setTextSize(11);
        card3MonthPriceLabel.setTextSize(11);
        card1Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_yellow));
        card2Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
        card3Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));

        card1PriceLabel.setTextColor(getColor(R.color.black));
        card1PriceLabel.setTextSize(18);
        card2PriceLabel.setTextColor(getColor(R.color.grayColor));
        card2PriceLabel.setTextSize(17);
        card3PriceLabel.setTextColor(getColor(R.color.grayColor));
        card3PriceLabel.setTextSize(17);

        // A gray card's badge is only ever hidden here; selecting that card or a refreshCards
        // offer pass shows it again.
        if (prefs.getString(skuMedium + "_priceOffer", "").equals("") || priceHelper.isPremium(prefs) || prefs.getString("introOffer", "0").equals("2"))
            card2PopularLabel.setVisibility(View.GONE);

        if (prefs.getString(skuLong + "_priceOffer", "").equals("") || priceHelper.isPremium(prefs) || prefs.getString("introOffer", "0").equals("2"))
            card3PopularLabel.setVisibility(View.GONE);

        if (!prefs.getString(skuShort + "_priceOffer", "").equals("") && !priceHelper.isPremium(prefs) && prefs.getString("introOffer", "0").equals("0"))
            card1PopularLabel.setVisibility(View.VISIBLE);


        continueButton.setBackground(context.getDrawable(R.drawable.background_buy_yellow));

        // updateDiscountText can also make card 1's activated label visible when an offer or trial
        // applies.
        updateDiscountText(skuShort, getString(R.string.ERSTE_1));
    }

    /**
     * Same restyling with mainCol2 and the orange drawables on card 2. Unlike card 1, card 2's
     * badge is always shown when selected, with the AM_BELIEBTESTEN text from onCreate or the
     * discount text refreshCards put there.
     */
    public final void selectPlanTwo() {
        selectedTab = 2;
        setCardWeights(card2, card1, card3);

        card2DurationLabel.setTextColor(getColor(R.color.mainCol2));
        card2MonthsLabel.setTextColor(getColor(R.color.mainCol2));

        int secondaryColor = R.color.black;
        card1DurationLabel.setTextColor(getColor(secondaryColor));
        card1MonthsLabel.setTextColor(getColor(secondaryColor));

        card3DurationLabel.setTextColor(getColor(secondaryColor));
        card3MonthsLabel.setTextColor(getColor(secondaryColor));

        card2ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_orange));
        card2ActivatedLabel.setTextColor(getColor(R.color.white));
        card2ActivatedLabel.setTextSize(10);

        card2PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_orange));
        card2PopularLabel.setTextColor(getColor(R.color.white));
        card2PopularLabel.setTextSize(10);

        card2SaveLabel.setBackgroundColor(getColor(R.color.mainCol2));
        card2SaveLabel.setTextColor(getColor(R.color.white));
        card1SaveLabel.setBackgroundColor(getColor(R.color.percent90Gray));
        card1SaveLabel.setTextColor(getColor(R.color.grayColor));
        card3SaveLabel.setBackgroundColor(getColor(R.color.percent90Gray));
        card3SaveLabel.setTextColor(getColor(R.color.grayColor));
        card1ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card1ActivatedLabel.setTextColor(getColor(R.color.grayColor));
        card1ActivatedLabel.setTextSize(10);
        card3ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card3ActivatedLabel.setTextColor(getColor(R.color.grayColor));
        card3ActivatedLabel.setTextSize(10);
        card1PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card1PopularLabel.setTextColor(getColor(R.color.grayColor));
        card1PopularLabel.setTextSize(10);
        card3PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card3PopularLabel.setTextColor(getColor(R.color.grayColor));
        card3PopularLabel.setTextSize(10);
        card2MonthPriceLabel.setTextSize(12);
        card1MonthPriceLabel.setTextSize(11);
        card3MonthPriceLabel.setTextSize(11);
        card2Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_orange));
        card1Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
        card3Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));

        card2PriceLabel.setTextColor(getColor(R.color.black));
        card2PriceLabel.setTextSize(18);
        card1PriceLabel.setTextColor(getColor(R.color.grayColor));
        card1PriceLabel.setTextSize(17);
        card3PriceLabel.setTextColor(getColor(R.color.grayColor));
        card3PriceLabel.setTextSize(17);

        if (prefs.getString(skuShort + "_priceOffer", "").equals("") || priceHelper.isPremium(prefs) || prefs.getString("introOffer", "0").equals("2"))
            card1PopularLabel.setVisibility(View.GONE);

        if (prefs.getString(skuLong + "_priceOffer", "").equals("") || priceHelper.isPremium(prefs) || prefs.getString("introOffer", "0").equals("2"))
            card3PopularLabel.setVisibility(View.GONE);
        card2PopularLabel.setVisibility(View.VISIBLE);

        continueButton.setBackground(context.getDrawable(R.drawable.background_buy_orange));

        updateDiscountText(skuMedium, getString(R.string.ERSTE_6));
    }

    /**
     * Card 3 counterpart with mainCol3 and the red drawables. Its badge is likewise always shown
     * when selected, and the discount line uses the long SKU with the ERSTE_12 heading.
     */
    public final void selectPlanThree() {
        selectedTab = 3;
        setCardWeights(card3, card1, card2);

        card3DurationLabel.setTextColor(getColor(R.color.mainCol3));
        card3MonthsLabel.setTextColor(getColor(R.color.mainCol3));

        int secondaryColor = R.color.black;
        card1DurationLabel.setTextColor(getColor(secondaryColor));
        card1MonthsLabel.setTextColor(getColor(secondaryColor));

        card2DurationLabel.setTextColor(getColor(secondaryColor));
        card2MonthsLabel.setTextColor(getColor(secondaryColor));

        card3ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_red));
        card3ActivatedLabel.setTextColor(getColor(R.color.white));
        card3ActivatedLabel.setTextSize(10);

        card3PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_red));
        card3PopularLabel.setTextColor(getColor(R.color.white));
        card3PopularLabel.setTextSize(10);

        card3SaveLabel.setBackgroundColor(getColor(R.color.mainCol3));
        card3SaveLabel.setTextColor(getColor(R.color.white));
        card1SaveLabel.setBackgroundColor(getColor(R.color.percent90Gray));
        card1SaveLabel.setTextColor(getColor(R.color.grayColor));
        card2SaveLabel.setBackgroundColor(getColor(R.color.percent90Gray));
        card2SaveLabel.setTextColor(getColor(R.color.grayColor));
        card1ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card1ActivatedLabel.setTextColor(getColor(R.color.grayColor));
        card1ActivatedLabel.setTextSize(10);
        card2ActivatedLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card2ActivatedLabel.setTextColor(getColor(R.color.grayColor));
        card2ActivatedLabel.setTextSize(10);
        card1PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card1PopularLabel.setTextColor(getColor(R.color.grayColor));
        card1PopularLabel.setTextSize(10);
        card2PopularLabel.setBackground(context.getDrawable(R.drawable.background_aktiviert_gray));
        card2PopularLabel.setTextColor(getColor(R.color.grayColor));
        card2PopularLabel.setTextSize(10);
        card3MonthPriceLabel.setTextSize(12);
        card1MonthPriceLabel.setTextSize(11);
        card2MonthPriceLabel.setTextSize(11);
        card3Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_red));
        card1Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));
        card2Inner.setBackground(context.getDrawable(R.drawable.background_abo_select_gray));

        card3PriceLabel.setTextColor(getColor(R.color.black));
        card3PriceLabel.setTextSize(18);
        card1PriceLabel.setTextColor(getColor(R.color.grayColor));
        card1PriceLabel.setTextSize(17);
        card2PriceLabel.setTextColor(getColor(R.color.grayColor));
        card2PriceLabel.setTextSize(17);

        if (prefs.getString(skuShort + "_priceOffer", "").equals("") || priceHelper.isPremium(prefs) || prefs.getString("introOffer", "0").equals("2"))
            card1PopularLabel.setVisibility(View.GONE);

        if (prefs.getString(skuMedium + "_priceOffer", "").equals("") || priceHelper.isPremium(prefs) || prefs.getString("introOffer", "0").equals("2"))
            card2PopularLabel.setVisibility(View.GONE);

        card3PopularLabel.setVisibility(View.VISIBLE);

        continueButton.setBackground(context.getDrawable(R.drawable.background_buy_red));

        updateDiscountText(skuLong, getString(R.string.ERSTE_12));
    }

    /**
     * Gives the selected card weight 7 and the other two weight 6, so the selected card takes the
     * largest share of the row. The casts require each card's parent to be a LinearLayout.
     * setLayoutParams is called again because changing the weight on the params object alone does
     * not request a new layout.
     */
    public final void setCardWeights(ConstraintLayout selected, ConstraintLayout second, ConstraintLayout third) {
        LinearLayout.LayoutParams paramsSelected = (LinearLayout.LayoutParams) selected.getLayoutParams();
        paramsSelected.weight = 7.0f;
        selected.setLayoutParams(paramsSelected);

        LinearLayout.LayoutParams paramsSecond = (LinearLayout.LayoutParams) second.getLayoutParams();
        paramsSecond.weight = 6.0f;
        second.setLayoutParams(paramsSecond);

        LinearLayout.LayoutParams paramsThird = (LinearLayout.LayoutParams) third.getLayoutParams();
        paramsThird.weight = 6.0f;
        third.setLayoutParams(paramsThird);
    }

    /**
     * Starts the billing flow for one card's SKU. It first records skuDetails for the purchase
     * listener and refreshes activeSubscriptionId. It then shows the already-owned dialog for the
     * held SKU, a please-wait dialog when no details exist yet, or launches the flow. A first
     * purchase, or any purchase after a DEVELOPER_ERROR retry, uses plain params; with an owned
     * plan and a stored token it builds a plan change.
     */
    public final void launchPurchase(String skuId, SkuDetails skuDetails) {

        selectedSkuDetails = skuDetails;

        loadSkuIds();

        // Blocks buying the plan already held. The id is empty for users priceHelper does not
        // report as premium, unless a purchase completed in this activity.
        if (skuId.equals(activeSubscriptionId)) {
            showAlreadyOwned(planType);
        } else {

            if (skuDetails != null) {

                BillingFlowParams purchaseParams;

                // After a DEVELOPER_ERROR the retry drops setOldSku and buys the SKU as a fresh
                // subscription.
                if (purchaseStep == 2) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(skuDetails);
                    purchaseParams = builder.build();

                } else {

                    // A plan change needs both the owned SKU's details and the stored token of the
                    // earlier purchase; otherwise the SKU is bought as a new subscription.
                    if (ownedSkuDetails != null && !prefs.getString("purchaseToken", "").equals("")) {
                        String abc = "";
                        // ** ist PREMIUM Abo
                        if (skuId.contains("premium") && activeSubscriptionId.contains("vip")) {
                            // Zweck: Startet den Prozess zur Änderung eines bestehenden Abonnements.
                            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                            // Buying a premium SKU while holding a VIP one replaces the old SKU
                            // with the library's default proration mode. The abc label only goes
                            // to the log.
                            builder.setSkuDetails(skuDetails);
                            builder.setOldSku(activeSubscriptionId, prefs.getString("purchaseToken", ""));
                            purchaseParams = builder.build();
                            abc = "downgrade";
                        } else if (skuId.contains("premium") && activeSubscriptionId.contains("premium") && (skuId.contains("week") || (skuId.contains("month") && activeSubscriptionId.contains("6months")))) {
                            // Premium to premium, when the target id contains "week", or contains
                            // "month" while the held id contains "6months": also the default
                            // proration mode.
                            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                            builder.setSkuDetails(skuDetails);
                            builder.setOldSku(activeSubscriptionId, prefs.getString("purchaseToken", ""));
                            purchaseParams = builder.build();
                            abc = "downgrade";
                        } else if (skuId.contains("vip") && activeSubscriptionId.contains("vip") && (skuId.contains("month") || (skuId.contains("6months") && activeSubscriptionId.contains("year")))) {
                            // VIP to VIP, when the target id contains "month", or contains
                            // "6months" while the held id contains "year": again the default
                            // proration mode.
                            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                            builder.setSkuDetails(skuDetails);
                            builder.setOldSku(activeSubscriptionId, prefs.getString("purchaseToken", ""));
                            purchaseParams = builder.build();
                            abc = "downgrade";
                        } else {
                            // Every other pair, such as VIP while holding premium or a longer
                            // premium plan, switches at once with no prorated credit.
                            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                            builder.setSkuDetails(skuDetails);
                            builder.setOldSku(activeSubscriptionId, prefs.getString("purchaseToken", ""));
                            // sofort wechseln, ohne anteilige Verrechnung
                            builder.setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION);
                            purchaseParams = builder.build();
                            abc = "upgrade";
                        }

                        Log.i("hallo", abc);

                    } else {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        builder.setSkuDetails(skuDetails);
                        purchaseParams = builder.build();
                    }
                }
                // context is this activity, so the cast holds.
                billingClient.launchBillingFlow((Activity) context, purchaseParams);
            } else {
                // Details are null when the SKU query has not answered, failed, or did not return
                // this SKU, so the user is asked to wait.
                if (!isFinishing()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                    String info = getString(R.string.WARTE_EINEN_MOMENT);
                    dialog.setTitle(info);

                    String info2 = getString(R.string.WIR_LADEN_KAUF);
                    dialog.setMessage(info2);

                    dialog.setNegativeButton("OK", null);

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * A title-only dialog with one OK button; whichPlan 1 picks the premium text, any other value
     * the VIP text.
     */
    public final void showAlreadyOwned(int whichPlan) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        String info = getString(R.string.VIP_IST_BEREITS);
        if (whichPlan == 1)
            info = getString(R.string.PREMIUM_IST_BEREITS);
        dialog.setTitle(info);

        dialog.setNegativeButton("OK", null);

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    // Die Methode wird aufgerufen, um die Ränder der ConstraintLayout-Elemente zu ändern
    public final void adjustMargins() {
        // Sets a 13dp bottom margin on the button row and 56dp on each price label, keeping the
        // other margins. dp is converted to pixels with the screen density and truncated; example:
        // density 2.75 gives 35 px and 154 px. refreshCards calls this when a card shows the owned
        // plan.
        float scale = context.getResources().getDisplayMetrics().density;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) buttonRow.getLayoutParams();

        layoutParams.setMargins(
                layoutParams.leftMargin,          // left margin (keine Änderung)
                layoutParams.topMargin,           // top margin (keine Änderung)
                layoutParams.rightMargin,         // right margin (keine Änderung)
                (int) (13 * scale));               // bottom margin (13dp in Pixel umgerechnet)

        // bottom margin setzen
        buttonRow.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) card1PriceLabel.getLayoutParams();

        layoutParams.setMargins(
                layoutParams.leftMargin,          // left margin (keine Änderung)
                layoutParams.topMargin,           // top margin (keine Änderung)
                layoutParams.rightMargin,         // right margin (keine Änderung)
                (int) (56 * scale));               // bottom margin (56dp in Pixel umgerechnet)

        // bottom margin setzen
        card1PriceLabel.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) card2PriceLabel.getLayoutParams();

        layoutParams.setMargins(
                layoutParams.leftMargin,          // left margin (keine Änderung)
                layoutParams.topMargin,           // top margin (keine Änderung)
                layoutParams.rightMargin,         // right margin (keine Änderung)
                (int) (56 * scale));               // bottom margin (56dp in Pixel umgerechnet)

        // bottom margin setzen
        card2PriceLabel.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) card3PriceLabel.getLayoutParams();

        layoutParams.setMargins(
                layoutParams.leftMargin,          // left margin (keine Änderung)
                layoutParams.topMargin,           // top margin (keine Änderung)
                layoutParams.rightMargin,         // right margin (keine Änderung)
                (int) (56 * scale));               // bottom margin (56dp in Pixel umgerechnet)

        // bottom margin setzen
        card3PriceLabel.setLayoutParams(layoutParams);

    }

    /**
     * Builds the offer end text. Once the stored offerEnd lies before priceHelper's newest
     * timestamp, it returns the ENDET_BALD text; otherwise it returns priceHelper's time left. A
     * missing offerEnd reads as 0 and counts as ended. activ 1 gives the badge form (uppercase or
     * bare time); any other value gives the sentence form with the ENDET_IN prefix.
     */
    public final String getOfferEndText(int activ) {
        String timeTxt = "";

        if (prefs.getLong("offerEnd",0) < priceHelper.getNewestTimestamp(context).getTime()) {
            if (activ == 1)
                timeTxt = getString(R.string.ENDET_BALD).toUpperCase();
            else
                timeTxt = getString(R.string.ENDET_BALD);

        } else {
            if (activ == 1)
                timeTxt = priceHelper.offerTimeLeft(context, prefs);
            else
                timeTxt = getString(R.string.ENDET_IN) + " " + priceHelper.offerTimeLeft(context, prefs);
        }

        return timeTxt;
    }

    /**
     * Works out the held SKU from the stored plan codes, only for users priceHelper reports as
     * premium. A non-"0" vipKey wins over premiumKey. Codes 2/4/6 map to the VIP month, 6-month
     * and year ids; codes 1/2/4 map to the premium week, month and 6-month ids. Unknown codes or a
     * non-premium user leave activeSubscriptionId as it was, so it is never cleared here.
     */
    public final void loadSkuIds() {

        if (priceHelper.isPremium(prefs)) {

            String plv = prefs.getString("vipKey", "0");
            String plp = prefs.getString("premiumKey", "0");

            if (!plv.equals("0")) {
                if (plv.equals("2"))
                    activeSubscriptionId = prefs.getString("vipSKUandroidmonth", "1month_twiq_vip_android");
                else if (plv.equals("4"))
                    activeSubscriptionId = prefs.getString("vipSKUandroid6months", "6months_twiq_vip_android2");
                else if (plv.equals("6"))
                    activeSubscriptionId = prefs.getString("vipSKUandroidyear", "1year_twiq_vip_android2");
            } else {
                if (plp.equals("1"))
                    activeSubscriptionId = prefs.getString("premiumSKUandroidweek", "1week_twiq_premium_android");
                else if (plp.equals("2"))
                    activeSubscriptionId = prefs.getString("premiumSKUandroidmonth", "1month_twiq_premium_android");
                else if (plp.equals("4"))
                    activeSubscriptionId = prefs.getString("premiumSKUandroid6months", "6months_twiq_premium_android");
            }
        }
    }

    /**
     * Renders all three cards from stored prefs, from onCreate and again after each SKU query
     * result. It first marks the card of the owned plan. Then it fills each card's price,
     * per-period price, save text, badge and after-offer labels, choosing intro-offer, free-trial
     * or regular display. Finally it shows or hides the discount line, starts the offer countdown
     * and resets the price label margins.
     */
    public final void refreshCards() {

        String planShort;
        String planMedium = "4";
        String planLong;

        // Owned-plan codes per card, the same codes loadSkuIds decodes: premium 1/2/4 and VIP
        // 2/4/6 for the short, medium and long cards. Example: VIP with vipKey "4" marks card 2.
        if (planType == 1) {
            planShort = "1";
            planLong = "4";
            planMedium = "2";
        } else {
            planLong = "6";
            planShort = "2";
        }

        // Each match hides the other two activated labels, so at most one stays visible here. The
        // intro-offer pass below may show more of them again with offer end text.
        if (prefs.getString(planKey, "0").equals(planShort)) {
            card1ActivatedLabel.setVisibility(View.VISIBLE);
            card2ActivatedLabel.setVisibility(View.GONE);
            card3ActivatedLabel.setVisibility(View.GONE);
            adjustMargins();
        } else {
            card1ActivatedLabel.setVisibility(View.GONE);
        }

        if (prefs.getString(planKey, "0").equals(planMedium)) {
            card2ActivatedLabel.setVisibility(View.VISIBLE);
            card1ActivatedLabel.setVisibility(View.GONE);
            card3ActivatedLabel.setVisibility(View.GONE);
            adjustMargins();
        } else {
            card2ActivatedLabel.setVisibility(View.GONE);
        }

        if (prefs.getString(planKey, "0").equals(planLong)) {
            card3ActivatedLabel.setVisibility(View.VISIBLE);
            card1ActivatedLabel.setVisibility(View.GONE);
            card2ActivatedLabel.setVisibility(View.GONE);
            adjustMargins();
        } else {
            card3ActivatedLabel.setVisibility(View.GONE);
        }

        int startInt = 0;
        int endInt = 3;

        // Both static flags start false on every pass, so they reflect only the offers stored now.
        hasOffer = false;
        hasFreeOffer = false;

        for (int i = startInt; i < endInt; i++) {

            // Each pass starts with card 1's views and SKU and swaps in card 2's or card 3's, so
            // index 0 needs no branch body.
            String skuStr = skuShort;

            TextView saveLabel = card1SaveLabel;
            TextView popularLabel = card1PopularLabel;
            TextView monthPriceLabel = card1MonthPriceLabel;
            TextView priceLabel = card1PriceLabel;
            TextView danachLabel = card1DanachLabel;
            TextView danachPriceLabel = card1PriceDanachLabel;
            TextView aktiviertLabel = card1ActivatedLabel;

            if (i == 0) {

            } else if (i == 1) {
                skuStr = skuMedium;

                saveLabel = card2SaveLabel;
                popularLabel = card2PopularLabel;
                monthPriceLabel = card2MonthPriceLabel;
                priceLabel = card2PriceLabel;
                danachLabel = card2DanachLabel;
                danachPriceLabel = card2PriceDanachLabel;
                aktiviertLabel = card2ActivatedLabel;

            } else if (i == 2) {
                skuStr = skuLong;

                saveLabel = card3SaveLabel;
                popularLabel = card3PopularLabel;
                monthPriceLabel = card3MonthPriceLabel;
                priceLabel = card3PriceLabel;
                danachLabel = card3DanachLabel;
                danachPriceLabel = card3PriceDanachLabel;
                aktiviertLabel = card3ActivatedLabel;
            }

            String priceStr = "";
            String monthStr = "";

            // Without a stored price all texts stay empty. Premium quotes the price per week and
            // VIP per month.
            if (!prefs.getString(skuStr + "_price", "").equals("")) {
                priceStr = prefs.getString(skuStr + "_price", "");
                monthStr = (planType == 1) ? getString(R.string.GELD_WOCHE, priceStr) : getString(R.string.GELD_MONAT, priceStr);
            }

            // The after-offer label always carries the regular price; it is only shown when the
            // card has an intro price.
            String priceDaucherStr = priceStr;
            danachPriceLabel.setText(priceDaucherStr);

            // Only the medium and long SKUs get a _priceMonth from the query, so card 1's
            // per-period text stays its own regular price.
            if (!prefs.getString(skuStr + "_priceMonth", "").equals("")) {
                monthStr = (planType == 1) ? getString(R.string.GELD_WOCHE, prefs.getString(skuStr + "_priceMonth", "")) : getString(R.string.GELD_MONAT, prefs.getString(skuStr + "_priceMonth", ""));
            }

            String saveStr = "";
            // A saving of 0 percent, or none stored, leaves the save text empty.
            if (prefs.getLong(skuStr + "_pricePercentage", 0) != 0)
                saveStr = getString(R.string.SAVE_X_PERCENT, String.valueOf(prefs.getLong(skuStr + "_pricePercentage", 0)));

            String offerStr = skuStr + "_priceOffer";

            // The intro-offer display applies only while priceHelper does not report premium and
            // introOffer is "0". hasOffer is set even when no positive offer micros are stored.
            if (!prefs.getString(offerStr, "").equals("") && !priceHelper.isPremium(prefs) && prefs.getString("introOffer", "0").equals("0")) {

                hasOffer = true;

                // With offer micros stored, the card shows the offer price, the offer per-period
                // price and the offer saving. It also shows a discount badge built from the
                // compare percentage and puts the offer end text in the activated label. Example:
                // a compare value of 50 gives an upper-cased RABATT_ badge with 50.
                if (prefs.getLong(skuStr + "_pricecalcOffer", 0L) > 0) {

                    priceStr = prefs.getString(offerStr, "");
                    monthStr = (planType == 1) ? getString(R.string.GELD_WOCHE, prefs.getString(skuStr + "_priceMonthOffer", "")) : getString(R.string.GELD_MONAT,
                            prefs.getString(skuStr + "_priceMonthOffer", ""));

                    if (prefs.getLong(skuStr + "_pricePercentageOffer", 0) != 0) {
                        saveLabel.setVisibility(View.VISIBLE);
                        saveStr = getString(R.string.SAVE_X_PERCENT, String.valueOf(prefs.getLong(skuStr + "_pricePercentageOffer", 0)));
                    }

                    popularLabel.setVisibility(View.VISIBLE);
                    popularLabel.setText(getString(R.string.RABATT_, String.valueOf(prefs.getLong(skuStr + "_pricePercentageOfferCompare", 0))).toUpperCase());
                    aktiviertLabel.setText(getOfferEndText(1));
                    aktiviertLabel.setVisibility(View.VISIBLE);

                } else {
                    // INVISIBLE hides card 1's save label but keeps its space in the layout.
                    if (i == 0)
                        saveLabel.setVisibility(View.INVISIBLE);
                }

                danachLabel.setVisibility(View.VISIBLE);
                danachPriceLabel.setVisibility(View.VISIBLE);

            } else {
                // A free-trial flag of "2" from the query makes the activated label show
                // TAGE_3_GRATIS, under the same premium and introOffer conditions as the intro
                // price.
                String key = skuStr + "_freeOffer";
                if (prefs.getString(key, "0").equals("2") && !priceHelper.isPremium(prefs) && prefs.getString("introOffer", "0").equals("0")) {
                    aktiviertLabel.setText(getString(R.string.TAGE_3_GRATIS));

                    aktiviertLabel.setVisibility(View.VISIBLE);
                    hasFreeOffer = true;
                }

                if (i == 0)
                    saveLabel.setVisibility(View.INVISIBLE);

                // The after-offer labels only apply to intro prices, so they are hidden here while
                // keeping their space.
                danachLabel.setVisibility(View.INVISIBLE);
                danachPriceLabel.setVisibility(View.INVISIBLE);
            }

            priceLabel.setText(priceStr);
            monthPriceLabel.setText(monthStr);
            saveLabel.setText(saveStr);
        }

        if (hasOffer || hasFreeOffer) {

            // timer

            if (countdown == null && hasOffer) {
                // Created only once. It runs for 86400000 ms (24 hours) in 1000 ms ticks and does
                // nothing at the end. Each tick rewrites every visible activated label with the
                // offer end text and refreshes the discount line for the selected card, unless
                // priceHelper reports premium or introOffer is "2".
                countdown = new CountDownTimer(86400000, 1000) {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!priceHelper.isPremium(prefs) && !prefs.getString("introOffer", "0").equals("2")) {
                            if (card1ActivatedLabel.getVisibility() == View.VISIBLE) {
                                card1ActivatedLabel.setText(getOfferEndText(1));

                                if (selectedTab == 1)
                                    updateDiscountText(skuShort, getString(R.string.ERSTE_1));
                            }

                            if (card2ActivatedLabel.getVisibility() == View.VISIBLE) {
                                card2ActivatedLabel.setText(getOfferEndText(1));
                                if (selectedTab == 2)
                                    updateDiscountText(skuMedium, getString(R.string.ERSTE_6));
                            }

                            if (card3ActivatedLabel.getVisibility() == View.VISIBLE) {
                                card3ActivatedLabel.setText(getOfferEndText(1));
                                if (selectedTab == 3)
                                    updateDiscountText(skuLong, getString(R.string.ERSTE_12));
                            }
                        }
                    }
                }.start();
            }

            // Shown whenever any card has an intro price or a trial. With only trials, the
            // discount line is refreshed here for the selected card and the price labels get 14dp
            // top and bottom margins.
            specialDiscountLabel.setVisibility(View.VISIBLE);
            if (!hasOffer) {
                if (selectedTab == 1) {
                    updateDiscountText(skuShort, getString(R.string.ERSTE_1));
                } else if (selectedTab == 2) {
                    updateDiscountText(skuMedium, getString(R.string.ERSTE_6));
                } else if (selectedTab == 3) {
                    updateDiscountText(skuLong, getString(R.string.ERSTE_12));
                }

                float scale = context.getResources().getDisplayMetrics().density;

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) card1PriceLabel.getLayoutParams();

                layoutParams.setMargins(0, (int) (14 * scale), 0, (int) (14 * scale));
                card1PriceLabel.setLayoutParams(layoutParams);
                card2PriceLabel.setLayoutParams(layoutParams);
                card3PriceLabel.setLayoutParams(layoutParams);
            }
        } else {
            // With no offer of either kind, the discount line is hidden and the price labels get
            // 10dp top and bottom margins.
            specialDiscountLabel.setVisibility(View.GONE);

            float scale = context.getResources().getDisplayMetrics().density;

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) card1PriceLabel.getLayoutParams();

            layoutParams.setMargins(0, (int) (10 * scale), 0, (int) (10 * scale));
            card1PriceLabel.setLayoutParams(layoutParams);
            card2PriceLabel.setLayoutParams(layoutParams);
            card3PriceLabel.setLayoutParams(layoutParams);
        }

        // Without intro prices the after-offer labels are removed from the layout (GONE), not just
        // hidden.
        if (!hasOffer) {
            card1DanachLabel.setVisibility(View.GONE);
            card1PriceDanachLabel.setVisibility(View.GONE);
            card2DanachLabel.setVisibility(View.GONE);
            card2PriceDanachLabel.setVisibility(View.GONE);
            card3DanachLabel.setVisibility(View.GONE);
            card3PriceDanachLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the discount line for one SKU and shows that card's activated label at size 12. The
     * line is cleared when the SKU has neither an offer price nor a free-trial flag, when
     * priceHelper reports premium, or when introOffer is not "0". A free trial takes precedence
     * over an intro price. titleStr is the period heading from the caller, for example ERSTE_6 for
     * the medium card.
     */
    public final void updateDiscountText(String skuStr, String titleStr) {
        // Informationstext festlegen
        String key = skuStr + "_priceOffer";
        String key2 = skuStr + "_freeOffer";

        if ((prefs.getString(key, "").equals("") && prefs.getString(key2, "").equals("")) || priceHelper.isPremium(prefs) || !prefs.getString("introOffer", "0").equals("0")) {
            specialDiscountLabel.setText("");
        } else {

            if (prefs.getString(key2, "0").equals("2")) {
                String duration = "";
                // The period text follows the card: premium week / month / 6 months, VIP month / 6
                // months / year. A SKU matching none of the three leaves it empty.
                if (planType == 1) {
                    if (skuStr.equals(skuShort))
                        duration = getString(R.string.PRO_WOCHE);

                    else if (skuStr.equals(skuMedium))
                        duration = getString(R.string.PRO_MONAT);

                    else if (skuStr.equals(skuLong))
                        duration = getString(R.string.PRO_6MONATE);

                } else {
                    if (skuStr.equals(skuShort))
                        duration = getString(R.string.PRO_MONAT);

                    else if (skuStr.equals(skuMedium))
                        duration = getString(R.string.PRO_6MONATE);

                    else if (skuStr.equals(skuLong))
                        duration = getString(R.string.PRO_JAHR);
                }

                // The free-trial text gets the regular price and its period.
                String offerInfo = getString(R.string.DISCOUNT_EXPL_FREE, prefs.getString(skuStr + "_price", ""), duration);
                specialDiscountLabel.setText(offerInfo);
            } else {

                // Offer title: the resource text, replaced by a stored offerTitleEN. German and
                // French locales then replace that with their own stored title when one exists.
                // Example: a German locale with only offerTitleEN stored uses the English title.
                String rabattVorTitel = getString(R.string.TEXT_RABATT);

                if (Locale.getDefault().getLanguage().equals("de")) {

                    if (prefs.getString("offerTitleEN", null) != null)
                        rabattVorTitel = prefs.getString("offerTitleEN", null);

                    if (prefs.getString("offerTitleDE", null) != null)
                        rabattVorTitel = prefs.getString("offerTitleDE", null);

                } else if (Locale.getDefault().getLanguage().equals("fr")) {

                    if (prefs.getString("offerTitleEN", null) != null)
                        rabattVorTitel = prefs.getString("offerTitleEN", null);

                    if (prefs.getString("offerTitleFR", null) != null)
                        rabattVorTitel = prefs.getString("offerTitleFR", null);
                } else {

                    if (prefs.getString("offerTitleEN", null) != null)
                        rabattVorTitel = prefs.getString("offerTitleEN", null);

                }

                // Arguments in order: compare percentage, offer title, period heading, offer
                // price, regular price, and the end text in sentence form.
                String offerInfo = getString(R.string.DISCOUNT_EXPL, String.valueOf(prefs.getLong(skuStr + "_pricePercentageOfferCompare", 0)), rabattVorTitel, titleStr, prefs.getString(key, ""), prefs.getString(skuStr + "_price", ""), getOfferEndText(2));
                specialDiscountLabel.setText(offerInfo);
            }

            // Makes the matching card's activated label visible; its text is whatever refreshCards
            // or the countdown last set.
            if (skuStr.equals(skuShort)) {
                card1ActivatedLabel.setTextSize(12);
                card1ActivatedLabel.setVisibility(View.VISIBLE);
            } else if (skuStr.equals(skuMedium)) {
                card2ActivatedLabel.setTextSize(12);
                card2ActivatedLabel.setVisibility(View.VISIBLE);
            } else {
                if (skuStr.equals(skuLong)) {
                    card3ActivatedLabel.setTextSize(12);
                    card3ActivatedLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * The home item uses the same one-second close debounce; an ignored tap still reports the item
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime = currentClickTime - lastBackClickTime;

                // wenn zu schnell:
                if (elapsedTime < 1000)
                    return true;

                lastBackClickTime = SystemClock.elapsedRealtime();
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A back press within a second of the last accepted close is swallowed; the default back
     * handling is replaced by finish.
     */
    @Override
    public void onBackPressed() {

        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastBackClickTime;

        // wenn zu schnell:
        if (elapsedTime < 1000)
            return;

        lastBackClickTime = SystemClock.elapsedRealtime();
        finish();
    }

    /**
     * No items are added; returning true still lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Ends the billing connection opened in onCreate, so the client does not outlive the activity
     * that holds its listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Creates one SlideFragment per position, passing the position as "param1"; the count is read
     * from the static pageCount on every call.
     */
    public class SlidePagerAdapter extends FragmentStateAdapter {
        public SlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public Fragment createFragment(int position) {
            SlideFragment fragment = new SlideFragment();
            Bundle args = new Bundle();
            args.putInt("param1", position);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Static, so it sees the plan family and gender only through the static planType and
     * userGender fields set by the activity. Each page shows a title and a detail text chosen by
     * position; positions without a case return early and keep the layout's own text.
     */
    public static class SlideFragment extends Fragment {

        /**
         * Set from the adapter's "param1" argument, which the adapter always supplies, so it is
         * non-null when onViewCreated compares it.
         */
        public Integer pageType;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                pageType = bundle.getInt("param1");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return (ViewGroup) inflater.inflate(R.layout.fragment_slide, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            TextView textTitle = view.findViewById(R.id.textView1);
            TextView textDetail = view.findViewById(R.id.textView2);

            String str;
            String strDetail;

            // Premium uses positions 0 to 6: five benefit pages, then verification (userGender 2)
            // or feed at 5, and feed at 6. With the feed dropped and gender "w" the count is 5, so
            // only pages 0 to 4 exist.
            if (planType == 1) {
                if (pageType == 0) {
                    str = getString(R.string.ALLE_ANFRAGEN);
                    strDetail = getString(R.string.ALLE_ANFRAGEN_TEXT);
                } else if (pageType == 1) {
                    str = getString(R.string.ALLE_ANNEHMEN);
                    strDetail = getString(R.string.ALLE_ANNEHMEN_TEXT);
                } else if (pageType == 2) {
                    str = getString(R.string.ONLINE_TITLE);
                    strDetail = getString(R.string.ONLINE_TEXT);
                } else if (pageType == 3) {
                    str = getString(R.string.GELESEN_TITLE);
                    strDetail = getString(R.string.GELESEN_TEXT);
                } else if (pageType == 4) {
                    str = getString(R.string.BEWERTUNGEN_SEHEN);
                    strDetail = getString(R.string.BEWERTUNGEN_SEHEN_TEXT);
                } else if (pageType == 5) {
                    if (userGender == 2) {
                        str = getString(R.string.PROFIL_VERIFIZIEREN);
                        strDetail = getString(R.string.PROFIL_VERIFIZIEREN_TEXT);
                    } else {
                        str = "Feed";
                        strDetail = getString(R.string.FEED_ZUGANG_TEXT);
                    }
                } else if (pageType == 6) {
                    str = "Feed";
                    strDetail = getString(R.string.FEED_ZUGANG_TEXT);
                } else
                    return;
            } else {
                // VIP uses positions 0 to 8: seven benefit pages, then the same
                // verification-or-feed page at 7 and the feed page at 8. Example: feed dropped and
                // gender not "w" gives 8 pages, so page 7 is the verification page and no feed
                // page exists.
                if (pageType == 0) {
                    str = getString(R.string.UNLIMITIERTE_CHATS_TITLE);
                    strDetail = getString(R.string.UNLIMITIERTE_CHATS_TEXT);
                } else if (pageType == 1) {
                    str = getString(R.string.SPARE_COINS);
                    strDetail = getString(R.string.SPARE_COINS_TEXT);
                } else if (pageType == 2) {
                    str = getString(R.string.ALLE_ANFRAGEN);
                    strDetail = getString(R.string.ALLE_ANFRAGEN_TEXT);
                } else if (pageType == 3) {
                    str = getString(R.string.ALLE_ANNEHMEN);
                    strDetail = getString(R.string.ALLE_ANNEHMEN_TEXT);
                } else if (pageType == 4) {
                    str = getString(R.string.ONLINE_TITLE);
                    strDetail = getString(R.string.ONLINE_TEXT);
                }else if (pageType == 5) {
                    str = getString(R.string.GELESEN_TITLE);
                    strDetail = getString(R.string.GELESEN_TEXT);
                } else if (pageType == 6) {
                    str = getString(R.string.BEWERTUNGEN_SEHEN);
                    strDetail = getString(R.string.BEWERTUNGEN_SEHEN_TEXT);
                } else if (pageType == 7) {
                    if (userGender == 2) {
                        str = getString(R.string.PROFIL_VERIFIZIEREN);
                        strDetail = getString(R.string.PROFIL_VERIFIZIEREN_TEXT);
                    } else {
                        str = "Feed";
                        strDetail = getString(R.string.FEED_ZUGANG_TEXT);
                    }
                } else if (pageType == 8) {
                    str = "Feed";
                    strDetail = getString(R.string.FEED_ZUGANG_TEXT);
                } else
                    return;
            }

            textTitle.setText(str);
            textDetail.setText(strDetail);
        }
    }
}
