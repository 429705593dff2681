/*
 * Gson TypeToken for ArrayList<String>; the Chat argument is ignored.
 */
package app.ui;

import com.ixvebex.app.Chat;

import java.util.ArrayList;

public class ChatListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {

    public ChatListTypeToken(final Chat target) {

    }
}
