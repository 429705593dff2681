/*
 * Dialog button handler that checks a typed search code before SearchPeople publishes it. The
 * input is trimmed, lowercased and stripped of spaces, and listed French accents and ß are
 * replaced by plain letters. Umlauts are replaced for the character check only. A code with any
 * remaining non-alphanumeric character, or a length outside 4 to 10, gets an error dialog;
 * otherwise it goes to publishCode with 0.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;
import com.ixvebex.app.SearchPeople.SearchPeopleClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCodeDialogListener implements DialogInterface.OnClickListener {
                public final SearchPeopleClickListener owner;
                public final EditText input;
                public SearchCodeDialogListener(SearchPeopleClickListener owner, EditText input) {
                    this.owner = owner;
                    this.input = input;
                }
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String value = input.getText().toString().trim().toLowerCase();
                    Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
                    // Spaces inside the code are removed as well, so "ab 12" becomes "ab12".
                    value = value.replace(" ", "");
                    value = value.replace("à", "a");
                    value = value.replace("ç", "c");
                    value = value.replace("é", "e");
                    // ß turns into two letters, which count toward the length limit: "straße" is
                    // checked as "strasse", seven characters.
                    value = value.replace("è", "e");value = value.replace("â", "a");value = value.replace("ê", "e");value = value.replace("î", "i");value = value.replace("ô", "o");value = value.replace("û", "u");value = value.replace("ß", "ss");
                    // Umlauts are replaced only in the string the pattern sees. value keeps them,
                    // so "müller" passes the check and is still published with ü.
                    Matcher matcher = pattern.matcher(value.replace("ä", "a").replace("ö", "o").replace("ü", "u"));
                    boolean hasSpecial = matcher.find(); // pruefe Sonderzeichen

                    // The character check comes first, so a code that is both too short and
                    // contains a bad character reports the character error.
                    if (hasSpecial) {
                        AlertDialog alert = new AlertDialog.Builder(owner.searchPeople.context).create();
                        alert.setTitle(owner.searchPeople.getString(R.string.UNGUELTIGER_CODE));
                        alert.setMessage(owner.searchPeople.getString(R.string.UNGUELTIGER_CODE_TEXT));
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    } else if (value.length() < 4 || value.length() > 10) {
                        AlertDialog alert = new AlertDialog.Builder(owner.searchPeople.context).create();
                        alert.setTitle(owner.searchPeople.getString(R.string.UNGUELTIGER_CODE));
                        alert.setMessage(owner.searchPeople.getString(R.string.UNGUELTIGE_LAENGE_TEXT));
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        SearchPeople outer = owner.searchPeople;
                        outer.publishCode(value, 0);
                    }
                }
            }
