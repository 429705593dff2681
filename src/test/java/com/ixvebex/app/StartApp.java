package com.ixvebex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: runs the app the way Android starts it (MyApplication,
 * then the launcher BottomActivity, then the screen the launcher opens), prints the visible texts
 * of the screen and saves a PNG of it.
 * mvn -q test -Dtest=StartApp -Duser=new|returning [-Dtab=0..4] [-Dpng=file.png]
 * A screen that nothing in the app opens is started the way the host starts a declared activity, by an
 * explicit intent: -Dscreen=<Activity> [-Dextra.<key>=<value> ...] (String extras).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("user", "new");
        if (user.equals("returning")) {
            // The prefs a finished intro leaves behind.
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
            prefs.edit().putString("introDone", "2").putString("name", "Alex").putString("gender", "w")
                    .putLong("birthday", System.currentTimeMillis() - 25L * 365 * 24 * 3600 * 1000)
                    .putString("languageArr", "[\"de\"]").putString("lookingForArr", "[\"1\"]")
                    .putString("interestArr", "[\"1\"]").putString("characterArr", "[\"1\"]")
                    .putInt("lastSelectedNav", Integer.parseInt(System.getProperty("tab", "0"))).commit();
        }
        // The app process has started (MyApplication's loads are done); Android now starts the launcher.
        ShadowLooper.idleMainLooper();
        Activity screen = Robolectric.buildActivity(BottomActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Follows what the launcher starts (the intro for a new user), as Android would.
        Intent next = shadowOf(screen).getNextStartedActivity();
        String screenName = System.getProperty("screen");
        if (screenName != null) {
            next = new Intent(screen, Class.forName("com.ixvebex.app." + screenName));
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    next.putExtra(key.substring(6), System.getProperty(key));
                }
            }
        }
        while (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.ixvebex.app")) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            next = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + user + " user)");
        printTexts(root);

        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/start-" + (screenName != null ? screenName : user) + ".png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
