package app.ui;

import com.ixvebex.app.EarnCoins.InstaSaveHolder;

/**
 * Success callback that ignores the result; nothing follows a successful write.
 */
public class VoidSuccessListener implements d.e.b.c.o.g_2 {
    public VoidSuccessListener(InstaSaveHolder instaSaveHolder) {
    }

    @Override
    public void a(Object o) {
        final Void writeResult = (Void)o;
    }
}
