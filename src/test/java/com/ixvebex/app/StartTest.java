/*
 * Robolectric tests that drive the app from process start through the launcher, the intro, the
 * tabs, the filter panel and the card overlay, then check the shared preferences and Firestore
 * documents each step leaves behind. Each test reads and seeds the same "com.ixvebex.app"
 * preferences file the app writes, and finishedIntro seeds a finished intro so the launcher goes
 * straight to a tab. Screens are followed as Android would: next takes the intent the current
 * activity started, checks its target class, and open builds that activity with the intent. After
 * every step the main looper is idled so posted work and Firestore tasks finish before the asserts
 * read their results.
 */
package com.ixvebex.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChatItem;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Opened with the app's own file name and mode 0 (private), so values the app stores are
     * visible here and values seeded here are what the app reads.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // Runs the work the application posted during its onCreate, so a test can read its
        // results, such as googleID, without idling first.
        ShadowLooper.idleMainLooper();
    }

    /**
     * introDone "2" makes the launcher skip the intro, and lastTab (0 to 4) is the tab it
     * restores; 3, for example, brings up navigation_chats with ChatList. commit writes
     * synchronously, so the values are in place before any activity is built.
     */
    private void finishedIntro(int lastTab) {
        prefs.edit().putString("introDone", "2").putString("name", "Alex").putString("gender", "w")
                .putString("characterArr", "[\"1\"]").putInt("lastSelectedNav", lastTab).commit();
    }

    private Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component; passing it to buildActivity hands its extras and
        // flags to the activity, and setup runs create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Activity next(Activity from, Class<?> expected) throws Exception {
        // When the activity started nothing, intent is null and the test errors at getComponent
        // instead of failing the assert.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private View introRow(Activity activity) {
        // A RecyclerView creates no child views until it is measured and laid out, so a 720x1280
        // pass is forced first; child 1 is the second laid-out row, the one the intro tests treat
        // as holding the input field and the button.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(1);
    }

    @Test
    public void appStartFillsPrefsFromConfigAndServer() throws Exception {
        // setUp's idle has already run the app start, which must have signed the device in, stored
        // the config values (maxAge 99, restCoins 500) and written the token into field "f" of
        // document googleID in collection "f".
        String me = prefs.getString("googleID", null);
        assertNotNull(me);
        assertEquals(99, prefs.getInt("maxAge", 0));
        assertEquals(500, prefs.getInt("restCoins", 0));
        assertEquals(prefs.getString("token", null), get("f", me).get("f"));

        // The server holds a status and user data; the next session start restores them.
        HashMap<String, Object> status = new HashMap<>();
        // After the restore, m1 is expected in restCoins (500 becomes 120) and v in vipKey.
        status.put("m1", 120);
        status.put("v", "3");
        FirebaseFirestore.getInstance().collection("r").document(me).set(status);
        HashMap<String, Object> data = new HashMap<>();
        // b holds a list; the restore is expected to put its entry "bonus1" inside the
        // bonusCodesArr string.
        data.put("b", new ArrayList<>(Collections.singletonList("bonus1")));
        FirebaseFirestore.getInstance().collection("h").document(me).set(data);
        // downloadHome is cleared before the second authenticateDevice call; the asserts after it
        // expect the server status and data to be copied into the prefs.
        prefs.edit().remove("downloadHome").commit();
        ((MyApplication) RuntimeEnvironment.getApplication()).authenticateDevice();
        // Lets the Firestore reads started by authenticateDevice complete.
        ShadowLooper.idleMainLooper();
        assertEquals(120, prefs.getInt("restCoins", 0));
        assertEquals("3", prefs.getString("vipKey", null));
        assertTrue(prefs.getString("bonusCodesArr", "").contains("bonus1"));
    }

    /** The app process started while the device had no network (the manifest's MyApplication otherwise). */
    public static class OfflineStart extends MyApplication {
        @Override
        public void onCreate() {
            // The network is removed before super.onCreate, so the app's own start already sees no
            // connection; doing it afterwards would leave the normal online start in place.
            shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    @Test
    @Config(application = OfflineStart.class)
    public void offlineStartLeavesTheDeviceSignedOutAndUserLoginSignsItIn() throws Exception {
        // With no network at start the device has no googleID.
        assertNull(prefs.getString("googleID", null));
        finishedIntro(3);
        // One stored chat with partner p1 and the current time as its timeInt string, so the chats
        // tab has a row at position 0.
        prefs.edit().putString("chatListArray", "[{\"userID\":\"p1\",\"userName\":\"Nora\",\"text\":\"Hallo\",\"timeInt\":\""
                + System.currentTimeMillis() + "\",\"a\":\"a\"}]").commit();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        BottomActivity home = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.chatListFragment.chatRecyclerView;
        // Measuring and laying out the list makes it create the holder for position 0 that is
        // clicked next; a click on a chat while signed out is expected to start UserLogin.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        UserLogin login = (UserLogin) next(home, UserLogin.class);

        // First attempt while still offline: the login screen must stay open.
        login.findViewById(R.id.introButton).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(login.isFinishing());
        // A connected Wi-Fi network is installed, so the second click signs the device in,
        // finishes UserLogin, stores googleID and writes the token document in "f".
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        login.findViewById(R.id.introButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        assertNotNull(prefs.getString("googleID", null));
        assertEquals(prefs.getString("token", null), get("f", prefs.getString("googleID", null)).get("f"));
    }

    private DocumentSnapshot get(String collection, String id) {
        // Idling lets the Firestore task finish; Task.getResult throws if the task is still
        // running or has failed.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(collection).document(id).get();
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    @Test
    public void newUserGoesThroughTheIntroToTheTabs() throws Exception {
        // No intro prefs are set, so the launcher must start StartIntro1; googleID is already
        // there from setUp's idle.
        BottomActivity launcher = Robolectric.buildActivity(BottomActivity.class).setup().get();
        assertNotNull(prefs.getString("googleID", null));
        Activity screen = next(launcher, StartIntro1.class);
        screen.findViewById(R.id.introButton).performClick();

        screen = next(screen, StartIntro2.class);
        View row = introRow(screen);
        EditText name = row.findViewById(R.id.mailTextField);
        // The name is typed one character at a time and the fifth character is then deleted, so
        // "Alexx" becomes "Alex", the value asserted at the end.
        name.setText("A");
        name.append("l");
        name.append("e");
        name.append("x");
        name.append("x");
        name.getText().delete(4, 5);
        row.findViewById(R.id.introButton).performClick();
        screen = next(screen, StartIntro2.class);
        // The second StartIntro2 step is passed without any choice; the asserts later expect
        // gender "m".
        introRow(screen).findViewById(R.id.introButton).performClick();
        screen = next(screen, StartIntro2.class);
        row = introRow(screen);
        ((EditText) row.findViewById(R.id.mailTextField)).setText("25");
        row.findViewById(R.id.introButton).performClick();

        // Steps 3 to 6 are four CriteriaSelect screens; on the first, weiter is pressed with no
        // row chosen, and on the other three the second row is clicked first.
        for (int step = 3; step <= 6; step++) {
            screen = next(screen, CriteriaSelect.class);
            if (step > 3) {
                introRow(screen).performClick();
            }
            screen.findViewById(R.id.weiterButton).performClick();
        }
        screen = next(screen, StartIntro3.class);
        // the intro's end offers the daily come-back reminder
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.RECEIVE_ALERT), ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The accepted offer must schedule a repeating alarm whose PendingIntent targets
        // ReceiveAlarm, once per day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(screen.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(ReceiveAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        screen.findViewById(R.id.introButton).performClick();
        Intent tabs = shadowOf(screen).getNextStartedActivity();
        // Exactly NEW_TASK and CLEAR_TASK: the tabs replace the intro screens instead of stacking
        // on them.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tabs.getFlags());
        BottomActivity home = (BottomActivity) open(tabs);

        assertEquals("2", prefs.getString("introDone", "0"));
        assertEquals("Alex", prefs.getString("name", ""));
        assertEquals("m", prefs.getString("gender", ""));
        // No lastSelectedNav was stored, so the launcher shows tab 0, the Feed, and starts no
        // further screen.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("0") instanceof Feed);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void returningUserLandsOnTheLastTabAndEachNavItemOpensItsTab() {
        finishedIntro(3);
        BottomActivity home = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(R.id.navigation_chats, home.navView.getSelectedItemId());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("3") instanceof ChatList);

        // items and tabs are parallel arrays in navigation order; the index i is both the fragment
        // tag and the value expected in lastSelectedNav, so reordering one array breaks the
        // checks.
        int[] items = {R.id.navigation_feed, R.id.navigation_surroundings, R.id.navigation_live, R.id.navigation_chats, R.id.navigation_me};
        Class<?>[] tabs = {Feed.class, Surroundings.class, TwiqLive.class, ChatList.class, Me.class};
        for (int i = 0; i < items.length; i++) {
            home.navView.setSelectedItemId(items[i]);
            ShadowLooper.idleMainLooper();
            assertTrue(tabs[i].isInstance(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(i))));
            assertEquals(i, prefs.getInt("lastSelectedNav", -1));
        }
    }

    @Test
    public void filterPanelSavesItsChoices() {
        finishedIntro(1);
        BottomActivity home = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The left button opens the filter panel over the tab.
        home.leftButton.performClick();
        assertEquals(View.VISIBLE, home.filterView.getVisibility());

        // In this panel, segButton3 of segLayout1 is expected to store searchGender "w", and
        // segButton2 of segLayout2 sortByDistance "2".
        home.findViewById(R.id.segLayout1).findViewById(R.id.segButton3).performClick();
        home.findViewById(R.id.segLayout2).findViewById(R.id.segButton2).performClick();
        // The age bar runs from 17 to 99 + 7; dragging the lower thumb to 25 saves the range.
        home.ageSeekBar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        home.ageSeekBar.layout(0, 0, 400, 40);
        // The drag from x 14 to x 47 is chosen so the lower value lands on 25; it depends on the
        // 400-pixel width set just above, so changing that measure changes the age stored.
        drag(home.ageSeekBar, 14, 47);
        home.findViewById(R.id.doneFilter).performClick();

        assertEquals("w", prefs.getString("searchGender", ""));
        assertEquals("2", prefs.getString("sortByDistance", ""));
        assertEquals(25, prefs.getInt("lowerAge", 0));
        assertEquals(99, prefs.getInt("upperAge", 0));
        // Done hides the panel and shows the bottom navigation again.
        assertEquals(View.GONE, home.filterView.getVisibility());
        assertEquals(View.VISIBLE, home.navView.getVisibility());
    }

    @Test
    public void cardOverlayLikesAndSkipsAProfile() {
        finishedIntro(2);
        BottomActivity home = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Like on a surroundings card: a chat request to that user.
        home.showCardOverlay(profile("u1"), "U", null);
        home.findViewById(R.id.heart1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getString("requestedArray", "").contains("u1"));
        Task<DocumentSnapshot> request = FirebaseFirestore.getInstance().collection("a")
                .document(prefs.getString("googleID", "abc")).collection("a").document("u1").get();
        ShadowLooper.idleMainLooper();
        assertTrue(request.getResult().exists());
        // the top bar's coins label still shows the coins
        assertEquals(String.valueOf(prefs.getInt("restCoins", 0)), home.coinsLabel.getText().toString());
        home.findViewById(R.id.cancelBtn).performClick();
        // Cancel removes the overlay and clears the field.
        assertNull(home.overlayView);

        // Skip: a live card swiped left drops the front profile and keeps it for a swipe back.
        ChatItem first = profile("u2");
        // The live queue is reset to exactly u2 then u3, so the swipe's effect on both lists can
        // be checked by position.
        home.liveFragment.chatQueue.clear();
        home.liveFragment.chatQueue.add(first);
        home.liveFragment.chatQueue.add(profile("u3"));
        prefs.edit().putString("firstSwipeLive1", "2").commit();
        home.showCardOverlay(first, "L", home.liveFragment.chatQueue);
        swipeLeft(home.overlayView);
        ShadowLooper.idleMainLooper();
        // After the swipe, u2 heads pendingChats and u3 moves to the front of chatQueue.
        assertEquals("u2", home.liveFragment.pendingChats.get(0).id);
        assertEquals("u3", home.liveFragment.chatQueue.get(0).id);
    }

    @Test
    public void feedCardNeedsPremiumAndVideoCoinsPayTheReward() {
        finishedIntro(0);
        BottomActivity home = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Without premium a feed card's like only shows the premium dialog.
        home.showCardOverlay(profile("u4"), "F", null);
        home.findViewById(R.id.heart1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.getString("requestedArray", "").contains("u4"));

        // The top bar's video button appears once the high ad is loaded; watching it pays its reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, home.videoCoinsButton.getVisibility());
        int coins = prefs.getInt("restCoins", 0);
        home.videoCoinsButton.performClick();
        ShadowLooper.idleMainLooper();
        // Watching the video adds 10 coins and hides the button again.
        assertEquals(coins + 10, prefs.getInt("restCoins", 0));
        assertEquals(View.GONE, home.videoCoinsButton.getVisibility());
    }

    private void swipeLeft(View view) {
        // A 500-pixel move to the left, from x 600 to x 100.
        drag(view, 600, 100);
    }

    private void drag(View view, float fromX, float toX) {
        // One gesture: DOWN at fromX, a MOVE halfway after 50 ms, a MOVE to toX after 100 ms and
        // UP there, all sharing downTime t and y 20; drag(bar, 14, 47), for example, passes
        // through x 30.5.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    private ChatItem profile(String id) {
        // A minimal card profile: id and userId are both the given id, the other fields fixed,
        // with an empty accountType.
        ChatItem item = new ChatItem();
        item.id = id;
        item.userId = id;
        item.name = "Kim";
        item.age = "30";
        item.gender = "w";
        item.accountType = "";
        return item;
    }
}
