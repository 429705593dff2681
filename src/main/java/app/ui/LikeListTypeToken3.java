/*
 * Gson type token for a list of string-to-string maps, keeping the generic type for
 * deserialization.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.LikeVC;

import java.util.ArrayList;
import java.util.HashMap;

public class LikeListTypeToken3 extends TypeToken<ArrayList<HashMap<String, String>>> {

    public LikeListTypeToken3(LikeVC likeVC) {

    }
}
