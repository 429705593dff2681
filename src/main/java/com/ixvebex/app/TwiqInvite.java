/*
 * Builds a screen where the user picks or types an invite recipient (phone number or mail
 * address), a language and a name, then sends the invite as a Firestore document. onCreate works
 * out the user's calling code from preferences, fills the shared extras map with defaults, and
 * hands it to an InviteAdapter that draws the rows. onActivityResult copies a picked contact's
 * number or address and first name into the same map, and may ask for a missing calling code.
 * InviteHost checks the recipient when the send row is pressed, and sendInvite writes the invite
 * after online and ban checks.
 */
package com.ixvebex.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import app.util.PrefHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.FieldValue;
import com.google.gson.Gson;
import app.ui.InviteAdapter;
import app.ui.MainScreen;
import app.ui.InviteDismissListener;
import app.ui.InviteQueryFailureListener;
import app.ui.InviteSentListener;
import app.ui.InviteTutorialListener;
import app.ui.InviteCancelListener;
import app.ui.InviteClickListener;
import app.ui.InviteDialogClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity behind the invite screen; the adapter, the dialogs and the send listeners all read and
 * write its public fields, so these fields act as the screen's shared state.
 */
public class TwiqInvite extends AppCompatActivity {
  public static final int ZERO = 0;

  
  public RecyclerView.LayoutManager layoutManager;
  public RecyclerView recyclerView;
  public RecyclerView.Adapter adapter;

  public MainScreen connectionChecker;
  public SharedPreferences prefs;

  /**
   * Code and name of the inviter, both read from the starting intent's "code" and "name" extras in
   * onCreate.
   */
  public String inviteCode = "";
  public String inviterName = "";
  /**
   * Last phone number taken from a picked contact, with spaces and brackets removed; the
   * calling-code dialog rewrites it in place.
   */
  public String recipientNumber;
  /**
   * Calling code without "+", such as "49"; it stays "XX" when neither country preference is set,
   * and becomes "" when a preference holds a code that getCountryCallingCode does not know.
   */
  public String countryCode = "XX";

  public Context context;

  /**
   * Form values shared with InviteAdapter and the send path: chosenLanguage, whichBegruessung,
   * useNameStr, whichMessageInt and recipientStr, all set to defaults in onCreate before the
   * adapter is built.
   */
  public HashMap<String, String> extras = new HashMap<>();

  /**
   * Time of the last accepted back or menu tap in elapsedRealtime milliseconds; a second tap
   * within 1000 ms of it is ignored.
   */
  public long lastBackTime = 0;

  /**
   * Hint text with a sample number in the local format; it is row 2 of the adapter data and also
   * the message of showInvalidRecipient.
   */
  public String previewText = "";

