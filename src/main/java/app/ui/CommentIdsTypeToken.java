/*
 * Subclasses Gson's TypeToken so the generic ArrayList<Long> type survives erasure for Gson.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.Comments;

import java.util.ArrayList;

public class CommentIdsTypeToken extends TypeToken<ArrayList<Long>>{
    public CommentIdsTypeToken(Comments comments){
    }
}
