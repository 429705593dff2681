package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;

import d.e.e.j0.c_2;

/**
 * Ignores the result; the handler argument is not kept.
 */
public class NoOpSuccessListener implements OnSuccessListener<c_2.a> {

public NoOpSuccessListener(final MessageHandler handler) {
}

@Override
public void onSuccess(c_2.a aVar) {
}

}
