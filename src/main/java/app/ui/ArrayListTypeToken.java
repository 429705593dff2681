/*
 * Gson type token for an ArrayList of String-to-String HashMaps; the constructor ignores its
 * handler argument.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class ArrayListTypeToken extends TypeToken<ArrayList<HashMap<String, String>>> {
    public ArrayListTypeToken(MessageHandler handler) {}
}
