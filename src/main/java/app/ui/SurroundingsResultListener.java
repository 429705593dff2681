/*
 * Collects Firestore query results into the activity's shared maps. Each completion merges its
 * documents into resultsDic, pendingResults and, when "cA" is present, gameDic, then bumps
 * queryCount. Once threshold completions have arrived, it persists the maps, refreshes the list
 * and tunes the stored search radius. On a first pass (fetchStep 0) it buckets pending results by
 * age and distance to set "radius" and may call saveSearchState. It can then start a second pass
 * with fetchStep 2, and it restarts the timer that clears fetchMode.
 */
package app.ui;

import android.location.Location;
import android.os.CountDownTimer;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvebex.app.SurroundingsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SurroundingsResultListener implements OnCompleteListener<QuerySnapshot> {
public final SurroundingsActivity activity;
public final Integer threshold;

@Override
public void onComplete(Task<QuerySnapshot> task) {
    if (task.isSuccessful()) {
        for (DocumentSnapshot next : task.getResult()) {
            if (next.get("t") != null) {
                // Documents without "t" are skipped. "newestTimestamp" keeps the largest "t" seen,
                // in milliseconds.
                if (next.getDate("t").getTime() > activity.prefs.getLong("newestTimestamp", 0)) {
                    activity.prefs.edit().putLong("newestTimestamp", next.getDate("t").getTime()).apply();
                }
                if (!next.getId().equals(activity.prefs.getString("googleID", ""))) {
                    HashMap<String, Object> map = activity.utils.mapFromDocument(next, 0);
                    // The same map goes into each collection under the document id, so a repeated
                    // id overwrites the earlier entry. The user's own id never enters any of them.
                    if (next.get("cA") != null) {
                        activity.gameDic.put(next.getId(), map);
                    }
                    activity.resultsDic.put(next.getId(), map);
                    activity.pendingResults.put(next.getId(), map);
                }
            }
        }
    }
    // Failed queries count too, and queryCount is checked with >=, so one failure cannot hold back
    // the finishing step.
    activity.queryCount++;
    if (activity.queryCount >= threshold) {
        activity.fetchState = 0;
        activity.prefs.edit().putString("resultsDic", activity.json.toJson(activity.resultsDic)).apply();
        activity.prefs.edit().putString("gameDic", activity.json.toJson(activity.gameDic)).apply();
        activity.loadCachedProfiles();
        activity.adapter.notifyDataSetChanged();
        // Radius tuning and trimming run only on a first pass. The follow-up pass started below
        // sets fetchStep to 2 and skips them.
        if (activity.fetchStep == 0) {
            ArrayList<ChatItem> items = new ArrayList<>();
            ArrayList<ChatItem> lastDayItems = new ArrayList<>();
            ArrayList<ChatItem> lastHourItems = new ArrayList<>();
            Location location = new Location("loc");
            location.setLatitude(activity.userLatitude);
            location.setLongitude(activity.userLongitude);
            for (Map.Entry<String, HashMap<String, Object>> entry : activity.pendingResults.entrySet()) {
                HashMap<String, Object> value = entry.getValue();
                ChatItem chatItem = new ChatItem();
                chatItem.userId = entry.getKey();
                Double distance;
                if (value.get("l") == null) {
                    // Without "l" the distance is 99999999, which is beyond any distanceTo result
                    // on Earth in meters.
                    distance = 99999999.0d;
                } else {
                    // "l" holds [latitude, longitude]
                    Location userLocation = new Location("userLoc");
                    ArrayList coordinates = (ArrayList) value.get("l");
                    userLocation.setLatitude((Double) coordinates.get(0));
                    userLocation.setLongitude((Double) coordinates.get(1));
                    distance = location.distanceTo(userLocation) * 1.0d;
                }
                chatItem.distance = distance;
                // A profile without "t" gets the epoch date but joins none of the lists, so it
                // affects neither the radius nor trimming.
                if (value.get("t") != null) {
                    Calendar instance = Calendar.getInstance();
                    Long timestamp = Long.parseLong(String.valueOf(value.get("t")));
                    instance.setTimeInMillis(timestamp);
                    chatItem.date = instance.getTime();
                    // Under 3600 seconds counts as last hour and under 86400 as last day, so a
                    // 30-minute-old profile lands in both lists.
                    double ageSeconds = (Calendar.getInstance().getTimeInMillis() - timestamp) / 1000.0d;
                    if (ageSeconds < 3600.0d) {
                        lastHourItems.add(chatItem);
                    }
                    if (ageSeconds < 86400.0d) {
                        lastDayItems.add(chatItem);
                    }
                    items.add(chatItem);
                } else {
                    Calendar instance2 = Calendar.getInstance();
                    instance2.setTimeInMillis(0);
                    chatItem.date = instance2.getTime();
                }
            }
            // The oldest items end up last, and the trim check relies on that.
            Collections.sort(items, new TimestampComparator(activity));
            // Adjust the search radius to the number of recent results
            if (lastHourItems.size() <= 90) {
                // With under 60 last-hour profiles and radius below optimalRadius, the step is 20
                // for under 5, 15 for 5 to 9, 10 for 10 to 19 and 5 otherwise, capped at
                // optimalRadius. For example, 7 profiles with radius 20 and optimal 40 give 35.
                int step = 20;
                if (lastHourItems.size() < 60 && activity.prefs.getFloat("radius", 40.0f) < activity.prefs.getFloat("optimalRadius", 40.0f)) {
                    if (lastHourItems.size() >= 5) {
                        if (lastHourItems.size() < 10) {
                            step = 15;
                        } else if (lastHourItems.size() < 20) {
                            step = 10;
                        } else {
                            step = 5;
                        }
                    }
                    activity.prefs.edit().putFloat("radius", Math.min(activity.prefs.getFloat("radius", 40.0f) + step, activity.prefs.getFloat("optimalRadius", 40.0f))).apply();
                } else if (lastDayItems.size() > 90) {
                    Collections.sort(lastDayItems, new SurroundingsKeyComparatorAlt(activity));
                    activity.prefs.edit().putFloat("radius", (float) Math.max(activity.prefs.getFloat("optimalRadius", 30.0f), lastDayItems.get(80).distance / 1000.0d)).apply();
                } else if (lastDayItems.size() < 60 && activity.prefs.getFloat("radius", 40.0f) < activity.prefs.getFloat("optimalRadius", 40.0f)) {
                    if (lastDayItems.size() < 5) {
                        step = 25;
                    } else if (lastDayItems.size() >= 10) {
                        if (lastDayItems.size() < 20) {
                            step = 15;
                        } else if (lastDayItems.size() < 40) {
                            step = 10;
                        } else {
                            step = 5;
                        }
                    }
                    activity.prefs.edit().putFloat("radius", Math.min(activity.prefs.getFloat("radius", 40.0f) + step, activity.prefs.getFloat("maxRadius", 40.0f))).apply();
                }
            } else {
                // With over 90 last-hour profiles, the radius is the 81st sorted entry's distance
                // in kilometers, floored at minRadius. For example, 8000 m there with minRadius 12
                // gives 12.
                Collections.sort(lastHourItems, new SurroundingsKeyComparator(activity));
                activity.prefs.edit().putFloat("radius", (float) Math.max(activity.prefs.getFloat("minRadius", 12.0f), lastHourItems.get(80).distance / 1000.0d)).apply();
            }
            // Decide whether the stored results have grown too large
            boolean trim = false;
            // Above deleteTotal, only the 10 oldest items are checked. Any one over an hour old,
            // or a searchRadius not above optimalRadius, chooses trimming.
            if (items.size() > activity.prefs.getFloat("deleteTotal", 230.0f)) {
                for (int i = items.size() - 10; i < items.size(); i++) {
                    ChatItem item = items.get(i);
                    if ((Calendar.getInstance().getTimeInMillis() - item.date.getTime()) / 1000.0d > 3600.0d
                            || activity.searchRadius <= activity.prefs.getFloat("optimalRadius", 40.0f)) {
                        trim = true;
                        break;
                    }
                }
            } else if (items.size() > activity.prefs.getFloat("deleteMonth", 30.0f) + 1.0f) {
                float size = items.size();
                float todayCount = 0.0f;
                float twoDaysCount = 0.0f;
                float threeDaysCount = 0.0f;
                float weekCount = 0.0f;
                float monthCount = 0.0f;
                for (int i2 = 0; i2 < items.size(); i2++) {
                    double ageSeconds = (Calendar.getInstance().getTimeInMillis() - items.get(i2).date.getTime()) / 1000.0d;
                    if (ageSeconds < 86400.0d) {
                        todayCount += 1.0f;
                    }
                    if (ageSeconds < 172800.0d) {
                        twoDaysCount += 1.0f;
                    }
                    if (ageSeconds < 259200.0d) {
                        threeDaysCount += 1.0f;
                    }
                    if (ageSeconds < 604800.0d) {
                        weekCount += 1.0f;
                    }
                    if (ageSeconds < 2592000.0d) {
                        monthCount += 1.0f;
                    }
                }
                // A window over its limit trims only if some items lie outside it. For example,
                // 200 items with 180 from today against deleteToday 170 trim, but 180 items all
                // from today do not.
                trim = (todayCount > activity.prefs.getFloat("deleteToday", 170.0f) && size > todayCount)
                        || (twoDaysCount > activity.prefs.getFloat("deleteTwoDays", 130.0f) && size > twoDaysCount)
                        || (threeDaysCount > activity.prefs.getFloat("deleteThreeDays", 110.0f) && size > threeDaysCount)
                        || (weekCount > activity.prefs.getFloat("deleteWeek", 90.0f) && size > weekCount)
                        || (monthCount > activity.prefs.getFloat("deleteMonth", 70.0f) && size > monthCount);
            }
            if (trim) {
                activity.saveSearchState();
            }
        }
        // Fewer than 30 visible profiles with a non-empty "countryCode" on a first pass request 40
        // minus that count, e.g. 12 visible gives pageOffset 28. A later finishing step with
        // fetchStep 2 resets it to 0 instead of fetching again.
        if (activity.visibleProfiles.size() < 30 && !activity.prefs.getString("countryCode", "").equals("") && activity.fetchStep == 0) {
            activity.pageOffset = 40 - activity.visibleProfiles.size();
            activity.fetchStep = 2;
            activity.fetchResults();
        } else if (activity.fetchStep == 2) {
            activity.fetchStep = 0;
        }
        // The first timer runs 5 seconds, and 10 when an earlier one exists. The earlier timer is
        // cancelled, so only the newest clears fetchMode.
        long duration = 5000;
        CountDownTimer countDownTimer = activity.countDownTimer;
        if (countDownTimer != null) {
            duration = 10000;
            countDownTimer.cancel();
        }
        activity.countDownTimer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                activity.fetchMode = 0;
            }
        }.start();
    }
}

public SurroundingsResultListener(SurroundingsActivity surroundingsActivity, Integer num) {
    this.activity = surroundingsActivity;
    this.threshold = num;
}
}