  /**
   * Handles the result of a contact pick: request 1 reads a phone number, request 2 reads a mail
   * address, and both also read the contact's display name. Only RESULT_OK is handled, so a
   * cancelled pick changes nothing.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)  {
      super.onActivityResult(requestCode, resultCode, data);
      switch (resultCode) {
          case Activity.RESULT_OK:
              // a contact entry was picked
              Uri uri = data.getData();
              // Queries the picked contact URI with every column, so both the data column and
              // "display_name" can be read from the first row.
              Cursor cursor = getContentResolver().query(uri, null, null, null, null);
              if (cursor != null) {
                  if (cursor.moveToFirst()) {
                      if (requestCode == 1) {
                          // getColumnIndexOrThrow throws if the picked row has no phone number
                          // column.
                          recipientNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                          // Removes spaces and brackets so the prefix checks below and the
                          // send-time pattern see plain digits; for example "(0176) 123 45"
                          // becomes "017612345".
                          recipientNumber = recipientNumber.replace(" ", "");
                          recipientNumber = recipientNumber.replace("(", "");
                          recipientNumber = recipientNumber.replace(")", "");

                          // Offers to add the calling code only when the number has no "00" or "+"
                          // prefix and a real code is known. "XX" means no preference was set and
                          // "" means the country was not in the table. The raw number is stored on
                          // the next line first, and the dialog's buttons overwrite it later.
                          if(!recipientNumber.startsWith("00") && !recipientNumber.startsWith("+") && !countryCode.equals("XX") && !countryCode.equals("")) {
                              showMissingCountryCodeDialog();
                          }

                          extras.put("recipientStr", recipientNumber);

                      } else if(requestCode == 2) {
                          // A mail pick stores the address unchanged; the calling-code check is
                          // only for phone numbers.
                          extras.put("recipientStr", cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                      }
                      // The display name is read for both pick types and becomes the suggested
                      // sender name in useNameStr.
                      String senderName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));

                      // A name of one character or none is not used: only row 1 is refreshed and
                      // useNameStr keeps its previous value.
                      if (senderName.length() > 1) {

                          // Keeps only the first word when it has at least two characters, so
                          // "Anna Maria Berg" becomes "Anna", while "A Berg" keeps the whole name.
                          if(senderName.contains(" ")) {
                              String[] nameParts = senderName.split(" ");
                              if (nameParts[0].length() > 1) {
                                  senderName = nameParts[0];
                              }
                          }

                          // Removes common punctuation and spaces only so the loop below can find
                          // characters that are neither letters nor digits, such as emoji.
                          String strippedName = senderName.replace(" ", "").replace("-", "").replace("\"", "").replace("_", "").
                                  replace(".", "").replace(",", "").replace("(", "").replace(")", "").replace("=", "").
                                  replace("+", "").replace("&", "");

                          // Stays the unstripped name when every remaining character is a letter
                          // or digit. For example, "Anna-Lena" strips to "AnnaLena", which passes,
                          // so "Anna-Lena" is kept with its dash.
                          String tempstr = senderName;
                          // At the first other character, the stripped text before it is kept if
                          // it has at least two characters, else the name is cleared. For example,
                          // "Bob" followed by an emoji stops at index 3 and gives "Bob", while a
                          // name whose second character is an emoji gives "".
                          for (int q = 0; q < strippedName.length(); q++) {
                              if (!Character.isLetterOrDigit(strippedName.charAt(q))) {
                                  tempstr = q > 1 ? strippedName.substring(0, q) : "";
                                  break;
                              }
                          }
                          // Names longer than 16 characters are cut to their first 15; a
                          // 17-character name ends up with 15 characters.
                          if (tempstr.length() > 16) {
                              tempstr = tempstr.substring(0, 15);
                          }
                          extras.put("useNameStr", tempstr);
                          // A full refresh is used because the name appears in more rows than the
                          // recipient row alone.
                          adapter.notifyDataSetChanged();
                      } else {
                          // Position 1 is the blank entry after the recipient heading in the data
                          // array, so only that row is redrawn here.
                          adapter.notifyItemChanged(1);
                      }
                      // While tutorial stage "2" is active, each pick shows the next tutorial hint
                      // and scrolls to the send row.
                      if (prefs.getString("geheimTutorial", "0").equals("2")) {
                          showTutorialStep();
                      }
                  }
                  cursor.close();
              }
              break;
      }
  }

    /**
     * Sets up the form: loads preferences, resolves the calling code, seeds extras, builds the
     * 15-entry row list and the adapter, then shows either the tutorial step or a one-time info
     * dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_sms);

        // The same preference file is handed to the adapter and read by sendInvite for "googleID".
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

        new Gson();

        context = this;

        connectionChecker = new MainScreen();

        // The phone's country code preference wins over the general one; both are uppercased
        // because the table lookup is case-sensitive.
        if(!prefs.getString("phoneCountryCode","").equals("")) {
            countryCode = getCountryCallingCode(prefs.getString("phoneCountryCode", "").toUpperCase());
        }  else if(!prefs.getString("countryCode","").equals("")) {
            countryCode = getCountryCallingCode(prefs.getString("countryCode","").toUpperCase());
        }

        // default extras

        String chosenLang = "";
        // Picks the message language from the app language, falling back to "en" for anything
        // other than "de" or "fr".
        chosenLang = PrefHelper.isLanguage("de") ? "de" :
                     PrefHelper.isLanguage("fr") ? "fr" :
                                                   "en";

        // These defaults must be in place before the adapter is built and before any pick or send,
        // because later code calls get(...).trim() on recipientStr and useNameStr.
        extras.put("chosenLanguage", chosenLang);
        extras.put("whichBegruessung", "0");
        extras.put("useNameStr", "");
        extras.put("whichMessageInt", "0");
        extras.put("recipientStr", "");

        // Both values may be null if the intent lacks the extras; inviterName goes to the adapter
        // and into the Firestore field "c".
        inviteCode = getIntent().getStringExtra("code");
        inviterName = getIntent().getStringExtra("name");

        getSupportActionBar().setTitle(R.string.CODE_ANONYM_TEILEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Chooses a sample number shape for the hint by calling code: 41 and 43 have their own
        // samples, codes starting with "1" use a ten-digit sample, and every other code, including
        // "XX", uses the general one.
        if(countryCode.equals("41")) {
            previewText = getString(R.string.NUMMER_MAIL_EMPFAENGERS2, "+41 791234567");
        } else if(countryCode.equals("43")) {
            previewText = getString(R.string.NUMMER_MAIL_EMPFAENGERS2, "+43 6631234567");
        } else if(countryCode.startsWith("1")) {
            previewText = getString(R.string.NUMMER_MAIL_EMPFAENGERS2, "+" +countryCode+" 9876543210");
        } else {
            previewText = getString(R.string.NUMMER_MAIL_EMPFAENGERS2, "+" +countryCode+" 17612345678");
        }

        // Row texts in display order, read by InviteAdapter: three rows each for recipient,
        // language, name and message, then three for the preview and send rows. Index 1 is the row
        // refreshed after a pick and index 13 holds the WEITER_ text.
        final String[] data = {
                getString(R.string.NUMMER_MAIL_EMPFAENGERS).toUpperCase(),
                "",
                previewText,
                getString(R.string.SPRACHE_).toUpperCase(),
                "",
                getString(R.string.WAEHLE_SPRACHE),
                getString(R.string.NAME_).toUpperCase(),
                getString(R.string.NAME_),
                getString(R.string.SAG_NAME),
                getString(R.string.NACHRICHT_).toUpperCase(),
                "",
                "",
                getString(R.string.VORSCHAU_ZEIGEN).toUpperCase(),
                getString(R.string.WEITER_),
                ""
        };

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);

        // The adapter receives the same extras map instance, so changes made here and in
        // onActivityResult are what the rows show and what the send path reads.
        InviteAdapter iadapter = new InviteAdapter(context, data, getResources(), inviterName, extras, prefs, new InviteEmailListener(this) {
        });
        adapter = iadapter;
        ((InviteAdapter) adapter).host = new InviteHost(this) {
        };
        recyclerView.setAdapter(adapter);

        // Tutorial stage "2" shows the step-3 intro, whose OK button is handled by
        // InviteTutorialListener.
        if (prefs.getString("geheimTutorial", "0").equals("2")) {
            if (!isFinishing()) {
                AlertDialog infoDiag = new AlertDialog.Builder(this).create();
                infoDiag.setTitle(getString(R.string.SCHRITT_3));
                infoDiag.setMessage(getString(R.string.SCHRITT_3_TEXT));
                infoDiag.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new InviteTutorialListener(this));
                infoDiag.show();
            }
        } else {
            // first open
            if(!prefs.getString("firstOpenInvite2","0").equals("2")) {
                // The flag is saved before the dialog is shown, so the info dialog appears once
                // even if the activity is left while it is open.
                prefs.edit().putString("firstOpenInvite2","2").apply();
                if (!isFinishing()) {
                    showInfoDialog();
                }
            }
        }

    }

  /**
   * Sends the invite for a checked recipient: it stops with a dialog when offline or banned,
   * otherwise writes one document to collection name, keyed by the lowercased recipient. The
   * listeners run on the main thread, so they can show dialogs.
   */
  public static void sendInvite(TwiqInvite invite, String name, String recipientNumber) {
    if (!invite.connectionChecker.isOnline(invite.context)) {
        invite.connectionChecker.buildNoInternetDialog(invite.context).show();
    } else {
      if(invite.connectionChecker.isBanned(invite.context)) {
        invite.connectionChecker.buildBanDialog(invite.context).show();
      } else {
          // set replaces any existing document with this id, so inviting the same recipient again
          // into the same collection overwrites the earlier invite.
          FirebaseFirestore db = FirebaseFirestore.getInstance();
          Map<String, Object> invObj = new HashMap<>();

          // Document fields: inviter name, the constant "a", the stored googleID (or "abc" when
          // missing), the chosen language and a timestamp filled in by the server.
          invObj.put("c", invite.inviterName);
          invObj.put("d", "a");
          invObj.put("i", invite.prefs.getString("googleID","abc"));
          invObj.put("s", invite.extras.get("chosenLanguage"));
          invObj.put("t", FieldValue.serverTimestamp());

          // The sender name is only written when it is not blank, so an empty or all-space
          // useNameStr leaves out the "n" field.
          if(invite.extras.get("useNameStr").trim().length() > 0) {
            invObj.put("n", invite.extras.get("useNameStr"));
          }

          // Lowercasing only changes mail addresses; phone recipients are already digits only.
          Task<Void> dt = db.collection(name).document(recipientNumber.toLowerCase()).set(invObj);
          dt.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new InviteSentListener(invite, recipientNumber, name));
          dt.addOnFailureListener(TaskExecutors.MAIN_THREAD, new InviteQueryFailureListener(invite, recipientNumber, name));
      }
    }
  }

    /**
     * Error dialog for a failed send; InviteDismissListener handles its OK button.
     */
    public final void showSendError() {

        if (!isFinishing()) {

            AlertDialog infoDiag = new AlertDialog.Builder(this).create();
            infoDiag.setTitle(getString(R.string.FEHLER_));
            infoDiag.setMessage(getString(R.string.BEIM_SENDEN_FEHLER));
            infoDiag.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new InviteDismissListener(this));
            infoDiag.show();
        }
    }

    /**
     * Maps an uppercase two-letter country code to its calling code without "+", for example "DE"
     * to "49" and "US" to "1". It returns "" for any key not in the table, which also turns off
     * the missing-code dialog in onActivityResult.
     */
    public final String getCountryCallingCode(String countryCodeStr) {

        // The table is rebuilt on every call; several countries share a value, for example "1" for
        // the US, Canada and many Caribbean codes, so the mapping cannot be reversed.
        HashMap<String, String> countryCodeMap = new HashMap<String, String>();

        countryCodeMap.put("AF", "93");
        countryCodeMap.put("AL", "355");
        countryCodeMap.put("DZ", "213");
        countryCodeMap.put("AD", "376");
        countryCodeMap.put("AO", "244");
        countryCodeMap.put("AG", "1");
        countryCodeMap.put("AR", "54");
        countryCodeMap.put("AM", "374");
        countryCodeMap.put("AU", "61");
        countryCodeMap.put("AT", "43");
        countryCodeMap.put("AZ", "994");
        countryCodeMap.put("BS", "1");
        countryCodeMap.put("BH", "973");
        countryCodeMap.put("BD", "880");
        countryCodeMap.put("BB", "1");
        countryCodeMap.put("BY", "375");
        countryCodeMap.put("BE", "32");
        countryCodeMap.put("BZ", "501");
        countryCodeMap.put("BJ", "229");
        countryCodeMap.put("BT", "975");
        countryCodeMap.put("BO", "591");
        countryCodeMap.put("BA", "387");
        countryCodeMap.put("BW", "267");
        countryCodeMap.put("BR", "55");
        countryCodeMap.put("BN", "673");
        countryCodeMap.put("BG", "359");
        countryCodeMap.put("BF", "226");
        countryCodeMap.put("BI", "257");
        countryCodeMap.put("KH", "855");
        countryCodeMap.put("CM", "237");
        countryCodeMap.put("CA", "1");
        countryCodeMap.put("CV", "238");
        countryCodeMap.put("CF", "236");
        countryCodeMap.put("TD", "235");
        countryCodeMap.put("CL", "56");
        countryCodeMap.put("CN", "86");
        countryCodeMap.put("CO", "57");
        countryCodeMap.put("KM", "269");
        countryCodeMap.put("CD", "243");
        countryCodeMap.put("CG", "242");
        countryCodeMap.put("CR", "506");
        countryCodeMap.put("CI", "225");
        countryCodeMap.put("HR", "385");
        countryCodeMap.put("CU", "53");
        countryCodeMap.put("CY", "357");
        countryCodeMap.put("CZ", "420");
        countryCodeMap.put("DK", "45");
        countryCodeMap.put("DJ", "253");
        countryCodeMap.put("DM", "1");
        countryCodeMap.put("DO", "1");
        countryCodeMap.put("EC", "593");
        countryCodeMap.put("EG", "20");
        countryCodeMap.put("SV", "503");
        countryCodeMap.put("GQ", "240");
        countryCodeMap.put("ER", "291");
        countryCodeMap.put("EE", "372");
        countryCodeMap.put("ET", "251");
        countryCodeMap.put("FJ", "679");
        countryCodeMap.put("FI", "358");
        countryCodeMap.put("FR", "33");
        countryCodeMap.put("GA", "241");
        countryCodeMap.put("GM", "220");
        countryCodeMap.put("DE", "49");
        countryCodeMap.put("GH", "233");
        countryCodeMap.put("GR", "30");
        countryCodeMap.put("GD", "1");
        countryCodeMap.put("GT", "502");
        countryCodeMap.put("GN", "224");
        countryCodeMap.put("GW", "245");
        countryCodeMap.put("GY", "592");
        countryCodeMap.put("HT", "509");
        countryCodeMap.put("HN", "504");
        countryCodeMap.put("HU", "36");
        countryCodeMap.put("IS", "354");
        countryCodeMap.put("IN", "91");
        countryCodeMap.put("ID", "62");
        countryCodeMap.put("IR", "98");
        countryCodeMap.put("IQ", "964");
        countryCodeMap.put("IE", "353");
        countryCodeMap.put("IL", "972");
        countryCodeMap.put("IT", "39");
        countryCodeMap.put("JM", "1");
        countryCodeMap.put("JP", "81");
        countryCodeMap.put("JO", "962");
        countryCodeMap.put("KZ", "7");
        countryCodeMap.put("KE", "254");
        countryCodeMap.put("KI", "686");
        countryCodeMap.put("KP", "850");
        countryCodeMap.put("KR", "82");
        countryCodeMap.put("KW", "965");
        countryCodeMap.put("KG", "996");
        countryCodeMap.put("LA", "856");
        countryCodeMap.put("LV", "371");
        countryCodeMap.put("LB", "961");
        countryCodeMap.put("LS", "266");
        countryCodeMap.put("LR", "231");
        countryCodeMap.put("LY", "218");
        countryCodeMap.put("LI", "423");
        countryCodeMap.put("LT", "370");
        countryCodeMap.put("LU", "352");
        countryCodeMap.put("MK", "389");
        countryCodeMap.put("MG", "261");
        countryCodeMap.put("MW", "265");
        countryCodeMap.put("MY", "60");
        countryCodeMap.put("MV", "960");
        countryCodeMap.put("ML", "223");
        countryCodeMap.put("MT", "356");
        countryCodeMap.put("MH", "692");
        countryCodeMap.put("MR", "222");
        countryCodeMap.put("MU", "230");
        countryCodeMap.put("MX", "52");
        countryCodeMap.put("FM", "691");
        countryCodeMap.put("MD", "373");
        countryCodeMap.put("MC", "377");
        countryCodeMap.put("MN", "976");
        countryCodeMap.put("ME", "382");
        countryCodeMap.put("MA", "212");
        countryCodeMap.put("MZ", "258");
        countryCodeMap.put("MM", "95");
        countryCodeMap.put("NA", "264");
        countryCodeMap.put("NR", "674");
        countryCodeMap.put("NP", "977");
        countryCodeMap.put("NL", "31");
        countryCodeMap.put("NZ", "64");
        countryCodeMap.put("NI", "505");
        countryCodeMap.put("NE", "227");
        countryCodeMap.put("NG", "234");
        countryCodeMap.put("NO", "47");
        countryCodeMap.put("OM", "968");
        countryCodeMap.put("PK", "92");
        countryCodeMap.put("PW", "680");
        countryCodeMap.put("PA", "507");
        countryCodeMap.put("PG", "675");
        countryCodeMap.put("PY", "595");
        countryCodeMap.put("PE", "51");
        countryCodeMap.put("PH", "63");
        countryCodeMap.put("PL", "48");
        countryCodeMap.put("PT", "351");
        countryCodeMap.put("QA", "974");
        countryCodeMap.put("RO", "40");
        countryCodeMap.put("RU", "7");
        countryCodeMap.put("RW", "250");
        countryCodeMap.put("KN", "1");
        countryCodeMap.put("LC", "1");
        countryCodeMap.put("VC", "1");
        countryCodeMap.put("WS", "685");
        countryCodeMap.put("SM", "378");
        countryCodeMap.put("ST", "239");
        countryCodeMap.put("SA", "966");
        countryCodeMap.put("SN", "221");
        countryCodeMap.put("RS", "381");
        countryCodeMap.put("SC", "248");
        countryCodeMap.put("SL", "232");
        countryCodeMap.put("SG", "65");
        countryCodeMap.put("SK", "421");
        countryCodeMap.put("SI", "386");
        countryCodeMap.put("SB", "677");
        countryCodeMap.put("ZA", "27");
        countryCodeMap.put("ES", "34");
        countryCodeMap.put("LK", "94");
        countryCodeMap.put("SD", "249");
        countryCodeMap.put("SR", "597");
        countryCodeMap.put("SZ", "268");
        countryCodeMap.put("SE", "46");
        countryCodeMap.put("CH", "41");
        countryCodeMap.put("SY", "963");
        countryCodeMap.put("TJ", "992");
        countryCodeMap.put("TZ", "255");
        countryCodeMap.put("TH", "66");
        countryCodeMap.put("TL", "670");
        countryCodeMap.put("TG", "228");
        countryCodeMap.put("TO", "676");
        countryCodeMap.put("TT", "1");
        countryCodeMap.put("TN", "216");
        countryCodeMap.put("TR", "90");
        countryCodeMap.put("TM", "993");
        countryCodeMap.put("TV", "688");
        countryCodeMap.put("UG", "256");
        countryCodeMap.put("UA", "380");
        countryCodeMap.put("AE", "971");
        countryCodeMap.put("GB", "44");
        countryCodeMap.put("US", "1");
        countryCodeMap.put("UY", "598");
        countryCodeMap.put("UZ", "998");
        countryCodeMap.put("VU", "678");
        countryCodeMap.put("VA", "379");
        countryCodeMap.put("VE", "58");
        countryCodeMap.put("VN", "84");
        countryCodeMap.put("YE", "967");
        countryCodeMap.put("ZM", "260");
        countryCodeMap.put("ZW", "263");
        countryCodeMap.put("TW", "886");
        countryCodeMap.put("SO", "252");
        countryCodeMap.put("GE", "995");
        countryCodeMap.put("CX", "61");
        countryCodeMap.put("CC", "61");
        countryCodeMap.put("NF", "672");
        countryCodeMap.put("NC", "687");
        countryCodeMap.put("PF", "689");
        countryCodeMap.put("YT", "262");
        countryCodeMap.put("GP", "590");
        countryCodeMap.put("PM", "508");
        countryCodeMap.put("WF", "681");
        countryCodeMap.put("CK", "682");
        countryCodeMap.put("NU", "683");
        countryCodeMap.put("TK", "690");
        countryCodeMap.put("GG", "44");
        countryCodeMap.put("IM", "44");
        countryCodeMap.put("JE", "44");
        countryCodeMap.put("AI", "1");
        countryCodeMap.put("BM", "1");
        countryCodeMap.put("IO", "246");
        countryCodeMap.put("", "357");
        countryCodeMap.put("VG", "1");
        countryCodeMap.put("KY", "1");
        countryCodeMap.put("FK", "500");
        countryCodeMap.put("GI", "350");
        countryCodeMap.put("MS", "1");
        countryCodeMap.put("SH", "290");
        countryCodeMap.put("TC", "1");
        countryCodeMap.put("MP", "1");
        countryCodeMap.put("PR", "1");
        countryCodeMap.put("AS", "1");
        countryCodeMap.put("GU", "1");
        countryCodeMap.put("VI", "1");
        countryCodeMap.put("HK", "852");
        countryCodeMap.put("MO", "853");
        countryCodeMap.put("FO", "298");
        countryCodeMap.put("GL", "299");
        countryCodeMap.put("GF", "594");
        countryCodeMap.put("MQ", "596");
        countryCodeMap.put("RE", "262");
        countryCodeMap.put("AX", "358");
        countryCodeMap.put("AW", "297");
        countryCodeMap.put("AN", "599");
        countryCodeMap.put("SJ", "47");
        countryCodeMap.put("AC", "247");
        countryCodeMap.put("TA", "290");
        countryCodeMap.put("CS", "381");
        countryCodeMap.put("PS", "970");
        countryCodeMap.put("EH", "212");

        // Lookup is exact and case-sensitive, so callers uppercase their input first.
        if (countryCodeMap.containsKey(countryCodeStr)) {
            return countryCodeMap.get(countryCodeStr);
        }

        return "";
  }

  /**
   * Tells the user the recipient is neither a mail address nor a number with a calling code,
   * repeating the sample format as the message.
   */
  public final void showInvalidRecipient() {
    if (!isFinishing()) {
      AlertDialog infoDiag = new AlertDialog.Builder(this).create();
      infoDiag.setTitle(getString(R.string.UNGUELTIGER_EMPFAENGER));
      infoDiag.setMessage(previewText);
      infoDiag.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // Scrolls back to the top, where the recipient row is.
          recyclerView.smoothScrollToPosition(0);
        }
      });
      infoDiag.show();
    }
  }

  /**
   * Recursively removes every leading "0", for example "0049176" to "49176"; an all-zero string
   * ends as "" and an empty string is returned as is.
   */
  public final String stripLeadingZeros(String num) {

    if(num.startsWith("0")) {
      return stripLeadingZeros(num.substring(1));
    } else {
      return num;
    }
  }

  /**
   * Tutorial hint after a contact pick, followed by a scroll to the send row.
   */
  public final void showTutorialStep() {
    if (!isFinishing()) {
      AlertDialog infoDiag = new AlertDialog.Builder(this).create();
      infoDiag.setTitle(getString(R.string.SCHRITT_3));
      infoDiag.setMessage(getString(R.string.SCHRITT_3_TEXT2));
      infoDiag.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      infoDiag.show();
    }
    // Runs even when no dialog is shown because the activity is finishing; 13 is the WEITER_
    // entry's index in the row data.
    recyclerView.smoothScrollToPosition(13);
  }

  /**
   * Usage notes and a tip in one dialog. It has no isFinishing check of its own; both callers
   * check before calling.
   */
  public final void showInfoDialog() {

    AlertDialog infoDiag = new AlertDialog.Builder(this).create();
    infoDiag.setTitle(getString(R.string.HINWEISE_));
    infoDiag.setMessage(getString(R.string.NACHRICHT_ERKLAERUNG) + "\n\n" + getString(R.string.NACHRICHT_TIPP));
    infoDiag.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    infoDiag.show();
  }

  /**
   * Asks how to complete a number without a calling code: add the detected code, type another one,
   * or cancel and keep the number as entered.
   */
  public final void showMissingCountryCodeDialog() {
    if (!isFinishing()) {

      AlertDialog infoDiag = new AlertDialog.Builder(this).create();
      // The detected code is filled into the message text, so the user sees which code the first
      // button will add.
      infoDiag.setTitle(getString(R.string.VORWAHL_FEHLT));
      infoDiag.setMessage(getString(R.string.VORWAHL_FEHLT_TEXT, countryCode));
      infoDiag.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.HINZUFUEGEN_), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // Drops one trunk zero before adding the code, so with code "49" the number
          // "01761234567" becomes "+491761234567".
          if(recipientNumber.startsWith("0")) {
            recipientNumber = recipientNumber.substring(1);
          }

          // Writes the rebuilt number back to both recipientNumber and extras, replacing the raw
          // number stored when the pick was handled.
          recipientNumber =  PrefHelper.newBuilder("+").append(countryCode).append(recipientNumber).toString();
          extras.put("recipientStr", recipientNumber);
          adapter.notifyItemChanged(1);
        }
      });

      // Opens a second dialog where the user types the calling code to use instead.
      infoDiag.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ANDERE_VORWAHL), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          if (!isFinishing()) {

            AlertDialog inputPrefix = new AlertDialog.Builder(TwiqInvite.this).create();
            inputPrefix.setTitle(getString(R.string.WAEHLE_DIE_VORWAHL));
            // The field starts with "+" so the user only adds digits; the phone input type brings
            // up a number keyboard.
            final EditText input = new EditText(context);
            input.setText("+");
            // Converts 20 dp to pixels with rounding, for example 53 px at density 2.625, used as
            // left and right padding around the field.
            int margin = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
            input.setInputType(InputType.TYPE_CLASS_PHONE);

            // set maximum character limit entered to 9
            int maxLength = 9;
            // With the leading "+" counted, the limit leaves up to eight more characters.
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});

            inputPrefix.setView(input, margin, 0, margin, 0);
            inputPrefix.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.HINZUFUEGEN_), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The typed prefix is used as entered; nothing adds "+" if the user deleted it,
                // and such a number would later fail the "+" or "00" check in InviteHost.
                String enteredPrefix = input.getText().toString().trim().toLowerCase();
                if(recipientNumber.startsWith("0")) {
                  recipientNumber = recipientNumber.substring(1);
                }

                // As with the detected code, one leading zero is dropped first: "+43" with
                // "06631234567" gives "+436631234567".
                recipientNumber =  PrefHelper.newBuilder(enteredPrefix).append(recipientNumber).toString();
                extras.put("recipientStr", recipientNumber);
                adapter.notifyItemChanged(1);
              }
            });

            inputPrefix.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });

            inputPrefix.show();

          }
        }
      });

      // Cancel leaves the number as picked, without a calling code.
      infoDiag.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });

      infoDiag.show();
    }
  }

  /**
   * Leaves the screen with a slide animation. A second back press within 1000 ms of the last
   * accepted tap is ignored, so a double tap cannot finish twice. For example, taps at 5000 ms and
   * 5600 ms close the screen once.
   */
  @Override
  public void onBackPressed() {
    if (SystemClock.elapsedRealtime() - lastBackTime < 1000) {
      return;
    } else {
      lastBackTime = SystemClock.elapsedRealtime();
    }

    finish();
    overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
  }



  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_info, menu);
    return true;
  }

  /**
   * The home button uses the same 1000 ms guard and timestamp as onBackPressed, so back and home
   * taps in quick succession also count as one.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: // back button
        if (SystemClock.elapsedRealtime() - lastBackTime < 1000) {
          return true;
        } else {
          lastBackTime = SystemClock.elapsedRealtime();
        }

        finish();
        overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
        return true;
      // The info button shares lastBackTime with the back actions, so opening info right after a
      // back tap, or twice in quick succession, is ignored.
      case R.id.action_info:
        if (SystemClock.elapsedRealtime() - lastBackTime < 1000) {
          return true;
        } else {
          lastBackTime = SystemClock.elapsedRealtime();
        }
        if (!isFinishing()) {
          showInfoDialog();
          return true;
        }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /** The adapter's callback (contact buttons, keyboard "done"): the invite screen as owner, activity and invite. */
  public static class InviteEmailListener implements InviteAdapter.Callback {
    /**
     * All three fields refer to the same activity.
     */
    public final TwiqInvite owner, activity, invite;

    public InviteEmailListener(TwiqInvite invite) {
      this.owner = invite;
      this.activity = invite;
      this.invite = invite;
    }
  }

  /**
   * The WEITER_ button (row 13): a mail address or a phone number with its calling code ("+" or
   * "00") is confirmed and then sent (mail: InviteDialogClickListener, SMS with the quota:
   * InviteClickListener); anything else shows showInvalidRecipient.
   */
  public static class InviteHost implements InviteAdapter.Host {
    /**
     * Activity whose extras hold the recipient being checked and sent.
     */
    public final TwiqInvite invite;

    public InviteHost(TwiqInvite invite) {
      this.invite = invite;
    }

    /**
     * Sorts the trimmed recipient into mail, phone or invalid, picks the matching send listener,
     * then asks for confirmation; nothing is sent until the confirm dialog's send button is
     * pressed.
     */
    public void onButtonClick(InviteAdapter.ButtonHolder holder) {
      // Trimmed so leading or trailing spaces do not make a typed address fail the patterns.
      String recipient = invite.extras.get("recipientStr").trim();
      DialogInterface.OnClickListener send;
      if (recipient.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
        send = new InviteDialogClickListener(invite, recipient);
      } else if (recipient.replace(" ", "").replace("-", "").matches("(\\+|00)[0-9]{6,15}")) {
        // Spaces, dashes and "+" are removed, then all leading zeros. Both "+41 79 123 45 67" and
        // "0041791234567" become "41791234567", the form InviteClickListener receives.
        recipient = invite.stripLeadingZeros(recipient.replace(" ", "").replace("-", "").replace("+", ""));
        send = new InviteClickListener(invite, recipient);
      } else {
        invite.showInvalidRecipient();
        return;
      }
      // Checked after validation, so the invalid-recipient path above still calls
      // showInvalidRecipient, which does its own check.
      if (invite.isFinishing()) return;
      AlertDialog confirm = new AlertDialog.Builder(invite).create();
      confirm.setTitle(invite.getString(R.string.INVITE_TITLE));
      // The confirm dialog shows the recipient as typed, not the normalized form that is sent.
      confirm.setMessage(invite.extras.get("recipientStr").trim());
      // The send listener chosen above runs only on this button; InviteCancelListener handles the
      // cancel button.
      confirm.setButton(DialogInterface.BUTTON_POSITIVE, invite.getString(R.string.VERSENDEN_), send);
      confirm.setButton(DialogInterface.BUTTON_NEGATIVE, invite.getString(R.string.ABBRECHEN_), new InviteCancelListener(invite));
      confirm.show();
    }
  }
}
