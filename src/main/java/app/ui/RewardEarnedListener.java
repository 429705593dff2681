package app.ui;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.EarnCoins;

import java.util.HashMap;

public class RewardEarnedListener implements OnUserEarnedRewardListener {
public final EarnCoins coins;
public final String docId;

@Override
public void onUserEarnedReward(RewardItem rewardItem) {
    Log.d("hallo", "The user earned the reward.");
    int amount = rewardItem.getAmount();
    EarnCoins earnCoins = coins;
    // Coins are credited before the write starts. A failed write only logs, so the credited coins
    // stay in place.
    earnCoins.helper.addCoins(earnCoins.prefs, earnCoins.coinsLabel, amount);
    HashMap hashMap = new HashMap();
    hashMap.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());
    FirebaseFirestore.getInstance().collection("rA").document(coins.prefs.getString("googleID", "abc")).collection(docId).add(hashMap).addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener() {
        @Override
        public void onSuccess(Object obj) {
            DocumentReference reference = (DocumentReference) obj;
        }
    }).addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
        @Override
        public void onFailure(Exception exc) {
            Log.i("hallo", "saved daily login error");
        }
    });
}

public RewardEarnedListener(EarnCoins earnCoins, String str) {
    this.coins = earnCoins;
    this.docId = str;
}
}
