/*
 * Turns every swipe direction reported by SwipeTouchListener into the same call,
 * Settings.hideBigView on the Settings it was built with, so the direction makes no difference.
 */
package app.ui;

import android.content.Context;

import com.ixvebex.app.Settings;

/**
 * calls the hide big view command
 */
public class SettingsTask extends SwipeTouchListener {
    public final Settings settings;

    /**
     * The context is passed only to the SwipeTouchListener superclass.
     */
    public SettingsTask(Settings settings, Context context) {
        super(context);
        this.settings = settings;
    }

    @Override
    public void onSwipeLeft() {
        Settings.hideBigView(settings);
    }

    @Override
    public void onSwipeRight() {
        Settings.hideBigView(settings);
    }

    @Override
    public void onSwipeUp() {
        Settings.hideBigView(settings);
    }

    @Override
    public void onSwipeDown() {
        Settings.hideBigView(settings);
    }
}
