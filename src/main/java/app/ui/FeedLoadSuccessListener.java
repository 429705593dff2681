package app.ui;

import com.ixvebex.app.Feed;

public class FeedLoadSuccessListener implements d.e.b.c.o.g_2 {

    public final int position;
    public final Entry item;
    public final Feed.ItemUpdater feedListener;

    public FeedLoadSuccessListener(Feed.ItemUpdater feedListener, Entry item, int position) {
        this.feedListener = feedListener;
        this.item = item;
        this.position = position;
    }

    @Override
    public void a(Object o) {
        d.e.e.z.h_2 saveSnapshot = (d.e.e.z.h_2) o;
        if (saveSnapshot.b() && feedListener.owner.e() != null) {
            String oldImage = item.name;
            feedListener.owner.feedManager.update(feedListener.owner.feedManager.fromSnapshot(saveSnapshot, 0), feedListener.owner.e(), feedListener.owner.s(), item);
            if (!oldImage.equals(String.valueOf(saveSnapshot.c("n")))) {
                feedListener.owner.feedManager.reload(item, null, feedListener.owner.feedOptions);
                feedListener.owner.adapter.f(position);
            }
            Feed.onItemLoaded(feedListener.owner, item);
        }
    }
}
