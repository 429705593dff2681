/*
 * Gson TypeToken capturing HashMap<String, String> for reading JSON objects into string maps.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class StringMapToken extends TypeToken<HashMap<String, String>> {
   public StringMapToken(MessageHandler handler) {}
}
