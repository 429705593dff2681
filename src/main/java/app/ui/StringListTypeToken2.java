/*
 * Gson type token for ArrayList<String>; the constructor argument is not kept.
 */
package app.ui;

import com.ixvebex.app.LikeVC;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListTypeToken2 extends TypeToken<ArrayList<String>> {

    public StringListTypeToken2(LikeVC likeVC) {
    }
}
