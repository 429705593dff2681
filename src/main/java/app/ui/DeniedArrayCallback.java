package app.ui;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * On success, merges the returned documents into "deniedArray", skipping any in requested. It then
 * runs a second query and merges its results into "requestedArray", skipping denied and requested
 * entries.
 */
public class DeniedArrayCallback implements d.e.b.c.o.e_2<d.e.e.z.y> {

    public final UserDataListener owner;
    public final Type type;
    public final ArrayList requested;

    public DeniedArrayCallback(final UserDataListener owner, final Type type, final ArrayList requested) {
        this.owner = owner;
        this.type = type;
        this.requested = requested;
    }

    @Override
    public void a(d.e.b.c.o.j_2<d.e.e.z.y> task) {
        if(task.q()) {
            // A missing or null stored list starts from an empty one.
            ArrayList<String> newDeniedArray = (ArrayList<String>) owner.app.gson.b(owner.app.prefs.getString("deniedArray", null), type);
            if(newDeniedArray == null) {
                newDeniedArray = new ArrayList<>();
            }
            // Prefs are rewritten only when the query returned documents. Entries are appended
            // without checking what is already stored, so repeats can pile up.
            if(task.m().f().size() > 0) {
                for (d.e.e.z.h_2 document : task.m()) {
                    if (!requested.contains(document.f())) {
                        newDeniedArray.add(document.f());
                    }
                }
                owner.app.prefs.edit().putString("deniedArray", owner.app.gson.f(newDeniedArray)).apply();
            }
            // newDeniedArray is reassigned above, so an effectively final copy is needed for the
            // inner callback to capture it.
            ArrayList<String> deniedArray = newDeniedArray;
            // The second query runs only after the first succeeds, and it filters against the list
            // just built rather than re-reading prefs.
            FirebaseFirestore.getInstance().a("a").p(owner.app.prefs.getString("googleID", "abc")).a("a").b(500L).a()
                    .c(new d.e.b.c.o.e_2<d.e.e.z.y>() {
                        @Override
                        public void a(d.e.b.c.o.j_2<d.e.e.z.y> task) {
                            if(task.q()) {
                                ArrayList<String> newRequestedArray = (ArrayList<String>) owner.app.gson.b(owner.app.prefs.getString("requestedArray", null), type);
                                if(newRequestedArray == null) {
                                    newRequestedArray = new ArrayList<>();
                                }
                                if(task.m().f().size() > 0) {
                                    for (d.e.e.z.h_2 document : task.m()) {
                                        if (!deniedArray.contains(document.f()) && !requested.contains(document.f())) {
                                            newRequestedArray.add(document.f());
                                        }
                                    }
                                    owner.app.prefs.edit().putString("requestedArray", owner.app.gson.f(newRequestedArray)).apply();
                                }
                            } else {
                                Log.i("hallo", "errorAAA");
                            }
                        }
                    });
        } else {
            Log.i("hallo", "errorDDD");
        }
    }
}
