/*
 * Filters edits to a profile name field and publishes the result. afterTextChanged removes the
 * previous name from the new text and keeps the remainder only when its length fits a limit. It
 * writes the outcome back into the field, stores the final field text under "name" in the owner's
 * values map and reports setting 1 through the owner's callback. The owner's userName holds the
 * last accepted text between calls.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.ixvebex.app.Settings;

public class AliasEditWatcher implements TextWatcher {
    /**
     * Through its owner this holder reaches userName, the values map and the callback that the
     * adapter also uses.
     */
    public final ProfileSettingsAdapter.EditTextViewHolder holder;

    /**
     * The adapter argument is not kept; all state is reached through the holder's owner.
     */
    public AliasEditWatcher(ProfileSettingsAdapter.EditTextViewHolder editTextViewHolder, ProfileSettingsAdapter settings) {
        this.holder = editTextViewHolder;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String obj;
        // While "visibleBigView" is "2", edits are neither filtered nor stored.
        if (this.holder.owner.values.get("visibleBigView").equals("2")) {
            return;
        }
        if (editable.length() > 1) {
            // Writing into the Editable below calls afterTextChanged again; the text then equals
            // userName, so this check ends that second pass.
            if (!editable.toString().equals(this.holder.owner.userName)) {
                ProfileSettingsAdapter profilSettings = this.holder.owner;
                String previous = profilSettings.userName;
                // Every occurrence of the previous name is removed from the new text.
                profilSettings.userName = editable.toString().replace(previous, "");
                boolean z = false;
                for (int i = 0; i < this.holder.owner.userName.length(); i++) {
                    z = !Character.isLetterOrDigit(this.holder.owner.userName.charAt(i));
                    if (z) {
                        break;
                    }
                }
                obj = editable.toString();
                // A multi-character insertion is kept only up to 16 characters and only if it contains a symbol
                int i2 = 1;
                if (!TextUtils.isEmpty(obj) && z) {
                    i2 = 16;
                }
                // An empty remainder, or one longer than the limit, brings back the previous name.
                if (this.holder.owner.userName.length() == 0 || this.holder.owner.userName.length() > i2) {
                    this.holder.owner.userName = previous;
                }
                ProfileSettingsAdapter.EditTextViewHolder editTextViewHolder = this.holder;
                editable.replace(0, editable.length(), editTextViewHolder.owner.userName);
                if (this.holder.owner.userName.length() > 0) {
                    editTextViewHolder = this.holder;
                    editTextViewHolder.editText.setSelection(editTextViewHolder.owner.userName.length());
                }
            }
        }
        // Short texts of zero or one character skip the filter above but are still stored and
        // reported here.
        this.holder.owner.userName = editable.toString();
        ProfileSettingsAdapter profilSettings2 = this.holder.owner;
        profilSettings2.values.put("name", profilSettings2.userName);
        ((Settings.SettingsListener) this.holder.owner.callback).onSettingChanged(1);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
