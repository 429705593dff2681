/*
 * Filters edits to an intro text field and saves them to preferences. afterTextChanged uses
 * insertedText to find what was inserted relative to the owner's typedText, and keeps the new text
 * only when that insertion fits a length limit. Otherwise it restores the old text. It then writes
 * the result back into the field and stores the field text under the owner's prefKey. typedText
 * carries the last accepted value between calls.
 */
package app.ui;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class NameEditWatcher implements TextWatcher {
    public final IntroAdapter.EmailViewHolder holder;

    public NameEditWatcher(IntroAdapter.EmailViewHolder holder, IntroAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text;
        // Texts of zero or one character skip the filter and are saved as they are.
        if (editable.length() > 1) {
            // Replacing the Editable below triggers afterTextChanged again; the text then equals
            // typedText, so the second pass only saves.
            if (!editable.toString().equals(this.holder.owner.typedText)) {
                IntroAdapter adapter = this.holder.owner;
                String previous = adapter.typedText;
                // Only the text added relative to the previous text is kept. "a" to "ab" leaves "b",
                // "a" to "aa" leaves "a", and a pure deletion leaves "".
                adapter.typedText = insertedText(previous, editable.toString());
                boolean hasSymbol = false;
                for (int i = 0; i < this.holder.owner.typedText.length(); i++) {
                    hasSymbol = !Character.isLetterOrDigit(this.holder.owner.typedText.charAt(i));
                    if (hasSymbol) {
                        break;
                    }
                }
                text = editable.toString();
                // A multi-character insertion is kept only up to 16 characters and only if it contains a symbol
                int maxInsert = 1;
                if (!TextUtils.isEmpty(text) && hasSymbol) {
                    maxInsert = 16;
                }
                // A refused insertion puts the previous text back; an accepted one keeps the whole text.
                if (this.holder.owner.typedText.length() > maxInsert) {
                    this.holder.owner.typedText = previous;
                } else {
                    this.holder.owner.typedText = text;
                }
                editable.replace(0, editable.length(), this.holder.owner.typedText);
                if (this.holder.owner.typedText.length() > 0) {
                    this.holder.emailField.setSelection(this.holder.owner.typedText.length());
                }
            }
        }
        // typedText is set to the field content before saving, so the field and the stored value
        // agree; apply writes the preference asynchronously.
        this.holder.owner.typedText = editable.toString();
        SharedPreferences.Editor edit = this.holder.owner.prefs.edit();
        edit.putString(this.holder.owner.prefKey, this.holder.owner.typedText).apply();
    }

    /**
     * Strips the longest common prefix, then the longest common suffix, and returns what lies
     * between them in current. The suffix loop stops at max - start, so prefix and suffix never
     * overlap. For example, "abc" to "abXc" gives start 2 and end 1, and substring(2, 3) is "X".
     */
    private static String insertedText(String previous, String current) {
        int max = Math.min(previous.length(), current.length());
        int start = 0;
        while (start < max && previous.charAt(start) == current.charAt(start)) {
            start++;
        }
        int end = 0;
        while (end < max - start
                && previous.charAt(previous.length() - 1 - end) == current.charAt(current.length() - 1 - end)) {
            end++;
        }
        return current.substring(start, current.length() - end);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
