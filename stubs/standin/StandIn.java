// Shared by the stand-ins in stubs/ (no library's class): the running app, and work handed back on the main looper as the
// real services hand back their results.
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StandIn {
    private StandIn() {
    }

    /** The running app, found through ActivityThread (there is no FirebaseApp here). */
    public static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A gms Task that finishes on the main looper: with the result, or failed with the error when there is one. */
    public static <T> Task<T> done(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) source.setResult(result); else source.setException(error);
        });
        return source.getTask();
    }
}
