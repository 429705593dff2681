package app.ui;

import java.util.HashMap;

/**
 * Subclassing keeps HashMap<String, String> in the generic superclass, where reflection can read
 * it. The constructor argument is not stored.
 */
public class StringMapTypeToken extends d.e.g.b0.a<HashMap<String, String>> {

    public StringMapTypeToken(ChatAdapter.ChatViewHolder chatViewHolder) {
    }
}
