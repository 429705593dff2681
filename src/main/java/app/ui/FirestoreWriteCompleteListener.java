package app.ui;

import com.ixvebex.app.MyApplication;

import java.util.HashMap;

/**
 * The task outcome is not checked, so data is passed to writer every time this runs.
 */
public class FirestoreWriteCompleteListener implements d.e.b.c.o.e_2<Void> {
    public final d.e.e.t.e_2 writer;
    public final HashMap data;

    public FirestoreWriteCompleteListener(MyApplication myApplication, d.e.e.t.e_2 writer, HashMap data) {
        this.writer = writer;
        this.data = data;
    }


    @Override
    public void a(d.e.b.c.o.j_2<Void> task) {
        writer.c(data);
    }
}
