/*
 * Toggles the surroundings visibility switch of SettingsSwitch, destroys the activity and opens a
 * new one to check that the switch is rebuilt from the stored value. The helper lays out the list
 * and takes the switch at adapter position 4, a position that depends on the row order given in
 * its comment. sichtbarUmgebung goes from "0", shown checked, to "2", shown unchecked.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** SettingsSwitch: a visibility switch keeps its value after reopening. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchTest {

    private static SwitchCompat surroundingsSwitch(SettingsSwitch screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // request filter off: header 0, filter switch 1, footer 2, header 3, surroundings switch 4
        return list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.switch1);
    }

    @Test
    public void privacySwitchKeepsItsValueAfterReopening() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // The screen needs a googleID; the switch change is saved under this user.
        prefs.edit().putString("googleID", "switchUser").commit();

        ActivityController<SettingsSwitch> first = Robolectric.buildActivity(SettingsSwitch.class).setup();
        SwitchCompat visible = surroundingsSwitch(first.get());
        assertTrue(visible.isChecked());
        // The default "0" means the key may simply be absent before the first toggle.
        assertEquals("0", prefs.getString("sichtbarUmgebung", "0"));

        visible.performClick();
        // Idling lets the change posted by the click reach preferences.
        ShadowLooper.idleMainLooper();
        assertEquals("2", prefs.getString("sichtbarUmgebung", "0"));
        // Destroying the first instance makes the second one build its switch from preferences
        // alone.
        first.pause().stop().destroy();

        SettingsSwitch again = Robolectric.buildActivity(SettingsSwitch.class).setup().get();
        assertFalse(surroundingsSwitch(again).isChecked());
        assertEquals("2", prefs.getString("sichtbarUmgebung", "0"));
    }
}
