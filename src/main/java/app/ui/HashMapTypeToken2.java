/*
 * Gson type token for HashMap<String, HashMap<String, String>>; the handler argument is not
 * stored.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class HashMapTypeToken2 extends TypeToken <HashMap <String, HashMap<String, String>>>{
    public HashMapTypeToken2(MessageHandler messageHandler) {
    }
}
