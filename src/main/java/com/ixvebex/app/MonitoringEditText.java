/*
 * Text field that cannot be pasted into. Suggestions are off, long-press is disabled, selection
 * menus go through a SelectionActionCallback, and paste or paste-as-plain-text actions return
 * false without reaching the superclass.
 */
package com.ixvebex.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.SelectionActionCallback;

public class MonitoringEditText
        extends AppCompatEditText {


    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setCustomSelectionActionModeCallback(new SelectionActionCallback(this));
        setLongClickable(false);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            return false;
        }

        return super.onTextContextMenuItem(id);
    }
}
