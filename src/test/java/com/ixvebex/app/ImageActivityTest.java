/*
 * Writes a 4×3 PNG into the cache directory, opens ImageActivity on its file URI with a userName
 * extra, and checks that the action bar title is that name, that showImageView holds a drawable 4
 * pixels wide, and that choosing the sendImg menu item finishes the activity with RESULT_OK.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode lets Robolectric really decode the PNG; in its legacy mode a decoded bitmap
 * does not take its size from the file, and the width check below could not pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    @Test
    public void showsTheIntentImageAndSendReturnsOk() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the bytes.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // try-with-resources closes the stream, so all bytes are on disk before the activity opens
        // the URI.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .setData(Uri.fromFile(file)).putExtra("userName", "Anna");
        ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class, intent).setup();
        ImageActivity activity = controller.get();

        assertEquals("Anna", activity.getSupportActionBar().getTitle());
        ImageView image = activity.findViewById(R.id.showImageView);
        assertNotNull(image.getDrawable());
        // A width of 4 shows the image came from the file and not from some default picture.
        assertEquals(4, image.getDrawable().getIntrinsicWidth());

        // The menu item is passed straight to onOptionsItemSelected; true means the activity
        // handled it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.sendImg)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
