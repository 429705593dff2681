/*
 * Gson type token for ArrayList<String>; the MainScreen argument is unused.
 */
package app.ui;

import java.util.ArrayList;

public class StringListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {

    public StringListTypeToken(MainScreen mainScreen) {
    }
}
