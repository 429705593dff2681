/*
 * Gson type token for HashMap<String, String>; the constructor argument is not kept.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class StringMapTypeToken3 extends TypeToken<HashMap<String, String>> {

    public StringMapTypeToken3(MessageHandler messageHandler) {
    }
}
