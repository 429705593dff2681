/*
 * Gson type token for ArrayList<String>; the constructor ignores its argument.
 */
package app.ui;

import com.ixvebex.app.LikeVC;

import java.util.ArrayList;

public class LikeListTypeToken2 extends com.google.gson.reflect.TypeToken<ArrayList<String>> {

    public LikeListTypeToken2(LikeVC likeHolder) {
    }
}
