/*
 * Gson type token that captures HashMap<String, String>, so JSON can be parsed into that generic
 * type.
 */
package app.ui;

import java.util.HashMap;

public class HashMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, String>> {
    public HashMapTypeToken(FeedAdapter.FeedViewHolder feedAdapter) {
    }
}
