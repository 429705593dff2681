/*
 * Gson type token for a map from string keys to string-keyed object maps.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class NestedMapTypeToken extends TypeToken<HashMap<String, HashMap<String, Object>>> {

    public NestedMapTypeToken(MessageHandler messageHandler) {

    }
}
