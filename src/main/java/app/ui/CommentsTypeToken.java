/*
 * Gives Gson the full nested map type that erasure would otherwise drop; the constructor argument
 * is unused.
 */
package app.ui;

import com.ixvebex.app.Comments;

import java.util.HashMap;

public class CommentsTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, HashMap<String, String>>> {
    public CommentsTypeToken(Comments.FeedCallback bVar) {
    }
}
