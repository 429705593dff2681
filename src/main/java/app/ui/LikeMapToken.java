package app.ui;

import com.ixvebex.app.LikeVC;

import d.e.g.b0.TypeToken;

import java.util.HashMap;

public class LikeMapToken extends TypeToken<HashMap<String, HashMap<String, Object>>> {
    public LikeMapToken(LikeVC.LikesListener likeListener) {
    }
}
