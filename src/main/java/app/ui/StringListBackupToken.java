/*
 * Gson type token capturing ArrayList<String> for deserializing string lists.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListBackupToken extends TypeToken<ArrayList<String>> {
    public StringListBackupToken(SearchResultListener listener) { }
}
