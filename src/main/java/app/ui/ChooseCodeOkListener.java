/*
 * Checks a code typed into a dialog and either shows an error dialog or saves it. The text is
 * trimmed, lower-cased, stripped of spaces and some accented letters are folded; a character
 * outside a-z and 0-9 gives the invalid-code dialog, a length outside 4 to 10 gives the length
 * dialog, and otherwise the normalized code goes to saveCode with 0.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ixvebex.app.ChooseCode;
import com.ixvebex.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseCodeOkListener implements DialogInterface.OnClickListener {

    public final ChooseCode.CodeClickListener codeHolder;
    public final EditText codeText;

    public ChooseCodeOkListener(ChooseCode.CodeClickListener holder, EditText text) {
        codeHolder = holder;
        codeText = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {


        // The input dialog closes before the check, so an error appears as a separate dialog.
        dialog.dismiss();
        ChooseCode owner = codeHolder.owner;
        // Matches any one character that is not an ASCII letter or digit, so find() succeeds on
        // the first such character.
        Pattern allowedCharsPattern = Pattern.compile("[^a-zA-Z0-9]");
        String str = codeText.getText().toString().trim().toLowerCase();
        String normalizedValue = str.replace(" ", "").replace("à","a").replace("ç", "c").replace("é", "e").replace("è","e").replace("â","a").replace("ê","e").replace("î", "i").replace("ô","o").replace("û","u").replace("ß", "ss");

        // The ä, ö and ü folding applies only to the checked copy, so "müller" passes the check
        // and is saved with its ü.
        Matcher m = allowedCharsPattern.matcher(normalizedValue.replace("ä","a").replace("ö", "o").replace("ü","u"));
        if (m.find()) {
            androidx.appcompat.app.AlertDialog builder1 = new androidx.appcompat.app.AlertDialog.Builder(owner).create();
            builder1.setTitle(owner.getString(R.string.UNGUELTIGER_CODE));
            builder1.setMessage(owner.getString(R.string.UNGUELTIGER_CODE_TEXT));
            builder1.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    (dialog1, id1) -> dialog1.dismiss());
            builder1.show();
        }
        else if (normalizedValue.length() < 4 || normalizedValue.length() > 10) {
            androidx.appcompat.app.AlertDialog builder2 = new androidx.appcompat.app.AlertDialog.Builder(owner).create();
            builder2.setTitle(owner.getString(R.string.UNGUELTIGER_CODE));
            builder2.setMessage(owner.getString(R.string.UNGUELTIGE_LAENGE_TEXT));
            builder2.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    (dialog12, id12) -> dialog12.dismiss());
            builder2.show();
        }
        else {
            ChooseCode code = owner;
            code.saveCode(normalizedValue, 0);
        }
    }
}
