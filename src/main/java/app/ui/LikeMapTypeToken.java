/*
 * Gson type token for HashMap<String, HashMap<String, Object>>; the LikeVC argument is not stored.
 */
package app.ui;

import com.ixvebex.app.LikeVC;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LikeMapTypeToken extends TypeToken <HashMap <String, HashMap <String, Object>>> {
    public LikeMapTypeToken(LikeVC vc) {
    }
}
