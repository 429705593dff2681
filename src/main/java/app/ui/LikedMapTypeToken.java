/*
 * Gson type token for a map from String keys to inner String-to-Object maps; UnlikeClickListener
 * uses it to read the likedMeDic preference.
 */
package app.ui;

import com.ixvebex.app.LikeVC;

import java.util.HashMap;

public class LikedMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, HashMap<String, Object>>> {
    public LikedMapTypeToken(LikeVC likeScreen) {
    }
}
