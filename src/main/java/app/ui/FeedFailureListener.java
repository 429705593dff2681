package app.ui;

import android.util.Log;

import com.ixvebex.app.Feed;

public class FeedFailureListener implements d.e.b.c.o.f_2 {

    public FeedFailureListener(Feed.ItemUpdater feedListener) {

    }

    @Override
    public void b(Exception e) {
        Log.i("hallo", "on failure");
    }
}
