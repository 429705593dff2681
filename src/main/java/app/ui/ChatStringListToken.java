/*
 * Gson TypeToken that captures ArrayList<String> so a JSON array can be read back as a string
 * list.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.Chat;

import java.util.ArrayList;

public class ChatStringListToken extends TypeToken<ArrayList<String>> {
   public ChatStringListToken(Chat chat) {}
}
