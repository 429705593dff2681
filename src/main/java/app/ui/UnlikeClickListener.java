/*
 * Dialog button handler that removes the current entry's user from the liked-me map stored as JSON
 * in preferences. It then marks that user as viewed, logs an analytics event and takes the entry
 * out of the visible like list.
 */
package app.ui;

import android.content.DialogInterface;

import app.util.PrefHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.LikeVC;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UnlikeClickListener implements DialogInterface.OnClickListener {
    public final LikeVC likeScreen;

    public UnlikeClickListener(LikeVC likeScreen) {
        this.likeScreen = likeScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The map is reloaded from prefs rather than taken from memory; a missing key gives a null
        // string, which Gson turns into a null map, replaced below by an empty one.
        String likesString = likeScreen.prefs.getString("likedMeDic", null);
        Type likesType = new LikedMapTypeToken(likeScreen).getType();

        likeScreen.likedMeMap  = likeScreen.gson.fromJson(likesString, likesType);
        if (likeScreen.likedMeMap == null) {
            likeScreen.likedMeMap = new HashMap<String, HashMap<String,Object>>();
        }
        // Removing a userId that is not in the map leaves it unchanged, and the map is still
        // written back.
        likeScreen.likedMeMap.remove(likeScreen.currentEntry.userId);
        String likeMapStringNew = likeScreen.gson.toJson(likeScreen.likedMeMap);
        PrefHelper.putString(likeScreen.prefs,"likedMeDic", likeMapStringNew);
        likeScreen.markAsViewed(likeScreen.currentEntry.userId);

        PrefHelper.logEvent(FirebaseAnalytics.getInstance(likeScreen.context), "vipDeleteLike");
        // The index is read before the removal so notifyItemRemoved can name the row that
        // disappeared.
        final int index = likeScreen.likeList.indexOf(likeScreen.currentEntry);
        likeScreen.likeList.remove(likeScreen.currentEntry);
        likeScreen.adapter.notifyItemRemoved(index);
    }
}
