/*
 * Long-press listener that ChooseCode installs on its code list adapter; it only keeps a reference
 * to that screen.
 */
package com.ixvebex.app;

import app.ui.CodeListAdapter2;

public class ClickListener implements CodeListAdapter2.LongClickListener {
    public final ChooseCode chooseCode;

    public ClickListener(ChooseCode chooseCode) {
        super();
        this.chooseCode = chooseCode;
    }
}
