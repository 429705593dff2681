/*
 * Click handler for the second gender segment, mirroring the first one with the value "w". Early
 * returns happen for visibleBigView "2" or a true canChangeGender result. After 48 hours since
 * geschlechtDate, it stores the gender, sets changeGender to "2" and restyles through
 * styleSegmentsSecond. The callback is then told of change 3.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Settings.SettingsListener;

import app.util.PrefHelper;

public class GenderChangeClickListener2 implements View.OnClickListener {
    public final ProfileSettingsAdapter.SegmentViewHolder holder;
    public final MainScreen helper;

    public GenderChangeClickListener2(ProfileSettingsAdapter.SegmentViewHolder holder, ProfileSettingsAdapter adapter, MainScreen helper) {
        this.holder = holder;
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        if(holder.host.values.get("visibleBigView").equals("2")) {
            return;
        }
        if(ProfileSettingsAdapter.canChangeGender(holder.host)) {
            return;
        }
        // the gender may only change once within 48 hours
        if(holder.host.prefs.getLong("geschlechtDate", 0)+48*60*60*1000 <= helper.getNewestTimestamp(holder.host.context).getTime()) {
            // Same 172,800,000 ms window as the first segment; a missing geschlechtDate reads as
            // 0, which lets the first change through.
            holder.host.values.put("gender", "w");
            PrefHelper.putString(holder.host.prefs, "changeGender", "2");
            helper.styleSegmentsSecond(holder.host.context, holder.maleButton, holder.femaleButton, holder.otherButton);
        }
        ((SettingsListener)holder.host.callback).onSettingChanged(3);
    }
}
