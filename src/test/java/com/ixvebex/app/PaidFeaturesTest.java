/*
 * Checks the paid screens VIP, RequestAgain, PowerBooster and EarnCoins under Robolectric against
 * purchases set through BillingClient.setTestPurchases, Firestore documents and prefs. Each test
 * picks a fresh googleID, sets at most one test purchase, taps a buy, restore or coin control,
 * idles the main looper and then inspects prefs keys, the purchase documents under u/{me} and, in
 * one test, the acknowledged tokens. Where no purchase is set, the tests assert that a buy grants
 * nothing. tearDown clears the purchase list after every test so none carries into the next one.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AckRecorder;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.ui.AdManager;

/** The paid features: VIP plans and purchase, Power-Booster packs, the coin screen. */
@RunWith(RobolectricTestRunner.class)
public class PaidFeaturesTest {
    private SharedPreferences prefs;
    private String me;

    @Before
    public void setUp() throws Exception {
        // let MyApplication's start work (user status, start coins) finish first
        ShadowLooper.idleMainLooper();
        // The prefs are read only after start-up has finished, so later reads such as extraBoost
        // include its start coins and status.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // A new id per test keeps the Firestore counts under u/{me} and co/{me} to this test's own
        // writes.
        me = "paid" + System.nanoTime();
        prefs.edit().putString("googleID", me).commit();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so a purchase set in one test never
        // reaches another.
        BillingClient.setTestPurchases(null);
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // The Purchase is built from JSON carrying product id, token, state and an unacknowledged
        // flag; the signature is left empty.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":1,\"acknowledged\":false}", "");
    }

    private int docs(String collection) {
        // Counts the documents in u/{me}/{collection}, e.g. vip_android after a VIP purchase.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("u").document(me).collection(collection).get();
        ShadowLooper.idleMainLooper();
        return task.getResult().getDocuments().size();
    }

    private static String text(View root, int card) {
        // Each price card shows its price in its own priceLabel, so the card view is found first.
        return ((TextView) root.findViewById(card).findViewById(R.id.priceLabel)).getText().toString();
    }

    @Test
    public void vipShowsCataloguePricesAndAnUnpaidUserStaysUnpaid() {
        VIP vip = Robolectric.buildActivity(VIP.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = vip.findViewById(android.R.id.content);
        // The three cards show the catalogue prices, and selectedTab starts at 2.
        assertEquals("9,99 €", text(root, R.id.view1));
        assertEquals("39,99 €", text(root, R.id.view2));
        assertEquals("59,99 €", text(root, R.id.view3));
        assertEquals(2, vip.selectedTab);

        // Without a test purchase the buy flow ends with no premium status, no vipKey and no
        // vip_android document.
        vip.continueButton.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(new app.ui.MainScreen().isPremium(prefs));
        assertNull(prefs.getString("vipKey", null));
        assertEquals(0, docs("vip_android"));
    }

    @Test
    public void aPurchaseIsRecordedInFirestoreAndPrefsAndAcknowledged() throws Exception {
        BillingClient.setTestPurchases(Collections.singletonList(purchase("6months_twiq_vip_android2", "tok-vip")));
        VIP vip = Robolectric.buildActivity(VIP.class).setup().get();
        ShadowLooper.idleMainLooper();

        vip.continueButton.performClick();
        // The recorder replaces the billing client after the tap but before the looper runs, so
        // the acknowledgement made while handling the purchase reaches the recorder and can be
        // checked.
        AckRecorder billing = new AckRecorder();
        vip.billingClient = billing;
        ShadowLooper.idleMainLooper();

        // The 6-month product leaves vipKey at "4", one purchase document in Firestore and no
        // saveTransaction entry.
        assertEquals("4", prefs.getString("vipKey", "0"));
        assertEquals(1, docs("vip_android"));
        assertEquals(Collections.singletonList("tok-vip"), billing.acknowledged);
        assertNull(prefs.getString("saveTransaction", null));
        assertEquals(View.VISIBLE, vip.card2ActivatedLabel.getVisibility());
    }

    @Test
    public void premiumFamilyUsesThePremiumPlans() {
        // whichInt 1 switches the screen to the premium plans, read through planKey "premiumKey".
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), VIP.class).putExtra("whichInt", 1);
        VIP vip = Robolectric.buildActivity(VIP.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("premiumKey", vip.planKey);
        // The first premium card shows "2,99 €".
        assertEquals("2,99 €", text(vip.findViewById(android.R.id.content), R.id.view1));
        // the benefit slides: the first page's title
        TextView title = vip.pager.findViewById(R.id.textView1);
        // The pager's first benefit page is titled with ALLE_ANFRAGEN.
        assertEquals(vip.getString(R.string.ALLE_ANFRAGEN), title.getText().toString());
    }

    @Test
    public void restoreUploadsTheNewestPurchaseButLeavesThePlanToTheServer() throws Exception {
        BillingClient.setTestPurchases(Collections.singletonList(purchase("1month_twiq_vip_android", "tok-old")));
        VIP vip = Robolectric.buildActivity(VIP.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Restore uploads the found purchase and stores its token, but sets no vipKey.
        vip.restoreButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, docs("vip_android"));
        assertEquals("tok-old", prefs.getString("purchaseToken", ""));
        assertNull(prefs.getString("vipKey", null));
        // created is true once the screen has been created.
        assertTrue(vip.created);
    }

