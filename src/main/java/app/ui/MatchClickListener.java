/*
 * Turns a like on LikeVC's current entry into a match and shows the match screen. After a ban
 * check and a connection check, it sends a request record, then rewrites several JSON values in
 * SharedPreferences: the chat list, the liked-me map, the not-opened list and the chatted ids.
 * Each of these is treated as empty when missing. It then removes the entry from likeList,
 * inflates the match layout over the content view and starts two timers. Every step reads
 * likeVC.currentEntry, so that entry must not change while the method runs.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.PrefHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.LikeVC;
import com.ixvebex.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MatchClickListener implements View.OnClickListener {

    public final LikeVC likeVC;

    public MatchClickListener(LikeVC vc) {
        likeVC = vc;
    }

    @Override
    public void onClick(View view) {
        // The ban check comes first, so a banned user sees the ban dialog even when offline.
        if (likeVC.helper.isBanned(likeVC.context)) {
            likeVC.helper.buildBanDialog(likeVC.context).show();
        } else if (likeVC.helper.isOnline(likeVC)) {
            likeVC.hideOverlay();

            //Du hast geliket
            HashMap<String, Object> likeDbDic = new HashMap<>();
            likeDbDic.put("z", "m");
            likeVC.helper.updateRequestRecord(likeDbDic, likeVC.currentEntry.userId, likeVC);

            //Load the chatList
            String chatListArrayJson = likeVC.prefs.getString("chatListArray", null);
            Type chatListArrayType = new LikeListTypeToken3(likeVC).getType();
            ArrayList<HashMap<String, String>> items
                    = likeVC.gson.fromJson(chatListArrayJson, chatListArrayType);
            // Gson returns null for null input, so a missing chat list becomes a fresh empty list.
            if (items == null) {
                items = new ArrayList<>();
            }

            //Insert a new chatListDic
            String matchedUserID = likeVC.currentEntry.userId;
            HashMap<String, String> matchedEntry = new HashMap<>();
            matchedEntry.put("userID", matchedUserID);
            matchedEntry.put("text", likeVC.getString(R.string.DU_HAST_MATCH));
            // timeInt holds epoch milliseconds as a String, because every value in a chat entry is
            // a String.
            matchedEntry.put("timeInt", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            matchedEntry.put("userName", likeVC.currentEntry.name);

            //Collect the user IDs already in the list
            ArrayList<String> UserIDList = new ArrayList<>();
            // UserIDList keeps the same order as items, so an index found in it addresses the same
            // entry in items.
            int i = 0;
            while (i < items.size()) {
                HashMap<String, String> currentDic = items.get(i);
                UserIDList.add(currentDic.get("userID"));
                i++;
            }
            //If the User isn't in the List
            if (!UserIDList.contains(matchedUserID)) {
                // A new match is appended. An existing entry for the same user is replaced in
                // place, which keeps its position and avoids a duplicate.
                items.add(matchedEntry);
            } else {
                int index = UserIDList.indexOf(matchedUserID);
                items.set(index, matchedEntry);
            }
            //Save the array
            String array = likeVC.gson.toJson(items);
            PrefHelper.putString(likeVC.prefs,"chatListArray", array);

            //Update the liked me entry
            HashMap<String, Object> updateDic = likeVC.likedMeMap.get(matchedUserID);
            // This entry comes from the in-memory likedMeMap before the map is reloaded below.
            // With "l" removed, it is stored as JSON under the bare user id key.
            if (updateDic != null) {
                //remove like recentCriteria
                updateDic.remove("l");
                //save the entry under the user's ID
                PrefHelper.putString(likeVC.prefs, matchedUserID, likeVC.gson.toJson(updateDic));
            }

            //Lösche UserID aus likedMeDic
            String likedMeJson = likeVC.prefs.getString("likedMeDic", null
            );
            Type dicType = new LikeMapTypeToken(likeVC).getType();
            // likedMeMap is replaced by the stored copy, so the removal and save below act on the
            // persisted map.
            likeVC.likedMeMap = likeVC.gson.fromJson(likedMeJson, dicType);
            if (likeVC.likedMeMap == null) {
                likeVC.likedMeMap = new HashMap<>();
            }
            likeVC.likedMeMap.remove(matchedUserID);
            PrefHelper.putString(likeVC.prefs,"likedMeDic", likeVC.gson.toJson(likeVC.likedMeMap));

            //Appenden
            String notOpenedArrayJson = likeVC.prefs.getString("notOpenedArray", "");
            Type notOpenedType = new LikeStringListToken(likeVC).getType();
            ArrayList<String> list = likeVC.gson.fromJson(notOpenedArrayJson, notOpenedType);
            // A null parse result becomes a new list. The list is written back only when the user
            // id was not already in it.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (!list.contains(matchedUserID)) {
                list.add(matchedUserID);
                SharedPreferences.Editor editor = likeVC.prefs.edit();
                PrefHelper.putJson(likeVC.gson, list, editor, "notOpenedArray");
            }

            //Appenden in array chatted arrayList
            Type stringListType = new StringListTypeToken2(likeVC).getType();
            String chattedAlreadyJson = likeVC.prefs.getString("chattedIds", null);
            ArrayList<String> chattedArray = likeVC.gson.fromJson(chattedAlreadyJson, stringListType);
            if (chattedArray == null) {
                chattedArray = new ArrayList<>();
            }
            // addChattedId is called only for ids not already in the stored chattedIds list.
            if (!chattedArray.contains(matchedUserID)) {
                likeVC.helper.addChattedId(matchedUserID, likeVC.prefs);
            }

            likeVC.markAsViewed(matchedUserID);

            PrefHelper.logEvent(FirebaseAnalytics.getInstance(likeVC.context), "vipMatch");

            //Delete the current item
            int index = likeVC.likeList.indexOf(likeVC.currentEntry);
            likeVC.likeList.remove(likeVC.currentEntry);
            likeVC.adapter.notifyItemRemoved(index);

            //Match Screen
            ChatItem currentUser = likeVC.currentEntry;
            // A null name or id becomes "Abc", so the substring calls and the button listener
            // below get a non-null value.
            if (currentUser.name == null) {
                currentUser.name = "Abc";
            }
            if (currentUser.userId == null) {
                currentUser.userId = "Abc";
            }
            likeVC.overlayState = 2;

            // set the color of the Navigation bar
            likeVC.navBarColor = likeVC.getWindow().getNavigationBarColor();
            likeVC.getWindow().setStatusBarColor(likeVC.context.getColor(R.color.black11));
            likeVC.getWindow().setNavigationBarColor(likeVC.context.getColor(R.color.black11));

            //Set match view
            FrameLayout layout = (FrameLayout) likeVC.findViewById(android.R.id.content);
            // The match layout is added on top of the activity's content frame rather than
            // replacing it.
            View.inflate(likeVC.context, R.layout.match, layout);

            //Update the labels
            //Update the view
            likeVC.rootLayout = likeVC.findViewById(R.id.matchMain);
            // Fades the match view in from fully transparent over 600 ms.
            likeVC.rootLayout.setAlpha(0.0F);
            likeVC.rootLayout.animate().alpha(1.0F).setDuration(600L);

            TextView label = likeVC.rootLayout.findViewById(R.id.matchTextView1);
            String name = likeVC.prefs.getString("name", "");
            // Shows at most the first two characters of each name; a one-character or empty name
            // is shown whole.
            label.setText(name.length() > 1 ? name.substring(0, 2) : name);

            label = likeVC.rootLayout.findViewById(R.id.matchTextView2);
            label.setText(currentUser.name.length() > 1 ? currentUser.name.substring(0, 2) : currentUser.name);

            label = likeVC.rootLayout.findViewById(R.id.text1);
            label.setText(likeVC.getString(R.string.TWIQ_MATCH) + "!");

            label = likeVC.rootLayout.findViewById(R.id.text2);
            label.setText(likeVC.getString(R.string.MATCH_TEXT1));

            Button button = likeVC.rootLayout.findViewById(R.id.button1M);
            button.setOnClickListener(new MatchButtonClickListener(likeVC, currentUser));

            button = likeVC.rootLayout.findViewById(R.id.button2M);
            button.setOnClickListener(new LikeVCCancelListener(likeVC));

            // The first timer is started with 500 ms and 500 ms. The second gets 24 × 60 × 60 ×
            // 1000 = 86,400,000 ms and 20 ms and is kept in likeVC.timer.
            new LikeVCCountdownTimer(likeVC, 500L, 500L).start();

            likeVC.timer = new LikeTimer(likeVC, 24L * 60L * 60L * 1000L, 20L).start();
        } else {
            likeVC.helper.buildNoInternetDialog(likeVC.context).show();
        }
    }
}
