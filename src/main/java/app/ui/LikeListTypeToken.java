/*
 * Gson TypeToken that captures ArrayList<String> for parsing JSON string lists; it ignores the
 * LikeVC argument.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.LikeVC;

import java.util.ArrayList;

public class LikeListTypeToken extends TypeToken<ArrayList<String>> {

    public LikeListTypeToken(LikeVC owner) {
    }
}