    @Test
    public void requestAgainBoughtInATestClearsTheRequestLists() throws Exception {
        prefs.edit().putString("requestedArray", "[\"a\"]").putString("deniedArray", "[\"b\"]").commit();
        RequestAgain screen = Robolectric.buildActivity(RequestAgain.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Laying the list out gives row 1, the buy row, a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Without a purchase the tap leaves requestedArray as it was.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[\"a\"]", prefs.getString("requestedArray", null));

        BillingClient.setTestPurchases(Collections.singletonList(purchase("request_again_twiq_android", "tok-ra")));
        // With the request_again purchase set, the same tap sets boughtRequestAgain to "2",
        // removes requestedArray and writes one requestAgain_android document.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", prefs.getString("boughtRequestAgain", "0"));
        assertNull(prefs.getString("requestedArray", null));
        assertEquals(1, docs("requestAgain_android"));
    }

    @Test
    public void powerPacksAddBoostsTwiceInOneVisit() throws Exception {
        BillingClient.setTestPurchases(Collections.singletonList(purchase("5power_twiq_android", "tok-power")));
        // The count is read first because start-up may already have stored extraBoost.
        int before = prefs.getInt("extraBoost", 0);
        PowerBooster booster = Robolectric.buildActivity(PowerBooster.class).setup().get();
        ShadowLooper.idleMainLooper();

        booster.continueButton.performClick();
        ShadowLooper.idleMainLooper();
        // Each 5power purchase adds 30 boosts: before + 30 after the first buy, before + 60 after
        // the second, with one power_android document per buy.
        assertEquals(before + 30, prefs.getInt("extraBoost", 0));

        booster.continueButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 60, prefs.getInt("extraBoost", 0));
        assertEquals(2, docs("power_android"));
    }

    @Test
    public void withoutAPurchaseAPackAddsNothing() {
        int before = prefs.getInt("extraBoost", 0);
        PowerBooster booster = Robolectric.buildActivity(PowerBooster.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With no purchase set the buy adds nothing, and purchaseReady is still true afterwards.
        booster.continueButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, prefs.getInt("extraBoost", 0));
        assertTrue(booster.purchaseReady);
    }

    @Test
    public void followingOnInstagramAddsCoinsOnce() {
        // restCoins starts at 0, and a per-test Instagram name keeps its insta_ entry from
        // clashing with other runs.
        prefs.edit().putInt("restCoins", 0).putString("instaName", "insta" + me).commit();
        EarnCoins coins = Robolectric.buildActivity(EarnCoins.class).setup().get();
        // Four coin rows while the user has not followed yet; row 3 holds the Instagram button.
        assertEquals(4, coins.recyclerView.getAdapter().getItemCount());
        coins.recyclerView.measure(0, 0);
        coins.recyclerView.layout(0, 0, 1000, 4000);
        coins.recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        // The tap opens the profile by its instagram.com/_u/ link, adds 250 coins and stores
        // insta_{name} as "2".
        assertEquals("http://instagram.com/_u/insta" + me,
                org.robolectric.Shadows.shadowOf(coins).getNextStartedActivity().getDataString());
        assertEquals(250, prefs.getInt("restCoins", 0));
        assertEquals("2", prefs.getString("insta_insta" + me, "0"));

        // the name is taken already (the server refuses a second entry): no more coins
        coins.recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(250, prefs.getInt("restCoins", 0));
        // followed: the coin screen has no Instagram row any more
        assertEquals(3, Robolectric.buildActivity(EarnCoins.class).setup().get().recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aWatchedVideoAndADailyCheckInAddCoins() {
        // Loads an ad first so the coin screen finds one ready and shows its video button.
        new AdManager(RuntimeEnvironment.getApplication()).loadAd(0);
        ShadowLooper.idleMainLooper();
        // lastCheckinDate is removed so the check-in row starts unlocked.
        prefs.edit().putInt("restCoins", 100).remove("lastCheckinDate").commit();
        EarnCoins coins = Robolectric.buildActivity(EarnCoins.class).setup().get();
        assertEquals(View.VISIBLE, coins.videoCoinsButton.getVisibility());
        // The video reward is read from the loaded ad rather than fixed, so the expected totals
        // are built from it.
        int reward = coins.currentAd.getRewardItem().getAmount();

        // A watched video adds the reward: 100 becomes 100 + reward, in prefs and on the label.
        coins.videoCoinsButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(100 + reward, prefs.getInt("restCoins", 0));
        assertEquals(String.valueOf(100 + reward), coins.coinsLabel.getText().toString());

        coins.recyclerView.measure(0, 0);
        coins.recyclerView.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder checkIn = coins.recyclerView.findViewHolderForAdapterPosition(0);
        // The check-in in row 0 adds 300 more, giving 100 + reward + 300.
        checkIn.itemView.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(100 + reward + 300, prefs.getInt("restCoins", 0));
        assertEquals(String.valueOf(100 + reward + 300), coins.coinsLabel.getText().toString());

        // The check-in is also saved as the document co/{me}/co/ci.
        Task<DocumentSnapshot> saved = FirebaseFirestore.getInstance().collection("co").document(me).collection("co").document("ci").get();
        ShadowLooper.idleMainLooper();
        assertTrue(saved.getResult().exists());

        // a second check-in the same day is locked
        coins.recyclerView.layout(0, 0, 1000, 4000);
        assertFalse(coins.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button1).isEnabled());
    }
}
