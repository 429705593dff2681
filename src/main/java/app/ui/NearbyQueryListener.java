/*
 * Handles each completed nearby-user Firestore query by copying every returned document except the
 * user's own into the shared caches of a Surroundings instance and counting the completion in its
 * pendingCount. Once that count reaches threshold, it saves the caches as JSON and refreshes the
 * list. In stage 0 it also builds ChatItems from pendingResults, uses them to retune the stored
 * search radius, and decides whether publishLocation() runs. It may then start a second, smaller
 * fetch by setting fetchStage to 2. Finally it restarts a timer that clears listState.
 */
package app.ui;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.CountDownTimer;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvebex.app.Surroundings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NearbyQueryListener implements OnCompleteListener<QuerySnapshot> {
    public final Surroundings surroundings;
    /**
     * Number of completions, successful or not, that must be counted before the combined results
     * are processed.
     */
    public final Integer threshold;


    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        double d2;
        // When e() returns null nothing happens, and this completion is not added to pendingCount.
        if (this.surroundings.e() == null) {
            return;
        }
        if (task.isSuccessful()) {
            for (com.google.firebase.firestore.QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                if (queryDocumentSnapshot.get("t") != null) {
                    // newestTimestamp keeps the largest "t" in milliseconds seen across all
                    // results; a missing preference starts at 0, so the first dated document
                    // always replaces it.
                    long j2 = this.surroundings.prefs.getLong("newestTimestamp", 0);
                    if (queryDocumentSnapshot.getDate("t").getTime() > j2) {
                        this.surroundings.prefs.edit().putLong("newestTimestamp", queryDocumentSnapshot.getDate("t").getTime()).apply();
                    }
                    // The document whose id equals the stored googleID is left out of every cache.
                    if (!queryDocumentSnapshot.getId().equals(this.surroundings.prefs.getString("googleID", ""))) {
                        Surroundings surroundings = this.surroundings;
                        HashMap<String, Object> hashMapFromDocument = surroundings.helper.mapFromDocument(queryDocumentSnapshot, 0);
                        // Only documents that carry "cA" also go into gameCache, while
                        // resultsCache and pendingResults receive every other user's document.
                        if (queryDocumentSnapshot.get("cA") != null) {
                            this.surroundings.gameCache.put(queryDocumentSnapshot.getId(), hashMapFromDocument);
                        }
                        this.surroundings.resultsCache.put(queryDocumentSnapshot.getId(), hashMapFromDocument);
                        this.surroundings.pendingResults.put(queryDocumentSnapshot.getId(), hashMapFromDocument);
                    }
                }
            }
        }
        // Failed tasks are counted too, so an unsuccessful query still lets the batch finish;
        // processing runs on the completion that reaches threshold and on any that come after it.
        this.surroundings.pendingCount += 1;
        if (this.surroundings.pendingCount >= this.threshold.intValue()) {
            this.surroundings.fetchState = 0;
            this.surroundings.prefs.edit().putString("resultsDic", this.surroundings.gson.toJson(this.surroundings.resultsCache)).apply();
            this.surroundings.prefs.edit().putString("gameDic", this.surroundings.gson.toJson(this.surroundings.gameCache)).apply();
            this.surroundings.loadCachedResults();
            this.surroundings.adapter.notifyDataSetChanged();
            // This block runs only in stage 0; the follow-up fetch below sets stage 2, so its
            // completion skips it. arrayList gets every dated item, arrayList2 those younger than
            // a day, and arrayList3 those younger than an hour.
            if (this.surroundings.fetchStage == 0) {
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                Location location = new Location("loc");
                location.setLatitude(this.surroundings.latitude);
                location.setLongitude(this.surroundings.longitude);
                for (Map.Entry next : this.surroundings.pendingResults.entrySet()) {
                    HashMap hashMap = (HashMap) next.getValue();
                    ChatItem chatItem = new ChatItem();
                    chatItem.userId = (String) next.getKey();
                    // A user without "l" gets a distance of 99,999,999 metres and so counts as
                    // very far away.
                    if (hashMap.get("l") == null) {
                        d2 = 9.9999999E7d;
                    } else {
                        Location location2 = new Location("userLoc");
                        // "l" must be a list whose first two elements are Double latitude and
                        // longitude, and distanceTo returns metres.
                        ArrayList arrayList4 = (ArrayList) hashMap.get("l");
                        location2.setLatitude(((Double) arrayList4.get(0)).doubleValue());
                        location2.setLongitude(((Double) arrayList4.get(1)).doubleValue());
                        d2 = ((double) location.distanceTo(location2)) * 1.0d;
                    }
                    chatItem.distance = Double.valueOf(d2);
                    if (hashMap.get("t") == null) {
                        Calendar instance = Calendar.getInstance();
                        instance.setTimeInMillis(0);
                        chatItem.date = instance.getTime();
                        // entries without a timestamp are not counted
                        continue;
                    } else {
                        Calendar instance2 = Calendar.getInstance();
                        // "t" must print as a whole number of milliseconds, or parseLong throws
                        // NumberFormatException. d3 is the age in seconds: an item posted 30
                        // minutes ago gives 1800 and goes into both the hour list and the day
                        // list.
                        Long l = Long.parseLong(String.valueOf(hashMap.get("t")));
                        instance2.setTimeInMillis(l);
                        chatItem.date = instance2.getTime();
                        double d3 = (Calendar.getInstance().getTimeInMillis() - l) / 1000.0d;
                        if (d3 < 3600.0d) {
                            arrayList3.add(chatItem);
                        }
                        if (d3 < 86400.0d) {
                            arrayList2.add(chatItem);
                        }
                    }
                    arrayList.add(chatItem);
                }
                Collections.sort(arrayList, new NewestFirstComparator(this.surroundings));
                // adapt the search radius to the number of users active in the last hour / day
                if (arrayList3.size() > 90) {
                    // With more than 90 users active in the last hour, the radius becomes the
                    // distance in km of the 81st entry in ItemKeyComparator order, but never less
                    // than minRadius; index 80 is always in range here. Example: an entry at 8,500
                    // m gives 8.5, so with minRadius 12 the radius is 12.
                    Collections.sort(arrayList3, new ItemKeyComparator(this.surroundings));
                    ChatItem chatItem3 = (ChatItem) arrayList3.get(80);
                    SharedPreferences.Editor putFloat = this.surroundings.prefs.edit().putFloat("radius", (float) Math.max((double) this.surroundings.prefs.getFloat("minRadius", 12.0f), chatItem3.distance.doubleValue() / 1000.0d));
                    putFloat.apply();
                } else if (arrayList3.size() < 60 && this.surroundings.prefs.getFloat("radius", 40.0f) < this.surroundings.prefs.getFloat("optimalRadius", 40.0f)) {
                    // With fewer than 60 hourly users and a radius below optimalRadius, the radius
                    // grows by a step that shrinks as activity rises. Example: 3 users and a
                    // radius of 20 give 20 + 20 = 40, capped at optimalRadius.
                    SharedPreferences.Editor putFloat2 = this.surroundings.prefs.edit().putFloat("radius", Math.min(this.surroundings.prefs.getFloat("radius", 40.0f) + ((float) (arrayList3.size() < 5 ? 20 : arrayList3.size() < 10 ? 15 : arrayList3.size() < 20 ? 10 : 5)), this.surroundings.prefs.getFloat("optimalRadius", 40.0f)));
                    putFloat2.apply();
                } else if (arrayList2.size() > 90) {
                    // The daily list is used only when the hourly checks leave the radius alone,
                    // for example with 70 hourly users or a radius already at optimalRadius; the
                    // radius is then set the same way, with optimalRadius as the floor.
                    Collections.sort(arrayList2, new ItemKeyComparator(this.surroundings));
                    ChatItem chatItem6 = (ChatItem) arrayList2.get(80);
                    SharedPreferences.Editor putFloat3 = this.surroundings.prefs.edit().putFloat("radius", (float) Math.max((double) this.surroundings.prefs.getFloat("optimalRadius", 30.0f), chatItem6.distance.doubleValue() / 1000.0d));
                    putFloat3.apply();
                } else if (arrayList2.size() < 60 && this.surroundings.prefs.getFloat("radius", 40.0f) < this.surroundings.prefs.getFloat("optimalRadius", 40.0f)) {
                    // Daily steps run from 25 down to 5 and are capped at maxRadius rather than
                    // optimalRadius. Example: 30 daily users and a radius of 20 give 20 + 10 = 30.
                    SharedPreferences.Editor putFloat4 = this.surroundings.prefs.edit().putFloat("radius", Math.min(this.surroundings.prefs.getFloat("radius", 40.0f) + ((float) (arrayList2.size() < 5 ? 25 : arrayList2.size() < 10 ? 20 : arrayList2.size() < 20 ? 15 : arrayList2.size() < 40 ? 10 : 5)), this.surroundings.prefs.getFloat("maxRadius", 40.0f)));
                    putFloat4.apply();
                }
                // decide from the list size and age whether publishLocation() has to run
                if (arrayList.size() > this.surroundings.prefs.getFloat("deleteTotal", 230.0f)) {
                    // Above deleteTotal items, only the last ten in NewestFirstComparator order
                    // are checked. publishLocation() runs at most once: at the first of them older
                    // than an hour, or right away on the first one when radiusKm does not exceed
                    // optimalRadius.
                    int intValue = arrayList.size() - 10;
                    for (int i = intValue; i < arrayList.size(); i++) {
                        ChatItem chatItem7 = (ChatItem) arrayList.get(i);
                        double timeInMillis2 = (Calendar.getInstance().getTimeInMillis() - chatItem7.date.getTime()) / 1000.0d;
                        if (timeInMillis2 > 3600.0d || this.surroundings.radiusKm <= this.surroundings.prefs.getFloat("optimalRadius", 40.0f)) {
                            this.surroundings.publishLocation();
                            break;
                        }
                    }
                } else if (((float) arrayList.size()) > 1.0f + this.surroundings.prefs.getFloat("deleteMonth", 30.0f)) {
                    float size = (float) arrayList.size();
                    float f = 0.0f;
                    float f2 = 0.0f;
                    float f3 = 0.0f;
                    float f4 = 0.0f;
                    float f5 = 0.0f;
                    for (int i2 = 0; i2 < arrayList.size(); i2++) {
                        ChatItem chatItem8 = (ChatItem) arrayList.get(i2);
                        double timeInMillis3 = (Calendar.getInstance().getTimeInMillis() - chatItem8.date.getTime()) / 1000.0d;
                        if (timeInMillis3 < 86400.0d) {
                            f += 1.0f;
                        }
                        if (timeInMillis3 < 172800.0d) {
                            f2 += 1.0f;
                        }
                        if (timeInMillis3 < 259200.0d) {
                            f3 += 1.0f;
                        }
                        if (timeInMillis3 < 604800.0d) {
                            f4 += 1.0f;
                        }
                        if (timeInMillis3 < 2592000.0d) {
                            f5 += 1.0f;
                        }
                    }
                    // publishLocation() runs when any bucket holds more than its limit while some
                    // items are older than that bucket. Example: with 100 items, 95 of them under
                    // a week and deleteWeek at 90, both 95 > 90 and 100 > 95 hold, so it runs; if
                    // all 100 were under a week, that bucket would not trigger it.
                    if (!((f <= this.surroundings.prefs.getFloat("deleteToday", 170.0f) || size <= f) && ((f2 <= this.surroundings.prefs.getFloat("deleteTwoDays", 130.0f) || size <= f2) && ((f3 <= this.surroundings.prefs.getFloat("deleteThreeDays", 110.0f) || size <= f3) && ((f4 <= this.surroundings.prefs.getFloat("deleteWeek", 90.0f) || size <= f4) && (f5 <= this.surroundings.prefs.getFloat("deleteMonth", 70.0f) || size <= f5)))))) {
                        this.surroundings.publishLocation();
                    }
                }
            }
            // If a stage-0 pass leaves fewer than 30 filtered users and a countryCode is stored,
            // more users are requested. Example: 12 users set queryLimit to 28, switch the stage
            // to 2 and call fetchNearbyUsers() again.
            if (this.surroundings.filteredUsers.size() < 30 && !this.surroundings.prefs.getString("countryCode", "").equals("") && this.surroundings.fetchStage == 0) {
                Surroundings surroundings2 = this.surroundings;
                surroundings2.queryLimit = 40 - surroundings2.filteredUsers.size();
                this.surroundings.fetchStage = 2;
                this.surroundings.fetchNearbyUsers();
            } else if (this.surroundings.fetchStage == 2) {
                // When that stage-2 fetch completes, the stage returns to 0 without starting
                // another fetch.
                this.surroundings.fetchStage = 0;
            }
            // The timer that sets listState back to 0 runs for 5 seconds, or for 10 seconds when a
            // previous timer object exists; that one is cancelled first so that only the newest
            // timer resets listState.
            long j = 5000;
            if (this.surroundings.countdownTimer != null) {
                this.surroundings.countdownTimer.cancel();
                j = 10000;
            }
            this.surroundings.countdownTimer = new CountDownTimer(j, j) {
                @Override
                public void onTick(long j) {
                }

                @Override
                public void onFinish() {
                    NearbyQueryListener.this.surroundings.listState = 0;
                }
            }.start();
        }
    }

    public NearbyQueryListener(Surroundings surroundings, Integer num) {
        this.surroundings = surroundings;
        this.threshold = num;
    }
}
