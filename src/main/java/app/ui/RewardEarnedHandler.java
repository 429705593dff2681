package app.ui;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.BottomActivity;

import java.util.HashMap;

/**
 * The reward of the top bar's video (the high slot): the coins are credited and the view is
 * recorded under rA/{googleID}/rAHigh, as EarnCoins does for its videos.
 */
public class RewardEarnedHandler implements OnUserEarnedRewardListener {
    public final BottomActivity activity;

    public RewardEarnedHandler(BottomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        activity.viewHelper.addCoins(activity.prefs, activity.coinsLabel, rewardItem.getAmount());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("t", FieldValue.serverTimestamp());
        FirebaseFirestore.getInstance().collection("rA").document(activity.prefs.getString("googleID", "abc")).collection("rAHigh").add(hashMap)
                .addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exc) {
                        Log.i("hallo", "saved reward error");
                    }
                });
    }
}
