/*
 * Shows the user's chats as a newest-first RecyclerView built from a JSON array kept in
 * SharedPreferences, with an empty-state view when there are no rows. onCreateView loads the list
 * and wires the adapter's tap and long-tap callbacks. A tap passes through debounce, login,
 * keyword, delivery, premium and status checks before it opens a chat screen, a premium dialog or
 * a profile card. The fields selectedChat and selectedIndex carry the chosen row between the tap
 * handler, showPremiumDialog, loadChatAndOpen and fetchProfileFromFirestore, so a row must be
 * selected before those run. onResume hands a reload callback to Chat.receiveMessages and, on
 * later resumes, may show a one-time filter hint or the in-app review flow.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.MainScreen;
import app.ui.ChatItem;
import app.ui.ChatListAdapter;
import app.ui.ReviewCompleteListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ChatList extends Fragment{

    /**
     * Raw rows parsed from the prefs key chatListArray. Each map carries userID, timeInt, text and
     * userName, plus optional msgID, s, a and ve. loadChatList and loadChatAndOpen both reassign
     * it.
     */
    public ArrayList<HashMap<String, String>> chatListItems;
    /**
     * Starts at 0 and becomes 2 on the first onResume. Only resumes after that run the prompts and
     * the extra reload.
     */
    public Integer resumeState = 0;
    /**
     * Handed to the adapter in onCreateView and refilled in place by loadChatList rather than
     * reassigned, so this same list object stays the one given to the adapter.
     */
    public ArrayList<ChatItem> chatItems = new ArrayList<>();
    /**
     * Mirror of the prefs key notOpenedArray, handed to the adapter. It is cleared and refilled in
     * place, never reassigned.
     */
    public ArrayList<String> notOpenedIds = new ArrayList<>();
    public Gson gson = new Gson();
    /**
     * Gson target type for the notOpenedArray JSON, which is an array of user id strings.
     */
    public final Type stringListType = new TypeToken<ArrayList<String>>() {}.getType();
    public RecyclerView chatRecyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public SharedPreferences prefs;
    public MainScreen chatActions;
    /**
     * Row position used by openSelectedChat. The tap handler sets it only on the premium path that
     * starts the Chat activity.
     */
    public int selectedIndex = 0;
    /**
     * Time of the last accepted tap, used for the 150 ms tap debounce in the click handler.
     */
    public long lastUpdateTime = 0;
    public LinearLayout emptyLayout;
    /**
     * The row that showPremiumDialog, loadChatAndOpen and fetchProfileFromFirestore act on. It
     * must be non-null before any of them runs.
     */
    public ChatItem selectedChat;
    public long lastClickTime = 0;

    /** What the adapter's and the dialogs' listeners hold: this fragment as chatList. */
    public class ItemClickHandler {
        /**
         * Gives listener subclasses a direct reference to the enclosing fragment instance.
         */
        public final ChatList chatList = ChatList.this;
    }

    /** The adapter's tap handler (the adapter runs the row tap itself and calls back openRequest). */
    public abstract class ClickHandler extends ItemClickHandler implements ChatListAdapter.ChatClickListener {
    }

    /**
     * Long-press callback type that the adapter's longClickListener field takes.
     */
    public abstract class LongClickHandler extends ItemClickHandler implements ChatListAdapter.ChatLongClickListener {
    }

    /**
     * Passed to ReviewCompleteListener once the in-app review flow has been launched from
     * onResume.
     */
    public class ReviewHandler extends ItemClickHandler {
    }

    public class ChatItemHandler {
        /**
         * Reference to the enclosing fragment, for holders that are not click listeners.
         */
        public final ChatList owner = ChatList.this;
    }

    /**
     * e, s, x, y and t0 pass straight through to getActivity, getResources, getString without and
     * with format arguments, and startActivity.
     */
    public FragmentActivity e() {
        return getActivity();
    }

    public Resources s() {
        return getResources();
    }

    public String x(int id) {
        return getString(id);
    }

    public String y(int id, Object... args) {
        return getString(id, args);
    }

    public void t0(Intent intent) {
        startActivity(intent);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View cl = inflater.inflate(R.layout.chatlist, container, false);
        emptyLayout = cl.findViewById(R.id.bgView);
        chatRecyclerView = cl.findViewById(R.id.recyclerChatList);
        prefs = getActivity().getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        chatActions = new MainScreen();
        // loadChatList needs prefs and emptyLayout, which are assigned just above. It runs before
        // the adapter exists, so nothing is notified here.
        loadChatList();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setVerticalScrollBarEnabled(true);
        adapter = new ChatListAdapter(getActivity(), chatItems, notOpenedIds, chatActions, getResources());
        ((ChatListAdapter)adapter).clickListener = new ClickHandler() {
            @Override
            public void onChatClick(ChatItem chat, int position, String sourceButton, ConstraintLayout chatRowView) {
                ((BottomActivity)getActivity()).hideCardOverlay();
                // Ignores the tap while the activity's thump flag is set or within 150 ms of the
                // last accepted tap. For example, if the last accepted tap was at 10000 ms, a tap
                // at 10120 is dropped and one at 10151 proceeds. Only accepted taps move
                // lastUpdateTime forward.
                if (!((BottomActivity)getActivity()).thump && System.currentTimeMillis() > lastUpdateTime + 150) {
                    KeywordHelper keywordHelper = new KeywordHelper();
                    Boolean containsKeyword = keywordHelper.containsKeyword(chat.text);
                    lastUpdateTime = System.currentTimeMillis();
                    if (!chatActions.loggedIn()) {
                        long lastClickLogin = prefs.getLong("lastClickLogin", 0);
                        // Throttles the login screen to one launch per 2000 ms. The time is kept
                        // in prefs, so the throttle holds across fragment instances.
                        if (lastClickLogin + 2000 < Calendar.getInstance().getTimeInMillis()) {
                            Intent loginIntent = new Intent(getActivity(), UserLogin.class);
                            startActivity(loginIntent);
                            prefs.edit().putLong("lastClickLogin", Calendar.getInstance().getTimeInMillis()).apply();
                        }
                    } else {
                        // A keyword match in the message text opens the report dialog instead of
                        // the chat, whether or not the user is premium.
                        if (containsKeyword) {
                            chatActions.openReportDialog(chat.userId, chat.name, chat.text, chat.messageId, "CL", chat.version, getActivity());
                        } else {
                            // The tap only goes on when the row's s value is empty or differs from
                            // the stored googleID. A row whose s equals the user's own id gets no
                            // action.
                            if (chat.delivered.equals("") || !chat.delivered.equals(prefs.getString("googleID", ""))) {
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("becomePremiumChatListOpen", new Bundle());
                                if (chatActions.isPremium(prefs)) {
                                    //VIP ist active
                                    if (sourceButton.equals("showcase") && !chat.status.equals("a")) {
                                        selectedChat = chat;
                                        showPremiumDialog();
                                    } else {
                                        if (chat.status.equals("a")) {
                                            // loadChatAndOpen reads selectedChat, not chat, so
                                            // this path relies on selectedChat already holding the
                                            // tapped row, as it does when openRequest passes
                                            // selectedChat in. tempEntered is written after the
                                            // card is opened.
                                            loadChatAndOpen();
                                            prefs.edit().putString("tempEntered", chat.userId).apply();
                                        } else {
                                            selectedChat = chat;
                                            selectedIndex = position;
                                            Intent chatIntent = new Intent(getActivity(), Chat.class);
                                            chatIntent.putExtra("userID", chat.userId);
                                            chatIntent.putExtra("userName", chat.name);
                                            startActivity(chatIntent);
                                        }
                                    }
                                } else {
                                    FirebaseAnalytics.getInstance(getActivity()).logEvent("becomePremiumOpenChatList", new Bundle());
                                    // Non-premium showcase taps get a dialog whose text depends on
                                    // the row's position compared with freeChatCount.
                                    if (sourceButton.equals("showcase")) {
                                        //show VIP Dialog
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                            alertDialog.setTitle(getString(R.string.HOCHWERTIGER_CHAT));
                                            // Rows below freeChatCount get the expiring text. For
                                            // example, with a count of 3, position 2 gets
                                            // HOCHWERTIGER_CHAT_EXP_ and position 3 gets
                                            // NUR_PREMIUM. With no stored count (0), every row
                                            // gets NUR_PREMIUM.
                                            if (position < prefs.getInt("freeChatCount", 0)) {
                                                alertDialog.setMessage(getString(R.string.HOCHWERTIGER_CHAT_EXP_));
                                            } else {
                                                alertDialog.setMessage(getString(R.string.NUR_PREMIUM));
                                            }
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, chatActions.getPremiumButtonText(getActivity(), prefs), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                                    firebaseAnalytics.logEvent("becomePremiumOpenChatList", new Bundle());
                                                    Intent vipIntent = new Intent(getActivity(), VIP.class);
                                                    vipIntent.putExtra("whichInt", 1);
                                                    startActivity(vipIntent);
                                                }
                                            });
                                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    } else {
                                        // Non-premium taps from any other button open the card for
                                        // status "a" rows and show the premium dialog for all
                                        // others.
                                        if (chat.status.equals("a")) {
                                            loadChatAndOpen();
                                            prefs.edit().putString("tempEntered", chat.userId).apply();
                                        } else {
                                            //show VIP Dialog
                                            selectedChat = chat;
                                            showPremiumDialog();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        ((ChatListAdapter)adapter).longClickListener = new LongClickHandler() {
            @Override
            public void onChatLongClick(ChatItem chat, int position) {
                String leftMsg = getString(R.string.CHAT_AUS_LISTE_ENTFERNEN);
                // A count of 0 leaves the label plain. A count of 1 to 8 appends getClipCount's
                // text, and 9 or more appends "(8+)". For example, 3 gives the label followed by
                // the helper's text in brackets.
                if (prefs.getInt("notOpenedArray_cpv", 0) > 0) {
                    if (prefs.getInt("notOpenedArray_cpv", 0) < 9) {
                        leftMsg = leftMsg + " (" + chatActions.getClipCount(getActivity(), prefs, "notOpenedArray_cpv", getString(R.string.CHAT_AUS_LISTE_ENTFERNEN)) + ")";
                    } else {
                        leftMsg = leftMsg + " (8+)";
                    }
                }
                String rightMsg = getString(R.string.UNGLEICHE_BILDER_OR_VIDEO);
                // Same labelling as above, driven by the reported-pictures counter, which the
                // neutral button caps at 9.
                if (prefs.getInt("reportedPicturesAndVideos_cpv", 0) > 0) {
                    if (prefs.getInt("reportedPicturesAndVideos_cpv", 0) < 9) {
                        rightMsg = rightMsg + " (" + chatActions.getClipCount(getActivity(), prefs, "reportedPicturesAndVideos_cpv", getString(R.string.UNGLEICHE_BILDER_OR_VIDEO)) + ")";
                    } else {
                        rightMsg = rightMsg + " (8+)";
                    }
                }
                if (!getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle(chat.name);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, leftMsg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the first ten rows can be added to the filter list, and only
                            // when the position exists. For example, position 12 does nothing. The
                            // user id is read from chatItems at this position, not from the chat
                            // argument.
                            if (position < 10 && position < chatItems.size()) {
                                ArrayList<String> aktuellerPartnerFilterList = new ArrayList<>();
                                // The filter is a JSON array of maps with a single "id" key. A
                                // missing key makes Gson return null, which starts a new list. An
                                // id already present is not added again and nothing is written.
                                String aktuellerPartnerFilterArray = prefs.getString("aktuellerPartnerFilterArray", null);
                                Gson gson = new Gson();
                                ArrayList<HashMap<String, String>> objekte = gson.fromJson(aktuellerPartnerFilterArray, chatActions.objectsType);
                                if (objekte != null) {
                                    for (int o = 0; o < objekte.size(); o++) {
                                        aktuellerPartnerFilterList.add(objekte.get(o).get("id"));
                                    }
                                }
                                String userID = chatItems.get(position).userId;
                                if (!aktuellerPartnerFilterList.contains(userID)) {
                                    aktuellerPartnerFilterList.add(userID);
                                    if (objekte == null) {
                                        objekte = new ArrayList<HashMap<String, String>>();
                                    }
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("id", userID);
                                    objekte.add(map);
                                    String json = gson.toJson(objekte);
                                    prefs.edit().putString("aktuellerPartnerFilterArray", json).apply();
                                }
                            }
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, rightMsg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            chatActions.reportStat(chat.userId, chat.name, "PHOTO", chat.date, getActivity());
                            // The default is the chat's own date, so the first comparison is equal
                            // and only the zero count lets it through. For example, stored 5000
                            // and chat 7000 stores 7000 and adds one to the count. A chat dated
                            // 4000 with a count of 2 changes neither.
                            long currentModused = prefs.getLong("modusedAt", chat.date.getTime());
                            if ((chat.date.getTime() > currentModused) || (prefs.getInt("reportModusedCount", 0) == 0)) {
                                prefs.edit().putLong("modusedAt", chat.date.getTime()).apply();
                                prefs.edit().putInt("reportModusedCount", prefs.getInt("reportModusedCount", 0) + 1).apply();
                            }
                            prefs.edit().putString("LAST_REPORTED_CHAT_ID_CHAT", chat.userId).apply();
                            prefs.edit().remove("reportModified").apply();
                            // Caps the counter at 9, which is the value the "(8+)" label expects.
                            int pictCount = prefs.getInt("reportedPicturesAndVideos_cpv", 0);
                            if (pictCount < 9) {
                                prefs.edit().putInt("reportedPicturesAndVideos_cpv", pictCount + 1).apply();
                            }
                        }
                    });
                    alertDialog.show();
                }
            }
        };
        chatRecyclerView.setAdapter(adapter);

        Button einstBtn = cl.findViewById(R.id.einstBtn);
        einstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomActivity mainActivity = (BottomActivity)getActivity();
                BottomNavigationView nav = mainActivity.navView;
                // Switches the bottom navigation to the item at menu index 1.
                nav.setSelectedItemId(nav.getMenu().getItem(1).getItemId());
            }
        });
        return cl;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chats and requests waiting in the own inbox c/<googleID>/m reach the list the way pushes do.
        if (prefs != null) {
            Chat.receiveMessages(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // The callback skips the reload when the fragment no longer has an activity.
                    if (getActivity() != null) {
                        loadChatList();
                        adapter.notifyDataSetChanged();
                        ((BottomActivity) getActivity()).refreshChatBadge();
                    }
                }
            });
        }
        // The first resume after creation only marks the list as ready
        if (resumeState == 2) {
            // Shows the filter hint only when the last selected nav is 3, there are more than five
            // chats, anfrageFilter is "0" and the hint has not been marked "2". Marking it before
            // showing the dialog keeps it to a single showing.
            if (prefs.getInt("lastSelectedNav", 0) == 3 && chatItems.size() > 5 && prefs.getString("anfrageFilter", "0").equals("0") && !prefs.getString("firstOpenAnfrageFilter", "0").equals("2")) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        prefs.edit().putString("firstOpenAnfrageFilter", "2").apply();
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle(getString(R.string.ANFRAGEN_FILTERN));
                        alertDialog.setMessage(getString(R.string.ANFRAGEN_FILTERN_TEXT));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ANFRAGEN_FILTERN), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent settingsIntent = new Intent(getActivity(), SettingsSwitch.class);
                                startActivity(settingsIntent);
                                if (getActivity() != null) {
                                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                                }
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
            } else {
                if (getActivity() != null && prefs.getInt("lastSelectedNav", 0) == 3) {
                    // appVersion stays empty if the package lookup fails, and the empty string is
                    // then compared with lastPromptedVersion.
                    String appVersion = "";
                    try {
                        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        appVersion = getString(R.string.APP_VERSION_) + ": " + packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // All of these must hold: more than 3 opens, more than 3 chats, a new version,
                    // online, 14 days (1,209,600,000 ms) since the last prompt, and 48 hours
                    // (172,800,000 ms) since anfang. Both products are computed in int and fit
                    // below its 2,147,483,647 limit.
                    if (prefs.getInt("howOftenOpen", 0) > 3 && chatItems.size() > 3 && !prefs.getString("lastPromptedVersion", "0.0").equals(appVersion) && chatActions.isOnline(getActivity()) && prefs.getLong("lastPromptedDate", 0) + (14 * 1000 * 60 * 60 * 24) < Calendar.getInstance().getTimeInMillis()
                            && prefs.getLong("anfang", 0) + (48 * 1000 * 60 * 60) <= Calendar.getInstance().getTimeInMillis()) {
                        // The version and date are recorded before the review request, so a failed
                        // request still counts as a prompt.
                        prefs.edit().putString("lastPromptedVersion", appVersion).apply();
                        prefs.edit().putLong("lastPromptedDate", Calendar.getInstance().getTimeInMillis()).apply();
                        final ReviewManager reviewManager = ReviewManagerFactory.create(getActivity());
                        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                            @Override
                            public void onComplete(@NonNull Task<ReviewInfo> task) {
                                // If the request fails, no review is shown and nothing else
                                // happens.
                                if (task.isSuccessful()) {
                                    // We can get the ReviewInfo object
                                    ReviewInfo reviewInfo = task.getResult();

                                    Task<Void> flow = reviewManager.launchReviewFlow(getActivity(), reviewInfo);
                                    flow.addOnCompleteListener(new ReviewCompleteListener(new ReviewHandler()));
                                }
                            }
                        });
                    }
                }
            }
            // Every resume after the first rebuilds the list from prefs, whatever the prompts did.
            if (prefs != null) {
                loadChatList();
                adapter.notifyDataSetChanged();
            }
        } else {
            // The first resume only moves the state to 2.
            resumeState = 2;
        }


    }

    /** A tapped request row (adapter): the tap handler's checks, then the request card. */
    public final void openRequest() {
        ((ClickHandler) ((ChatListAdapter) adapter).clickListener).onChatClick(selectedChat, selectedIndex, "", null);
    }

    public final void openSelectedChat() {
        // Re-reads the row at selectedIndex from the current sorted list, which throws if the
        // index is outside chatItems. Rows not marked "a" only hide the card overlay.
        selectedChat = chatItems.get(selectedIndex);
        if (!selectedChat.status.equals("a")) {
            ((BottomActivity)getActivity()).hideCardOverlay();
        } else {
            loadChatAndOpen();
        }
    }

    public final void showPremiumDialog() {
        // Re-reads the unopened ids from prefs. The local list shadows the field, which is reached
        // through this.
        String notOpenedArray = prefs.getString("notOpenedArray", null);
        ArrayList<String> notOpenedIds = gson.fromJson(notOpenedArray, stringListType);
        this.notOpenedIds.clear();
        if (notOpenedIds != null) {
            this.notOpenedIds.addAll(notOpenedIds);
        }
        // Clears the selected chat's unread mark, then saves it, refreshes the badge and redraws.
        // This only happens when the id was present.
        if (this.notOpenedIds.contains(selectedChat.userId)) {
            this.notOpenedIds.remove(selectedChat.userId);
            String json = gson.toJson(this.notOpenedIds);
            prefs.edit().putString("notOpenedArray", json).apply();
            if (getActivity() != null) {
                ((BottomActivity)getActivity()).refreshChatBadge();
            }
            adapter.notifyDataSetChanged();
        }
        // The dialog appears whether or not an unread mark was removed.
        if (!getActivity().isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.HOCHWERTIGER_CHAT));
            alertDialog.setMessage(getString(R.string.HOCHWERTIGER_CHAT_ANNEHMEN, getString(R.string.BEANTWORTEN_)));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, chatActions.getPremiumButtonText(getActivity(), prefs), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    firebaseAnalytics.logEvent("becomePremiumHochAnnehmenCL", new Bundle());
                    Intent vipIntent = new Intent(getActivity(), VIP.class);
                    vipIntent.putExtra("whichInt", 1);
                    startActivity(vipIntent);
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    public final void loadChatAndOpen() {
        // Profiles are cached as JSON under the bare user id, the same key
        // fetchProfileFromFirestore writes.
        String profile = prefs.getString(selectedChat.userId, null);
        if (profile != null) {
            String msgID = selectedChat.messageId;
            String userName = selectedChat.name;
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            // Gson puts numbers into an Object map as Double, which is why the st value is parsed
            // with parseDouble below.
            HashMap<String, Object> dictionary = gson.fromJson(profile, type);
            selectedChat = chatActions.createProfile(dictionary, selectedChat.userId, getActivity(), getResources());
            // createProfile returns a new item, so the message id of the tapped row is carried
            // over by hand.
            selectedChat.messageId = msgID;
            // When the cached profile name differs from the list row, the matching chatListArray
            // entry gets the new userName and the list is rebuilt and redrawn.
            if (!selectedChat.name.equals(userName)) {
                Log.i("hallo", "change name");
                String chatListItemsArray = prefs.getString("chatListArray", null);
                Type arrayType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
                chatListItems = gson.fromJson(chatListItemsArray, arrayType);
                if (chatListItems == null) {
                    chatListItems = new ArrayList<HashMap<String, String>>();
                }
                ArrayList<String> userIdList = new ArrayList<String>();
                // userIdList runs parallel to chatListItems, so indexOf gives the position of the
                // first row for this user.
                for (int i = 0; i < chatListItems.size(); i++) {
                    userIdList.add(chatListItems.get(i).get("userID"));
                }
                if (userIdList.contains(selectedChat.userId)) {
                    int index = userIdList.indexOf(selectedChat.userId);
                    HashMap<String, String> dict = chatListItems.get(index);
                    dict.put("userName", selectedChat.name);
                    chatListItems.set(index, dict);
                    prefs.edit().putString("chatListArray", gson.toJson(chatListItems)).apply();
                    loadChatList();
                    adapter.notifyDataSetChanged();
                }
            }
            // Reload the profile when the cached copy is more than a minute older than the newest timestamp
            if (dictionary.get("st") == null || Double.parseDouble(String.valueOf(dictionary.get("st"))) + 60000 < chatActions.getNewestTimestamp(getActivity()).getTime()) {
                fetchProfileFromFirestore();
            }
        } else {
            // With no cached profile, the version is cleared before fetching.
            selectedChat.version = "";
            fetchProfileFromFirestore();
        }
        ((BottomActivity)getActivity()).showCardOverlay(selectedChat, "CL", null);
    }

    public final void loadChatList() {
        String chatListItemsArray = prefs.getString("chatListArray", null);
        Type arrayType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        // Gson returns null for a missing key, which is replaced by an empty list.
        chatListItems = gson.fromJson(chatListItemsArray, arrayType);
        if (chatListItems == null) {
            chatListItems = new ArrayList<HashMap<String, String>>();
        }
        chatItems.clear();
        for (int i = 0; i < chatListItems.size(); i++) {
            HashMap<String, String> msgObject = chatListItems.get(i);
            ChatItem chatItem = new ChatItem();
            chatItem.userId = msgObject.get("userID");
            chatItem.id = chatItem.userId;
            chatItem.text = msgObject.get("text");
            Calendar c = Calendar.getInstance();
            // timeInt must be a numeric string. Long.parseLong throws NumberFormatException when
            // it is missing or not a number.
            long timeLong = Long.valueOf(Long.parseLong(msgObject.get("timeInt")));
            c.setTimeInMillis(timeLong);
            chatItem.date = c.getTime();
            chatItem.name = msgObject.get("userName");
            // Rows without a msgID get the placeholder message id "abc".
            chatItem.messageId = "abc";
            if (msgObject.get("msgID") != null) {
                chatItem.messageId = msgObject.get("msgID");
            }
            // Missing s, a and ve values become empty strings, so the tap handler's equals calls
            // on delivered and status never run on null.
            if (msgObject.get("s") != null) {
                chatItem.delivered = msgObject.get("s");
            } else {
                chatItem.delivered = "";
            }
            if (msgObject.get("a") != null) {
                chatItem.status = msgObject.get("a");
            } else {
                chatItem.status = "";
            }
            if (msgObject.get("ve") != null) {
                chatItem.version = msgObject.get("ve");
            } else {
                chatItem.version = "";
            }
            chatItem.accountType = chatItem.version;
            chatItems.add(chatItem);
        }
        // Comparing obj2 to obj1 sorts newest first. For example, dates 100 and 200 put 200 first.
        // Collections.sort is stable, so equal dates keep their stored order.
        Collections.sort(chatItems, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return ((ChatItem) obj2).date.compareTo(((ChatItem) obj1).date);
            }
        });
        String notOpenedArray = prefs.getString("notOpenedArray", null);
        ArrayList<String> notOpenedIds = gson.fromJson(notOpenedArray, stringListType);
        this.notOpenedIds.clear();
        if (notOpenedIds != null) {
            this.notOpenedIds.addAll(notOpenedIds);
        }
        // Shows the empty-state view only when there are no rows. onCreateView must have set
        // emptyLayout before this runs.
        if (chatItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when offline or when the document does not exist; the overlay then keeps
     * whatever was last shown. An answer that comes after the tab was left or another chat was
     * selected is dropped too.
     */
    public final void fetchProfileFromFirestore() {
        if (chatActions.isOnline(getActivity())) {
            // Reads document p/<userId> once. Only a success listener is attached.
            com.google.android.gms.tasks.Task<DocumentSnapshot> ref = FirebaseFirestore.getInstance().collection("p").document(selectedChat.userId).get();
            ref.addOnSuccessListener( new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // The id check also guards against a late answer for a chat that is no longer
                    // selected, and isAdded guards against one that arrives after the fragment is
                    // detached.
                    if (documentSnapshot.exists() && isAdded() && documentSnapshot.getId().equals(selectedChat.userId)) {
                        HashMap<String, Object> dictionary = chatActions.mapFromDocument(documentSnapshot, 2);
                        // Overwrites the cached profile that loadChatAndOpen reads, so the next
                        // open starts from this copy.
                        prefs.edit().putString(documentSnapshot.getId(), gson.toJson(dictionary)).apply();
                        String msgID = selectedChat.messageId;
                        selectedChat = chatActions.createProfile(dictionary, selectedChat.userId, getActivity(), getResources());
                        selectedChat.messageId = msgID;
                        if (documentSnapshot.get("n") != null) {
                            prefs.edit().putString("name_" + selectedChat.userId, String.valueOf(documentSnapshot.get("n"))).apply();
                        }
                        if (documentSnapshot.get("v") != null) {
                            prefs.edit().putString("age_" + selectedChat.userId, String.valueOf(documentSnapshot.get("v"))).apply();
                        }
                        // Gender falls back to "?" when the document has no w field. Name and age
                        // are only written when present.
                        String g = "?";
                        if (documentSnapshot.get("w") != null) {
                            g = String.valueOf(documentSnapshot.get("w"));
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("gender_" + selectedChat.userId, g).apply();
                        ((BottomActivity)getActivity()).showCardOverlay(selectedChat, "CL", null);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base class; views and prefs are set up in onCreateView.
        super.onCreate(savedInstanceState);
    }

}
