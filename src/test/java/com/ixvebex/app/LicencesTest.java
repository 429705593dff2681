/*
 * Taps the third row of the Licences list and follows the recorded intent into LicencesView,
 * checking that the row's title travels as whichTitle, becomes the action bar title there, and
 * picks the licence text shown in textView.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LicencesTest {

    @Test
    public void rowTapOpensThatTitlesText() {
        // The clock moves two seconds before the screen is built, the same pause the other screens
        // here get before a tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Licences licences = Robolectric.buildActivity(Licences.class).setup().get();
        RecyclerView list = licences.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // Without measure and layout no rows would be bound; position 2 is the third row.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The launch is only recorded, so LicencesView is built by hand from the same intent.
        Intent next = Shadows.shadowOf(licences).getNextStartedActivity();
        assertEquals(LicencesView.class.getName(), next.getComponent().getClassName());
        assertEquals("Icons8", next.getStringExtra("whichTitle"));

        LicencesView view = Robolectric.buildActivity(LicencesView.class, next).setup().get();
        assertEquals("Icons8", view.getSupportActionBar().getTitle());
        // Only the opening words are compared, so the rest of the licence text may change freely.
        assertTrue(((TextView) view.findViewById(R.id.textView)).getText().toString().startsWith("Icons made by Icons8"));
    }
}
