/*
 * Opens SettingsSeg, lays out its list and taps the segments of row 1. The second segment stores
 * distanceKey "mi" and sets changeDistance to "2"; the first segment stores "km" again.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingsSeg: the distance unit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSegTest {

    @Test
    public void choosingMilesStoresTheUnit() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        SettingsSeg screen = Robolectric.buildActivity(SettingsSeg.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Manual measure and layout bind the view holders the taps need.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.segButton2).performClick();
        // The default "km" means this passes only if "mi" was actually written.
        assertEquals("mi", prefs.getString("distanceKey", "km"));
        assertEquals("2", prefs.getString("changeDistance", "0"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.segButton1).performClick();
        // The default "" means "km" must be stored explicitly, not merely be absent.
        assertEquals("km", prefs.getString("distanceKey", ""));
    }
}
