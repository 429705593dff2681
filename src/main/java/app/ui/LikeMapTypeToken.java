package app.ui;

import com.ixvebex.app.LikeVC;

import d.e.g.b0.TypeToken;

import java.util.HashMap;

/**
 * Type token for a map of string to object maps; the LikeVC argument is unused.
 */
public class LikeMapTypeToken extends TypeToken <HashMap <String, HashMap <String, Object>>> {
    public LikeMapTypeToken(LikeVC vc) {
    }
}
