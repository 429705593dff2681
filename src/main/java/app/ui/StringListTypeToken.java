package app.ui;

import java.util.ArrayList;

/**
 * Subclassing keeps ArrayList<String> in the generic superclass, where reflection can read it. The
 * constructor argument is not stored.
 */
public class StringListTypeToken extends d.e.g.b0.a<ArrayList<String>> {

    public StringListTypeToken(MainScreen mainScreen) {
    }
}
