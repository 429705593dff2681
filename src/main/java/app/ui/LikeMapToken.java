/*
 * Gson type token for a map of string keys to nested string-to-object maps; the constructor
 * argument is unused.
 */
package app.ui;

import com.ixvebex.app.LikeVC;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LikeMapToken extends TypeToken<HashMap<String, HashMap<String, Object>>> {
    public LikeMapToken(LikeVC likeListener) {
    }
}
