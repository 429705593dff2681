/*
 * Covers personal codes and invites across SearchPeople, ChooseCode, CodeVerwalten, SpracheWaehlen
 * and TwiqInvite against the in-process Firestore. Codes are stored as i/<folded code>, with i
 * holding the owner. Folding lowercases, turns ß into ss and letter o into the digit 0. Invites go
 * to m/<mail> or s/<digits>. Helpers seed documents with put and read them back with doc, both
 * idling the looper. They lay out RecyclerViews to click rows by position and read the latest
 * AlertDialog's message, title and buttons. Local state is checked through the codeDic, restCoins
 * and tutorial preferences.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Codes and invites: SearchPeople, ChooseCode, CodeVerwalten, TwiqInvite. */
@RunWith(RobolectricTestRunner.class)
public class CodesTest {
    private SharedPreferences prefs;
    private String me;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        ShadowLooper.idleMainLooper(); // start coins and remote config defaults first
        // Read after the start-up idle so the id written at start-up is used; "abc" is only the
        // fallback.
        me = prefs.getString("googleID", "abc");
        prefs.edit().putString("name", "Alex").putString("firstOpenCode", "2").putString("firstOpenInvite2", "2").commit();
        // Two seconds on, so a first tap is not swallowed by a one-tap-a-second guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    private static DocumentSnapshot doc(String collection, String id) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(collection).document(id).get();
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    private static void put(String collection, String id, Object... kv) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], kv[i + 1]);
        FirebaseFirestore.getInstance().collection(collection).document(id).set(data);
        // Idles so that the seeded document exists before any screen reads it.
        ShadowLooper.idleMainLooper();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static EditText field(View view) {
        // Depth-first search for the first EditText under view, or null; the dialog's input is
        // reached this way because the test has no id for it.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private SearchPeople searchFor(String typed) {
        // Setting geheimTutorialDone first means the search row works without the tutorial.
        prefs.edit().putString("geheimTutorialDone", "2").commit();
        SearchPeople people = Robolectric.buildActivity(SearchPeople.class).setup().get();
        // Row 1 of the list holds the search field.
        EditText field = row(people.recyclerView, 1).findViewById(R.id.editText);
        field.setText(typed);
        // Fires the keyboard's search action, which is what starts the lookup.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        return people;
    }

    @Test
    public void firstOpenCreatesAndPublishesACode() {
        SearchPeople people = Robolectric.buildActivity(SearchPeople.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(1, people.codes.size());
        String code = people.codes.get(0).code;
        assertEquals(me, doc("i", code).get("i"));
        assertTrue(prefs.getString("codeDic", "").contains(code));
        // The code row is row 4, and its title starts with the code in upper case.
        assertEquals(code.toUpperCase(), ((TextView) row(people.recyclerView, 4).findViewById(R.id.rowTitle)).getText().toString().split(" ")[0]);
    }

    @Test
    public void ownCodeFoldsAccentsAndSharpS() {
        ChooseCode choose = Robolectric.buildActivity(ChooseCode.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseCode.class).putExtra("whichInvite", "4")).setup().get();
        row(choose.recyclerView, choose.codeList.size() + 2).performClick();
        EditText input = field(dialog().getWindow().getDecorView());
        input.setText("Straße");
        // "Straße" folds to "strasse": lower case and ß as ss. It is stored under that id and
        // shown as "STRASSE".
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("strasse", doc("i", "strasse").get("n"));
        assertEquals("STRASSE", choose.codeList.get(0).name);
    }

    @Test
    public void searchingSomeonesCodeOpensTheChatWithThem() {
        // typed with ß and a letter O, found under the folded code
        put("i", "gr0sse", "i", "u2", "n", "große");
        put("p", "u2", "n", "Nora", "v", "24", "w", "w");

        SearchPeople people = searchFor("Große");

        Intent chat = shadowOf(people).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("userID"));
        assertEquals("Nora", chat.getStringExtra("userName"));
        // A found code also writes e/<own id> with i set to the owner found, and caches the age
        // under age_u2.
        assertEquals("u2", doc("e", me).get("i"));
        assertEquals("24", prefs.getString("age_u2", null));
    }

    @Test
    public void bonusCodeAddsCoinsOnlyOnce() {
        put("i", "b0nus1", "coins", 200);
        int coins = prefs.getInt("restCoins", 0);

        // "bonus1" folds to "b0nus1", adding 200 coins and recording the code in bonusCodesArr.
        searchFor("bonus1");
        assertEquals(coins + 200, prefs.getInt("restCoins", 0));
        assertTrue(prefs.getString("bonusCodesArr", "").contains("b0nus1"));

        // "BONUS1" folds to the same id, so no coins are added and the already-redeemed message
        // shows.
        searchFor("BONUS1");
        assertEquals(coins + 200, prefs.getInt("restCoins", 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CODE_WURDE_BEREITS_EINGELOEST), message(dialog()));
    }

    @Test
    public void ownCodeIsNotSearched() {
        put("i", "m1ne", "i", me, "n", "m1ne");
        SearchPeople people = searchFor("m1ne");
        // The own code starts no chat and only shows the own-code message.
        assertNull(shadowOf(people).getNextStartedActivity());
        assertEquals(people.getString(R.string.EIGENER_CODE), message(dialog()));
    }

    @Test
    public void longTapDeletesACode() {
        put("i", "abcd", "i", me, "n", "abcd");
        prefs.edit().putString("codeDic", "{\"abcd\":{\"i\":\"" + me + "\",\"n\":\"abcd\",\"t\":\"1700000000000\"}}").commit();
        ChooseCode choose = Robolectric.buildActivity(ChooseCode.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseCode.class).putExtra("whichInvite", "4")).setup().get();

        // Row 1 is the only code; the long press opens the delete dialog.
        row(choose.recyclerView, 1).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(doc("i", "abcd").exists());
        assertEquals(0, choose.codeList.size());
        // Deleting removes the Firestore document, the list entry and the codeDic entry.
        assertFalse(prefs.getString("codeDic", "").contains("abcd"));
    }

    private TwiqInvite invite(String recipient) {
        // Seeds codeDic with one own code, abcd, so that TwiqInvite can send it.
        prefs.edit().putString("codeDic", "{\"abcd\":{\"i\":\"" + me + "\",\"n\":\"abcd\",\"t\":\"1700000000000\"}}").commit();
        TwiqInvite invite = Robolectric.buildActivity(TwiqInvite.class, new Intent(RuntimeEnvironment.getApplication(), TwiqInvite.class)
                .putExtra("code", "abcd").putExtra("name", "ABCD")).setup().get();
        ((EditText) row(invite.recyclerView, 1).findViewById(R.id.editText)).setText(recipient);
        // Row 1 takes the recipient and row 13 sends; the positive button confirms, and the screen
        // is returned so its dialog can be checked.
        row(invite.recyclerView, 13).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        return invite;
    }

    @Test
    public void mailInviteIsSentOnceAndRefusedForTheSameAddressAgain() {
        TwiqInvite invite = invite("Kim@Mail.example");
        // The mail address is stored lower-cased as the document id in m, with i set to the
        // sender; codeDic records it too.
        assertEquals(me, doc("m", "kim@mail.example").get("i"));
        assertEquals(invite.getString(R.string.MAIL_WURDE_VERSENDET_TEXT), message(dialog()));
        assertTrue(prefs.getString("codeDic", "").contains("kim@mail.example"));

        invite = invite("kim@mail.example");
        // The same address in a different case hits the same document, so it is refused.
        assertEquals(invite.getString(R.string.GEDULDE_DICH), title(dialog()));
    }

    @Test
    public void smsInviteKeepsToTheDailyQuota() {
        // maxCDE 1 with extraCDE 0 allows one text invite before the quota is reached.
        prefs.edit().putInt("maxCDE", 1).putInt("extraCDE", 0).commit();
        invite("+41 79-123 45 67");
        // Only the digits of the number form the document id in s; c carries the code's display
        // name ABCD.
        assertEquals("ABCD", doc("s", "41791234567").get("c"));

        TwiqInvite invite = invite("+41791111111");
        assertFalse(doc("s", "41791111111").exists());
        assertEquals(invite.getString(R.string.MAXIMUM_ERREICHT_SMS), message(dialog()));
        // the next day (server time) the quota is free again
        prefs.edit().putLong("newestTimestamp", System.currentTimeMillis() + 86400000L).commit();
        invite("+41791111111");
        assertEquals("ABCD", doc("s", "41791111111").get("c"));
    }

    @Test
    public void invalidRecipientIsNotSent() {
        TwiqInvite invite = Robolectric.buildActivity(TwiqInvite.class, new Intent(RuntimeEnvironment.getApplication(), TwiqInvite.class)
                .putExtra("code", "abcd").putExtra("name", "ABCD")).setup().get();
        ((EditText) row(invite.recyclerView, 1).findViewById(R.id.editText)).setText("0791234567");
        // This number is refused before any confirm dialog appears.
        row(invite.recyclerView, 13).performClick();
        assertEquals(invite.getString(R.string.UNGUELTIGER_EMPFAENGER), title(dialog()));
    }
    @Test
    public void codeRowOpensItsManagementWhichSharesTheCodeInEnglish() {
        prefs.edit().putString("geheimTutorialDone", "2").putString("linkEN", "https://go.example")
                .putString("codeDic", "{\"abcd\":{\"i\":\"" + me + "\",\"n\":\"abcd\",\"t\":\"1700000000000\"}}").commit();
        SearchPeople people = Robolectric.buildActivity(SearchPeople.class).setup().get();
        // Row 4 is the code row, and tapping it opens CodeVerwalten for that code.
        row(people.recyclerView, 4).performClick();
        Intent manage = shadowOf(people).getNextStartedActivity();
        assertEquals("abcd", manage.getStringExtra("code"));

        CodeVerwalten verwalten = Robolectric.buildActivity(CodeVerwalten.class, manage).setup().get();
        row(verwalten.recyclerView, 1).performClick();
        Intent language = shadowOf(verwalten).getNextStartedActivity();
        assertEquals(SpracheWaehlen.class.getName(), language.getComponent().getClassName());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        SpracheWaehlen sprache = Robolectric.buildActivity(SpracheWaehlen.class, language).setup().get();
        // Row 2 picks English; the started intent is a chooser wrapping the share intent in
        // EXTRA_INTENT.
        row(sprache.recyclerView, 2).performClick();
        Intent share = shadowOf(sprache).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Enter the code \"ABCD\""));
        // The link comes from the linkEN preference.
        assertTrue(text.contains("https://go.example"));
    }

    @Test
    public void deletingInTheManagementReloadsTheCodeList() {
        put("i", "wxyz", "i", me, "n", "wxyz");
        prefs.edit().putString("geheimTutorialDone", "2")
                .putString("codeDic", "{\"wxyz\":{\"i\":\"" + me + "\",\"n\":\"wxyz\",\"t\":\"1700000000000\"}}").commit();
        SearchPeople people = Robolectric.buildActivity(SearchPeople.class).setup().get();
        CodeVerwalten verwalten = Robolectric.buildActivity(CodeVerwalten.class, new Intent(people, CodeVerwalten.class)
                .putExtra("code", "wxyz").putExtra("name", "WXYZ")).setup().get();

        // The delete row is second to last in the management list.
        row(verwalten.recyclerView, verwalten.adapter.getItemCount() - 2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(doc("i", "wxyz").exists());
        assertTrue(verwalten.isFinishing());
        // The SearchPeople screen opened before it reloads, so its code list is now empty.
        assertEquals(0, people.codes.size());
    }
    @Test
    public void theSecretTutorialEndsWithTheFirstInviteAndPaysCoins() {
        // Tutorial step "2" is active, so the first invite completes it.
        prefs.edit().putString("geheimTutorial", "2").commit();
        int coins = prefs.getInt("restCoins", 0);
        TwiqInvite invite = invite("tutor@mail.example");
        assertEquals(invite.getString(R.string.SCHRITT_DONE), title(dialog()));
        assertEquals("4", prefs.getString("geheimTutorial", null));
        assertEquals("2", prefs.getString("geheimTutorialDone", null));
        // Completing it sets the step to "4", marks the tutorial done and adds 100 coins.
        assertEquals(coins + 100, prefs.getInt("restCoins", 0));
    }
}
