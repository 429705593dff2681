package app.ui;

import com.ixvebex.app.LikeVC;

import java.util.ArrayList;

/**
 * Subclassing keeps ArrayList<String> in the generic superclass, where reflection can read it. The
 * constructor argument is not stored.
 */
public class LikeListTypeToken2 extends d.e.g.b0.a<ArrayList<String>> {

    public LikeListTypeToken2(LikeVC.LikeHolder likeHolder) {
    }
}
