/*
 * Click handler for the gender segment in profile settings. It ignores clicks while the host's
 * visibleBigView value is "2" or when canChangeGender returns true. Otherwise it compares the
 * stored geschlechtDate with the newest timestamp from MainScreen. Once enough time has passed, it
 * resets gender to "?", records changeGender as "2" and restyles the three buttons. Every click
 * that passes the two early checks notifies the settings callback with code 3, whether or not the
 * reset happened.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Settings.SettingsListener;

public class GenderChangeListener implements View.OnClickListener {
                public final ProfileSettingsAdapter.SegmentViewHolder segmentHandler;
                public final MainScreen repository;

                public GenderChangeListener(ProfileSettingsAdapter.SegmentViewHolder s, ProfileSettingsAdapter outer, MainScreen f) {
                    this.segmentHandler = s;
                    this.repository = f;
                }

                @Override
                public void onClick(View v) {
                    // equals is called on the map value, so the host's values map must contain a
                    // visibleBigView entry.
                    if (segmentHandler.host.values.get("visibleBigView").equals("2")) {
                        return;
                    }
                    if (ProfileSettingsAdapter.canChangeGender(segmentHandler.host)) {
                        return;
                    }
                    // A missing date defaults to 0, so a user with no recorded change passes the
                    // wait check: 0 + 172800000 is below any current epoch time.
                    long lastChange = segmentHandler.host.prefs.getLong("geschlechtDate", 0);
                    // at least 48 hours since the last gender change
                    if (lastChange + 172800000L <= repository.getNewestTimestamp(segmentHandler.host.context)
                            .getTime()) {
                        segmentHandler.host.values.put("gender", "?");
                        segmentHandler.host.prefs.edit().putString("changeGender", "2").apply();
                        repository.styleSegmentsThird(segmentHandler.host.context, segmentHandler.maleButton, segmentHandler.femaleButton, segmentHandler.otherButton);
                    }
                    ((SettingsListener) segmentHandler.host.callback).onSettingChanged(3);
                }
            }
