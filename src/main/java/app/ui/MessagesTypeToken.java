/*
 * Gson type token for a list of string-to-string maps, used to decode stored message arrays.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

public class MessagesTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, String>>> {
    public MessagesTypeToken(ChatListAdapter.ChatViewHolder chatViewHolder) {
    }
}
