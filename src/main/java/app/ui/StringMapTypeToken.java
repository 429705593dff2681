/*
 * Gson type token for HashMap<String, String>; the constructor ignores its chat view holder
 * argument.
 */
package app.ui;

import java.util.HashMap;

public class StringMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, String>> {

    public StringMapTypeToken(ChatListAdapter.ChatViewHolder chatViewHolder) {
    }
}
