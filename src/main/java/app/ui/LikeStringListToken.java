/*
 * Gson TypeToken for ArrayList<String>, so Gson can restore a JSON array as a string list.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.LikeVC;

import java.util.ArrayList;

public class LikeStringListToken extends TypeToken<ArrayList<String>> {
   public LikeStringListToken(LikeVC vc) {}
}
