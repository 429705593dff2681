/*
 * Captures HashMap<String, String> as a Gson type token for parsing JSON maps.
 */
package app.ui;

import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

public class StringMapTypeToken2 extends TypeToken<HashMap<String, String>> {

public StringMapTypeToken2(final FeedAdapter2.FeedViewHolder holder) {
}

}
