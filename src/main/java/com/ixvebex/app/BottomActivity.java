/*
 * Hosts five tab fragments (Feed, Surroundings, TwiqLive, ChatList, Me) under a bottom navigation
 * bar, and owns the top bar, the filter panel and the profile card overlay that those fragments
 * drive through public fields and methods. onCreate either hands off to StartIntro1 or builds
 * everything: the default feed language, the starting tab from the stored lastSelectedNav, the
 * badges, the top-bar buttons, location updates and Mobile Ads setup. Almost all state lives in
 * one SharedPreferences file that this activity and the fragments both read and write, so keys
 * such as searchGender, lowerAge and lastSelectedNav act as shared contracts. Location fixes are
 * geocoded off the main thread and may trigger a profile upload. A polling CountDownTimer turns a
 * loaded rewarded ad into a video-coins button.
 */
package com.ixvebex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.applovin.sdk.AppLovinPrivacySettings;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.ui.BottomActivityClickListener;
import app.ui.ChatItem;
import app.ui.BottomActivityNavListener;
import app.ui.BottomActivityClickListener2;
import app.ui.BottomClickListener;
import app.ui.AdManager;
import app.ui.BecomePremiumListener;
import app.ui.BottomDismissListener;
import app.ui.MainScreen;
import app.ui.SwipeTouchListener;
import app.ui.RewardEarnedHandler;
import app.ui.BottomDismissListener3;
import app.ui.BottomActivityClickListener3;
import app.ui.BottomClickListener2;
import app.ui.BottomNavClickListener;
import app.ui.AgeRangeListener;
import app.ui.SortOnlineListener;
import app.util.PrefHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Views are looked up in onCreate and showFilterView and stay null until then. Methods that touch
 * the top bar or the filter panel therefore must not run before those lookups, and none of them
 * run when onCreate takes the intro path.
 */
public class BottomActivity extends AppCompatActivity {
    public static final int NO_FLAGS = 0;
    public AdManager adManager;
    public CrystalRangeSeekbar ageSeekBar;
    public BottomNavigationView navView;
    public Button cancelFilter1Button;
    public Button cancelFilter2Button;
    public Button coinsButton;
    public TextView coinsLabel;
    public Context context;

    public BadgeDrawable chatBadge;
    public BadgeDrawable commentBadge;

    public Button commentsBadge;
    public LocationManager locationManager;
    private LocationUpdater locationUpdater;
    public MainScreen viewHelper;

    /**
     * Non-null only while the activity is polling for a rewarded ad. startAdTimer cancels any
     * earlier timer, and the tick that finds an ad cancels this one and clears the field.
     */
    public CountDownTimer adTimer;

    public ConstraintLayout filterView;

    /**
     * Created together with the activity object, so the initial add in onCreate and every later
     * replace from the nav listener go through the same manager.
     */
    public final FragmentManager fragmentManager = getSupportFragmentManager();

    public ImageButton languageButton;
    /**
     * Root of the inflated card overlay, or null when no card is shown. showCardOverlay,
     * hideCardOverlay and onBackPressed all test it to decide whether the overlay exists.
     */
    public LinearLayout overlayView = null;
    public TextView rowTitle;

    /**
     * Profile on the visible card. The card's button listeners read it at click time, so rebinding
     * through showCardOverlay changes which profile they act on.
     */
    public ChatItem currentProfile = null;
    /**
     * Holds the ad that adManager.getAd(2) returned once the timer found one, and is cleared as
     * soon as it is shown. A non-null value is what lets the video-coins button play an ad.
     */
    public RewardedAd rewardedAd = null;
    public LinearLayout topCoinsLayout;
    public Button videoCoinsButton;
    public LinearLayout videoCoinsLayout;
    public TextView videoCoinsLabel;
    public SharedPreferences prefs;
    /**
     * Language code whose flag is currently drawn on languageButton. onStart compares it with the
     * stored feedLanguage and redraws the flag only when the two differ.
     */
    public String feedLanguage = "";
    public LinearLayout sortSegLayout;
    /**
     * Counts one-second timer ticks. At 0 a tick only counts; from 1 to 19 each tick polls for an
     * ad; on reaching 20 a reload is requested and counting restarts from 0.
     */
    public int adWaitTicks = 0;

    public TextView genderRowText;
    public TextView sortRowText;

    public TextView distanceRowText;

    public LinearLayout rangeLayout;

    public LinearLayout genderSegLayout;

    public Button sortDistanceButton;

    public Button sortOnlineButton;

    public Button genderAllButton;
    public Button genderMaleButton;
    public Button genderFemaleButton;
    public Button doneFilterButton;
    public ImageButton rightButton;
    public ImageButton leftButton;
    public Gson gson;

    /**
     * The tab fragments are created once with the activity and reused, so the fragment objects and
     * the fields they hold outlive tab switches and can be reached through these fields at any
     * time.
     */
    public final Feed feedFragment = new Feed();
    public final Surroundings surroundingsFragment = new Surroundings();

    public final ChatList chatListFragment = new ChatList();

    public final TwiqLive liveFragment = new TwiqLive();
    public final Me meFragment = new Me();


    /**
     * Fragment currently placed in nav_host_fragment. The nav listener compares the selected tab
     * against it and skips the replace when that tab is already shown.
     */
    public Fragment currentFragment = feedFragment;
    /**
     * Exactly one of these five flags is true after onCreate or after any nav selection, because
     * onCreate sets one of them and the listener assigns all five from a single index.
     */
    public boolean feedSelected = false;
    public boolean surroundingsSelected = false;
    public boolean liveSelected = false;
    public boolean chatsSelected = false;
    public boolean meSelected = false;

    /**
     * Set to 2 on the first onStart, so that start skips the badge and top-bar refresh that
     * onCreate has just done; every later onStart refreshes.
     */
    public int resumeCount = 0;
    /**
     * Lets the first onStart after onCreate launched the intro pass without launching it a second
     * time. A later onStart with the intro still unfinished starts it again.
     */
    public int introCount = 0;
    /**
     * Last known coordinates. onCreate seeds them from preferences, each location fix replaces
     * them, and they stay 0.0 until one of those happens.
     */
    public double latitude = 0.0d;
    public double longitude = 0.0d;

    /**
     * Registered in onStart and unregistered in onStop through LocalBroadcastManager, so pushes
     * update the chat list and badges only while the activity is started.
     */
    public BroadcastReceiver newPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("NEW_PUSH")) {
                // A non-null chatListFragment.prefs is the test that the chat list has been set
                // up. Before that, a push only refreshes the two badges.
                if (chatListFragment != null && chatListFragment.prefs != null) {
                    chatListFragment.loadChatList();
                    chatListFragment.adapter.notifyDataSetChanged();
                }
                refreshChatBadge();
                refreshCommentsBadge();
            }
        }
    };

    /**
     * Current age filter. The defaults match those used when lowerAge and upperAge are read from
     * preferences, and hideFilterView copies these values into the Surroundings fragment.
     */
    public int lowerAge = 17;
    public int upperAge = 99;
    public int screenState = 0;
    /**
     * Set to 2 while the filter panel is shown and back to 0 by hideFilterView. onBackPressed
     * checks it so that back closes the panel first.
     */
    public int screenState2 = 0;
    /**
     * Set to 2 after the first showFilterView has looked up the filter views and attached their
     * listeners. Later calls only resync those views from preferences.
     */
    public int filterState = 0;
    /**
     * Age range and gender as read in onCreate. Nothing in this class changes them afterwards.
     */
    public int savedLowerAge = 17;
    public int savedUpperAge = 99;
    public String searchGender;
    // Read by ChatList before a tap; nothing here sets it.
    public boolean thump = false;


    /**
     * Registered in onCreate with a 10000 ms minimum interval and a 100 m minimum distance. Only
     * onLocationChanged does any work; the three provider callbacks are empty.
     */
    public class LocationUpdater implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // The country code is read before the new fix is processed, so the worker thread can
            // tell whether the geocoded country changed.
            String country = prefs.getString("countryCode", "");
            // The previous coordinates are copied into a throwaway Location before the fields are
            // overwritten. distanceTo below then measures the move from the last fix, or from 0,0
            // when no coordinates had been stored.
            Location oldLocation = new Location("loc");
            oldLocation.setLatitude(latitude);
            oldLocation.setLongitude(longitude);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Stored as floats so that the next onCreate can seed latitude and longitude from
            // them.
            prefs.edit().putFloat("nKoordKey", (float) location.getLatitude()).apply();
            prefs.edit().putFloat("eKoordKey", (float) location.getLongitude()).apply();
            Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
            // The lookup is a blocking network call, so it runs on a thread of its own.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Asks for at most one address. Each field is written only when the
                        // geocoder supplied it; otherwise the previously stored value stays in
                        // place.
                        List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            if (addresses.get(0).getLocality() != null) {
                                prefs.edit().putString("locality", addresses.get(0).getLocality()).apply();
                            }
                            if (addresses.get(0).getAdminArea() != null) {
                                prefs.edit().putString("administrativeArea", addresses.get(0).getAdminArea()).apply();
                            }
                            if (addresses.get(0).getCountryName() != null) {
                                prefs.edit().putString("country", addresses.get(0).getCountryName()).apply();
                            }
                            if (addresses.get(0).getCountryCode() != null) {
                                // The country code is lowercased before it is stored, and the
                                // change check below compares against this stored form.
                                prefs.edit().putString("countryCode", addresses.get(0).getCountryCode().toLowerCase()).apply();
                            }
                        }
                        // distanceTo returns metres, and dividing by 1000 gives kilometres; for
                        // example, a move of 250000 m yields 250.
                        float distance = oldLocation.distanceTo(location) / 1000.0f;
                        long previous = prefs.getLong("updated", 0L);
                        // The profile is uploaded when more than 600000 ms have passed since the
                        // stored updated time, when the move exceeds 1000 km, or when the country
                        // code changed. With no updated value stored, previous is 0, so the first
                        // fix always uploads. Nothing in this class writes updated.
                        if (previous + 600000 < Calendar.getInstance().getTimeInMillis() || ((double) distance) > 1000.0d || !country.equals(prefs.getString("countryCode", ""))) {
                            viewHelper.uploadUserProfile(context);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Removing the key instead of storing a value makes readers fall back to their default, which
     * is "all" in selectGenderFromPrefs and in hideFilterView.
     */
    public final void selectAllGenders() {
        genderRowText.setText(getString(R.string.ALLE_));
        PrefHelper.remove(prefs, "searchGender");
        viewHelper.styleSegmentsFirst(context, genderAllButton, genderMaleButton, genderFemaleButton);
    }

    /**
     * The stored codes "m" and "w" are the values that selectGenderFromPrefs and hideFilterView
     * compare against.
     */
    public final void selectMaleGender() {
        genderRowText.setText(getString(R.string.MAENNER_));
        PrefHelper.putString(prefs, "searchGender", "m");
        viewHelper.styleSegmentsSecond(context, genderAllButton, genderMaleButton, genderFemaleButton);
    }

    public final void selectFemaleGender() {
        genderRowText.setText(getString(R.string.FRAUEN_));
        PrefHelper.putString(prefs, "searchGender", "w");
        viewHelper.styleSegmentsThird(context, genderAllButton, genderMaleButton, genderFemaleButton);
    }

    /**
     * Any stored value other than "m" or "w", including a missing key, selects all genders.
     */
    public final void selectGenderFromPrefs() {
        if (prefs.getString("searchGender", "all").equals("m")) {
            selectMaleGender();
        } else if (prefs.getString("searchGender", "all").equals("w")) {
            selectFemaleGender();
        } else {
            selectAllGenders();
        }
    }

    /**
     * Online sorting is represented by the absence of sortByDistance. Distance sorting stores "2",
     * which is the value showFilterView checks.
     */
    public final void selectOnlineSort() {
        sortRowText.setText(getString(R.string.ONLINE_TITLE));
        PrefHelper.remove(prefs, "sortByDistance");
        viewHelper.selectFirstOfTwo(context, sortOnlineButton, sortDistanceButton);
    }

    public final void selectDistanceSort() {
        sortRowText.setText(getString(R.string.DISTANZ_));
        PrefHelper.putString(prefs, "sortByDistance", "2");
        viewHelper.selectSecondOfTwo(context, sortOnlineButton, sortDistanceButton);
    }

    /**
     * Returns true when the caller must stop. That happens when the user is restricted, in which
     * case the ban dialog is shown. It also happens when mode is "F", showFeed is not "4",
     * feedPercentile is not "2" and the user is not premium; the upsell dialog is shown then, or
     * nothing while finishing. Any other mode passes once the restriction check is clear.
     */
    public boolean checkFeedPremium(String mode) {
        if (viewHelper.isRestricted(context)) {
            viewHelper.buildBanDialog(context).show();
            return true;
        } else if (!prefs.getString("showFeed", "0").equals("4") && !prefs.getString("feedPercentile", "0").equals("2") && !viewHelper.isPremium(prefs) && mode.equals("F")) {
            // No dialog is built on a finishing activity, but true is still returned so that the
            // caller does not go ahead.
            if (isFinishing()) {
                return true;
            }
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(getString(R.string.PREMIUM_FUNKTION));
            dialog.setMessage(getString(R.string.PREMIUM_FEED));
            // The upsell button logs the becomePremiumShowFeed event and opens VIP with whichInt
            // 1; the other button only dismisses the dialog.
            dialog.setButton(-1, viewHelper.getPremiumButtonText(context, prefs), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    FirebaseAnalytics.getInstance(context).logEvent("becomePremiumShowFeed", new Bundle());
                    Intent intent = new Intent(BottomActivity.this, VIP.class);
                    intent.putExtra("whichInt", 1);
                    startActivity(intent);
                }
            });
            dialog.setButton(-2, context.getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static helper called from the card listeners. The upsell button gets a BecomePremiumListener
     * that carries the card type, and the other button gets a BottomDismissListener.
     */
    public static void showPremiumChatConfirm(BottomActivity activity, String type) {
        AlertDialog dialog = new AlertDialog.Builder(activity.context).create();
        dialog.setTitle(activity.context.getString(R.string.HOCHWERTIGER_CHAT));
        dialog.setMessage(activity.context.getString(R.string.HOCHWERTIGER_CHAT_ANNEHMEN, activity.context.getString(R.string.VERSENDEN_)));
        dialog.setButton(-1, activity.viewHelper.getPremiumButtonText(activity.context, activity.prefs), new BecomePremiumListener(activity, type));
        dialog.setButton(-2, activity.context.getString(R.string.ABBRECHEN_), new BottomDismissListener(activity));
        dialog.show();
    }

    /**
     * Advances the live queue and does nothing unless type is "L". The head of chatQueue is
     * removed: with mode 2 it is discarded, and with any other mode it is pushed onto pendingChats
     * so that a right swipe can bring it back. A new search then starts unless checkCurrentChat(0)
     * returns 2. Example: with queue [A,B] and pending empty, mode 0 gives queue [B] and pending
     * [A], while mode 2 gives queue [B] and pending empty.
     */
    public static void handleLiveSwipe(BottomActivity activity, String type, int mode) {
        if (type.equals("L") && activity.liveFragment != null) {
            // Recording firstSwipeLive1 as "2" stops showCardOverlay from showing the swipe hint
            // again.
            if (!activity.prefs.getString("firstSwipeLive1", "0").equals("2")) {
                PrefHelper.putString(activity.prefs, "firstSwipeLive1", "2");
            }
            TwiqLive fragment = activity.liveFragment;
            if (fragment.chatQueue.size() > 0) {
                if (mode != 2) {
                    fragment.pendingChats.add(fragment.chatQueue.get(0));
                }
                fragment.chatQueue.remove(0);
            }
            if (fragment.checkCurrentChat(0) != 2) {
                fragment.startSearch();
            }
        }
    }

    /**
     * Maps bottom-nav item ids to the indexes stored in lastSelectedNav and used as fragment tags:
     * surroundings 1, live 2, chats 3, me 4, and 0 for any other id, the feed item included.
     */
    public static int navIdToIndex(BottomActivity activity, int navItemId) {
        if (navItemId == R.id.navigation_surroundings) {
            return 1;
        }
        if (navItemId == R.id.navigation_live) {
            return 2;
        }
        if (navItemId == R.id.navigation_chats) {
            return 3;
        }
        return navItemId == R.id.navigation_me ? 4 : 0;
    }

    /**
     * Shows a profile card over the screen. Type "CL" acts on chatListFragment, "L" on
     * liveFragment, "U" on surroundingsFragment, and other types such as "F" go through the feed
     * gate. The first call inflates the card and wires the close, cancel1, heart1 and swipe
     * handlers, which capture type. While the overlay exists, later calls only store the profile
     * and rebind the card, so the handlers keep the type of the call that inflated it.
     */
    public void showCardOverlay(ChatItem profile, final String type, Object array) {
        currentProfile = profile;
        if (overlayView != null) {
            viewHelper.bindProfileCard(context, overlayView, profile);
            return;
        }
        // The card is added as the last child of the frame that findViewById returns for that id.
        // hideCardOverlay relies on this and removes the content frame's last child.
        View.inflate(this, R.layout.card_and_background, (FrameLayout) findViewById(16908290));
        overlayView = (LinearLayout) findViewById(R.id.viewMain);
        ConstraintLayout lineButtons1 = (ConstraintLayout) overlayView.findViewById(R.id.lineButtons);
        final ImageButton cancel1 = (ImageButton) lineButtons1.findViewById(R.id.cancel1);
        final ImageButton heart1 = (ImageButton) lineButtons1.findViewById(R.id.heart1);
        ImageButton cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCardOverlay();
            }
        });
        // For "CL", cancel1 and imgViewNoRed get the no_selected drawables instead of the layout's
        // own images.
        if (type.equals("CL")) {
            cancel1.setImageDrawable(context.getDrawable(R.drawable.no_selected));
            ((ImageView) lineButtons1.findViewById(R.id.imgViewNoRed)).setImageDrawable(context.getDrawable(R.drawable.no_selected_red));
        }
        viewHelper.bindProfileCard(context, overlayView, currentProfile);
        cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat-list path: a "veho" account needs premium, a banned user gets the blocked
                // dialog, and otherwise the card closes and the selected chat is removed.
                if (type.equals("CL")) {
                    if (chatListFragment.selectedChat.accountType.equals("veho") && !chatListFragment.chatActions.isPremium(chatListFragment.prefs)) {
                        chatListFragment.showPremiumDialog();
                    } else if (chatListFragment.chatActions.isBanned(chatListFragment.getActivity())) {
                        chatListFragment.chatActions.buildActionBlockedDialog(chatListFragment.getActivity()).show();
                    } else {
                        ((BottomActivity) chatListFragment.e()).hideCardOverlay();

                        chatListFragment.chatActions.removeChat(chatListFragment.prefs, chatListFragment.selectedChat);
                        chatListFragment.loadChatList();
                        // After removal the list may be one shorter. If selectedIndex now points
                        // past its end, the whole list is redrawn; for example, with 5 chats and
                        // index 4 removed, 4 >= 4. Otherwise only that row's removal is signalled,
                        // for example index 2.
                        if (chatListFragment.selectedIndex >= chatListFragment.chatItems.size()) {
                            chatListFragment.adapter.notifyDataSetChanged();
                        } else {
                            chatListFragment.adapter.notifyItemRemoved(chatListFragment.selectedIndex);
                        }
                        ((BottomActivity) chatListFragment.e()).refreshChatBadge();
                    }
                } else if (!checkFeedPremium(type)) {
                    if (currentProfile.accountType.equals("veho") && !viewHelper.isPremium(prefs)) {
                        BottomActivity.showPremiumChatConfirm(BottomActivity.this, type);
                    } else {
                        hideCardOverlay();
                        viewHelper.openVideoCall(context, prefs, BottomActivity.this, currentProfile, type);
                    }
                }
            }
        });
        heart1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("CL")) {
                    if (chatListFragment.selectedChat.accountType.equals("veho") && !chatListFragment.chatActions.isPremium(chatListFragment.prefs)) {
                        chatListFragment.showPremiumDialog();
                    } else if (chatListFragment.chatActions.isBanned(chatListFragment.getActivity())) {
                        chatListFragment.chatActions.buildActionBlockedDialog(chatListFragment.getActivity()).show();
                    } else {
                        ((BottomActivity) chatListFragment.e()).hideCardOverlay();
                        // Starts the chat with the selected item, reloads the list and redraws
                        // every row.
                        chatListFragment.chatActions.startChatWith(chatListFragment.getActivity(), chatListFragment.prefs, chatListFragment.selectedChat);
                        chatListFragment.loadChatList();
                        chatListFragment.adapter.notifyDataSetChanged();
                    }
                } else if (!checkFeedPremium(type)) {
                    if (currentProfile.accountType.equals("veho") && !viewHelper.isPremium(prefs)) {
                        BottomActivity.showPremiumChatConfirm(BottomActivity.this, type);
                    } else if (!viewHelper.sendChatRequest(context, prefs, BottomActivity.this, currentProfile, type, coinsLabel)) {
                        BottomActivity.handleLiveSwipe(BottomActivity.this, type, 2);
                    }
                }
            }
        });
        // Horizontal swipes depend on the captured type; vertical swipes always close the card.
        overlayView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                // A right swipe on live steps back. The last pendingChats entry returns to the
                // head of chatQueue and becomes currentChat. It is opened only if its userId is
                // not in seenUserIds, its parsed age lies within lowerAge..upperAge, and
                // searchGender is "all" or equals its gender. An age that Float.parseFloat cannot
                // read throws NumberFormatException.
                if (type.equals("L") && liveFragment != null) {
                    if (liveFragment.pendingChats.size() > 0) {
                        ChatItem previous = liveFragment.pendingChats.get(liveFragment.pendingChats.size() - 1);
                        liveFragment.pendingChats.remove(liveFragment.pendingChats.size() - 1);
                        liveFragment.chatQueue.add(0, previous);
                        liveFragment.currentChat = previous;
                        if (!liveFragment.seenUserIds.contains(liveFragment.currentChat.userId) && liveFragment.lowerAge <= Float.parseFloat(liveFragment.currentChat.age) && liveFragment.upperAge >= Float.parseFloat(liveFragment.currentChat.age)) {
                            if (liveFragment.preferences.getString("searchGender", "all").equals("all")) {
                                liveFragment.openChat(liveFragment.currentChat);
                            } else if (liveFragment.preferences.getString("searchGender", "all").equals(liveFragment.currentChat.gender)) {
                                liveFragment.openChat(liveFragment.currentChat);
                            }
                        }
                    }
                } else if (type.equals("CL")) {
                    // The chat list moves one row up while selectedIndex is above 0, and the
                    // fragment reopens the chat at the new index.
                    if (chatListFragment.selectedIndex > 0) {
                        chatListFragment.selectedIndex--;

                        chatListFragment.openSelectedChat();
                    }
                } else if (!type.equals("U") || surroundingsFragment == null) {
                    hideCardOverlay();
                } else if (surroundingsFragment.selectedIndex > 0) {
                    surroundingsFragment.selectedIndex--;

                    ((BottomActivity) surroundingsFragment.getActivity()).showCardOverlay(surroundingsFragment.nearbyUsers.get(surroundingsFragment.selectedIndex), "U", null);
                }
            }

            @Override
            public void onSwipeLeft() {
                if (type.equals("L")) {
                    BottomActivity.handleLiveSwipe(BottomActivity.this, "L", 0);
                } else if (type.equals("CL")) {
                    // The upper bound is the last index, so a left swipe on the last chat does
                    // nothing.
                    if (chatListFragment.selectedIndex < chatListFragment.chatItems.size() - 1) {
                        chatListFragment.selectedIndex++;

                        chatListFragment.openSelectedChat();
                    }
                } else if (!type.equals("U") || surroundingsFragment == null) {
                    hideCardOverlay();
                } else if (surroundingsFragment.selectedIndex < surroundingsFragment.nearbyUsers.size() - 1) {
                    surroundingsFragment.selectedIndex++;

                    ((BottomActivity) surroundingsFragment.getActivity()).showCardOverlay(surroundingsFragment.nearbyUsers.get(surroundingsFragment.selectedIndex), "U", null);
                }
            }

            @Override
            public void onSwipeUp() {
                hideCardOverlay();
            }

            @Override
            public void onSwipeDown() {
                hideCardOverlay();
            }
        });
        // The swipe hint appears only when the card is first inflated for live, and only until
        // handleLiveSwipe records firstSwipeLive1 as "2". It is skipped while the activity is
        // finishing.
        if (type.equals("L") && !this.prefs.getString("firstSwipeLive1", "0").equals("2") && !isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            dialog.setTitle(getString(R.string.WISCH_FUNKTION));
            dialog.setMessage(getString(R.string.WISCHE_SEITWAERTS));
            dialog.setButton(-1, getString(R.string.VERSTANDEN_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int whichButton) {
                    dialog2.dismiss();
                }
            });
            dialog.show();
        }
    }

    public void hideCardOverlay() {
        // ChatList calls this before every tap, also when no card is shown.
        if (overlayView == null) {
            return;
        }
        FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
        // Removes whatever is last in the content frame, which showCardOverlay made the card. A
        // view added to that frame after the card would be removed instead.
        contentView.removeViewAt(contentView.getChildCount() - 1);
        // Clearing the field lets the next showCardOverlay inflate and wire a fresh card with its
        // own type.
        overlayView = null;
    }

    /**
     * notOpenedArray holds a JSON array of strings, and its size becomes the badge number. A
     * missing key yields a null string, for which Gson returns null; the empty-list fallback then
     * hides the badge. Example: ["a","b"] shows 2.
     */
    public void refreshChatBadge() {
        String notOpenedArray = prefs.getString("notOpenedArray", null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> JsonNotOpenedArray = (ArrayList<String>) gson.fromJson(notOpenedArray, type);
        ArrayList<String> arrNotOpenedChats = JsonNotOpenedArray == null ? new ArrayList<>() : JsonNotOpenedArray;
        if (arrNotOpenedChats.size() > 0) {
            chatBadge.setVisible(true);
            chatBadge.setNumber(arrNotOpenedChats.size());
            return;
        }
        chatBadge.setVisible(false);
        chatBadge.setNumber(0);
    }

    /**
     * notOpenedComments holds a JSON object of string pairs, and its entry count drives two
     * badges: the commentsBadge button in the top bar and commentBadge on the first nav item. Both
     * show only when the map is non-empty and redOpenedComments is "2". The top-bar button and
     * leftButton swap visibility only while lastSelectedNav is 0.
     */
    public final void refreshCommentsBadge() {
        int selectedNav = prefs.getInt("lastSelectedNav", 0);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> notOpenedArray = (HashMap<String, String>) gson.fromJson(prefs.getString("notOpenedComments", null), type);
        HashMap<String, String> notOpenedJsonArray = notOpenedArray == null ? new HashMap<>() : notOpenedArray;
        // The count text is written even when the badge ends up hidden.
        commentsBadge.setText(String.valueOf(notOpenedJsonArray.size()));
        if (notOpenedJsonArray.size() == 0 || !prefs.getString("redOpenedComments", "0").equals("2")) {
            if (selectedNav == 0) {
                commentsBadge.setVisibility(View.GONE);
                leftButton.setVisibility(View.VISIBLE);
            }
            commentBadge.setVisible(false);
            commentBadge.setNumber(0);
            return;
        }
        if (selectedNav == 0) {
            commentsBadge.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.INVISIBLE);
        }
        commentBadge.setVisible(true);
        commentBadge.setNumber(notOpenedJsonArray.size());
    }

    /**
     * The first call binds the filter views, labels, age range bar, sort buttons and listeners,
     * then sets filterState to 2. Later calls only resync the gender buttons, the age range and
     * the age label from preferences. Either way the call sets Surroundings fetchState and
     * screenState2 to 2, shows the panel and hides the bottom nav.
     */
    public void showFilterView() {
        getWindow().setStatusBarColor(context.getColor(R.color.blueBlack));
        // Views are looked up only once; the else branch depends on an earlier call having bound
        // them.
        if (filterState != 2) {
            filterState = 2;
            filterView = (ConstraintLayout) findViewById(R.id.filterView);

            genderRowText = (TextView) findViewById(R.id.rowText1);

            genderSegLayout = (LinearLayout) findViewById(R.id.segLayout1);


            genderAllButton = (Button) genderSegLayout.findViewById(R.id.segButton1);
            genderMaleButton = (Button) genderSegLayout.findViewById(R.id.segButton2);
            genderFemaleButton = (Button) genderSegLayout.findViewById(R.id.segButton3);

            rangeLayout = (LinearLayout) findViewById(R.id.rangeLayout);

            sortRowText = (TextView) findViewById(R.id.rowText2);

            sortSegLayout = (LinearLayout) findViewById(R.id.segLayout2);


            sortOnlineButton = (Button) sortSegLayout.findViewById(R.id.segButton1);
            sortDistanceButton = (Button) sortSegLayout.findViewById(R.id.segButton2);

            rowTitle = (TextView) rangeLayout.findViewById(R.id.rowTitle);
            distanceRowText = (TextView) rangeLayout.findViewById(R.id.rowText);
            ageSeekBar = (CrystalRangeSeekbar) rangeLayout.findViewById(R.id.rangeSeekBar);
            doneFilterButton = (Button) findViewById(R.id.doneFilter);
            cancelFilter1Button = (Button) findViewById(R.id.cancelFilter1);
            cancelFilter2Button = (Button) findViewById(R.id.cancelFilter2);
            rowTitle.setText(getString(R.string.ALTER_));
            genderAllButton.setText(getString(R.string.ALLE_));
            genderMaleButton.setText(getString(R.string.MAENNER_));
            genderFemaleButton.setText(getString(R.string.FRAUEN_));
            selectGenderFromPrefs();

            genderAllButton.setOnClickListener(new BottomActivityClickListener3(this));
            genderMaleButton.setOnClickListener(new BottomClickListener2(this));
            genderFemaleButton.setOnClickListener(new BottomNavClickListener(this));
            // The bar runs from minAge to maxAge + 7; with the defaults 17 and 99 that is 17 to
            // 106. AgeRangeListener receives the unshifted maxAge.
            int minAge = prefs.getInt("minAge", 17);
            int maxAge = prefs.getInt("maxAge", 99);
            ageSeekBar.setMinValue(minAge);
            ageSeekBar.setMaxValue(maxAge + 7);

            applyAgeRange();
            ageSeekBar.setLeftThumbColor(Color.rgb(120, 120, 120));
            ageSeekBar.setLeftThumbHighlightColor(Color.rgb(100, 100, 100));
            ageSeekBar.setRightThumbColor(Color.rgb(120, 120, 120));
            ageSeekBar.setRightThumbHighlightColor(Color.rgb(100, 100, 100));
            ageSeekBar.setBarColor(Color.rgb(200, 200, 200));
            ageSeekBar.setBarHighlightColor(Color.rgb(0, 122, 255));
            ageSeekBar.setCornerRadius(12.0f);
            ageSeekBar.setOnRangeSeekbarChangeListener(new AgeRangeListener(this, maxAge));
            sortOnlineButton.setText(getString(R.string.ONLINE_TITLE));
            sortDistanceButton.setText(getString(R.string.DISTANZ_));
            if (prefs.getString("sortByDistance", "0").equals("2")) {
                selectDistanceSort();
            } else {
                selectOnlineSort();
            }

            sortOnlineButton.setOnClickListener(new SortOnlineListener(this));
            sortDistanceButton.setOnClickListener(new BottomActivityClickListener(this));
            doneFilterButton.setOnClickListener(new BottomActivityNavListener(this));
            cancelFilter1Button.setOnClickListener(new BottomActivityClickListener2(this));
            cancelFilter2Button.setOnClickListener(new BottomClickListener(this));
        } else {
            selectGenderFromPrefs();
            applyAgeRange();
            updateAgeLabel();
        }
        if (surroundingsFragment != null) {
            surroundingsFragment.fetchState = 2;
        }
        screenState2 = 2;
        filterView.setVisibility(View.VISIBLE);
        navView.setVisibility(View.GONE);
    }

    /**
     * Reloads lowerAge and upperAge from preferences and places the thumbs there, with the right
     * thumb shifted by the same 7 as the bar's maximum. For example, upperAge 99 puts it at 106,
     * the top of a default bar. The gap and start values are set before apply() is called.
     */
    public final void applyAgeRange() {
        lowerAge = prefs.getInt("lowerAge", 17);
        upperAge = prefs.getInt("upperAge", 99);
        ageSeekBar.setGap(11.0f);
        ageSeekBar.setMinStartValue(lowerAge);
        ageSeekBar.setMaxStartValue(upperAge + 7);
        ageSeekBar.apply();
    }

    /**
     * Appends "+" once upperAge has reached the stored maxAge. With maxAge 99 and lowerAge 18,
     * upperAge 99 gives "18-99+" and upperAge 40 gives "18-40".
     */
    public final void updateAgeLabel() {
        int maxAgePref = prefs.getInt("maxAge", 99);
        if (upperAge >= maxAgePref) {
            distanceRowText.setText(lowerAge + "-" + upperAge + "+");
        } else {
            distanceRowText.setText(lowerAge + "-" + upperAge);
        }
    }

    /**
     * Closes the panel and restores the status bar and nav. It then pushes the age filter into
     * Surroundings, resets its fetchState, redraws its cached results, and fetches again unless
     * the new filter fits what is already loaded.
     */
    public final void hideFilterView() {
        getWindow().setStatusBarColor(context.getColor(R.color.statusBarColor));
        filterView.setVisibility(View.GONE);
        screenState2 = 0;
        navView.setVisibility(View.VISIBLE);
        Surroundings surroundings = surroundingsFragment;
        if (surroundings != null) {
            surroundings.lowerAge = lowerAge;
            surroundings.upperAge = upperAge;
            surroundings.fetchState = 0;
            surroundings.loadCachedResults();
            surroundings.adapter.notifyDataSetChanged();
            String gender = surroundings.prefs.getString("searchGender", "all");
            // Reload only when the new filter leaves the range that is already loaded
            if (surroundings.lowerAge >= surroundings.filterLowerAge) {
                int upper = surroundings.upperAge;
                int loadedUpper = surroundings.filterUpperAge;
                // Worked cases with a loaded range of 18-30 and lower age 20. Upper 28 passes both
                // tests and 28 <= 45, so no fetch when gender matches. Upper 33 fails the first
                // test, since 33 > 30 and 33 < 45, and fetches. Upper 50 passes the first test but
                // fails the second, since 50 > 35 and 50 < 55, and fetches. With a loaded upper of
                // 50, upper 60 passes both tests and 60 <= 65, so no fetch.
                if ((upper <= loadedUpper || upper >= 45) && (upper <= loadedUpper + 5 || upper >= 55)) {
                    loadedUpper += 15;
                    // Gender check: "m" needs searchMale, "w" needs searchFemale, "all" needs
                    // both, and any other stored value passes.
                    if (upper <= loadedUpper && (!gender.equals("m") || surroundings.searchMale) && (!gender.equals("w") || surroundings.searchFemale)
                            && (!gender.equals("all") || surroundings.searchMale && surroundings.searchFemale)) {
                        return;
                    }
                }
            }
            // Reached when the lower age dropped below the loaded lower bound, the upper age left
            // the tolerated range, or the loaded data does not cover the chosen gender.
            surroundings.fetchStage = 0;
            surroundings.fetchNearbyUsers();
        }
    }

    /**
     * Writes the coin count and sets up the top-bar buttons for the tab stored in lastSelectedNav.
     * Tab 1, and tab 4 when verifyAllowed is "4", get a single left button. Tabs 2 and 3, and tab
     * 4 otherwise, get none. Index 0 or any other value gets the inbox, language and add-post
     * buttons. Listeners are replaced on every call, so they act on the tab that was current at
     * that time.
     */
    public final void updateTopBar() {
        coinsLabel.setText(String.valueOf(prefs.getInt("restCoins", 0)));
        // Declared final so that the left-button listener uses the value from this call.
        final int selectedNav = prefs.getInt("lastSelectedNav", 0);
        if (selectedNav == 1 || (selectedNav == 4 && prefs.getString("verifyAllowed", "0").equals("4"))) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            languageButton.setVisibility(View.GONE);
            commentsBadge.setVisibility(View.GONE);
            if (selectedNav == 1) {
                leftButton.setImageDrawable(context.getDrawable(R.drawable.ic_filter_list_white_24dp));
            } else {
                leftButton.setImageDrawable(context.getDrawable(R.drawable.ic_verified_24));
            }
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedNav == 1) {
                        showFilterView();
                    } else if (prefs.getString("verifiedProfile", "0").equals("0")) {
                        Intent intent = new Intent(BottomActivity.this, FaceDetection.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    } else {
                        String alertTitle = getString(R.string.VERIFIZIERTES_PROFIL);
                        String alertText = getString(R.string.DEIN_VERIFIZIERTES_PROFIL);
                        if (prefs.getString("verifiedProfile", "0").equals("2")) {
                            alertTitle = getString(R.string.VERIFIZIERUNG_LAEUFT);
                            alertText = getString(R.string.PROFIL_WIRD_VERIFIZIERT);
                        }
                        AlertDialog dialog = new AlertDialog.Builder(BottomActivity.this).create();
                        dialog.setTitle(alertTitle);
                        dialog.setMessage(alertText);
                        dialog.setButton(-1, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog2, int which) {
                                dialog2.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else if (selectedNav == 2 || selectedNav == 3 || (selectedNav == 4 && !prefs.getString("verifyAllowed", "0").equals("4"))) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            languageButton.setVisibility(View.GONE);
            commentsBadge.setVisibility(View.GONE);
        } else {
            // This branch leaves the visibility of leftButton and commentsBadge as it finds them;
            // refreshCommentsBadge sets both while index 0 is selected.
            rightButton.setVisibility(View.VISIBLE);
            languageButton.setVisibility(View.VISIBLE);
            leftButton.setImageDrawable(context.getDrawable(R.drawable.ic_inbox_24_white));

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BottomActivity.this, Notifications.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            });
            commentsBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BottomActivity.this, Notifications.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            });
            rightButton.setImageDrawable(context.getDrawable(R.drawable.ic_add_24_white));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // New posts pass through checkFeedPremium("F") first. Request code 5 brings
                    // the post back in onActivityResult.
                    if (checkFeedPremium("F")) {
                        return;
                    }
                    Intent intent = new Intent(BottomActivity.this, NewPost.class);
                    startActivityForResult(intent, 5);
                }
            });
        }
    }

    /**
     * Caches the stored feedLanguage, with "en" as default, and picks the matching flag drawable.
     * A code not in the chain gets ic_language_24_white.
     */
    public final void updateLanguageFlag() {
        feedLanguage = this.prefs.getString("feedLanguage", "en");
        languageButton.setImageDrawable(context.getDrawable(feedLanguage.equals("ch") ? R.drawable.flag_switzerland : feedLanguage.equals("en") ? R.drawable.flag_england : feedLanguage.equals("de") ? R.drawable.flag_germany : feedLanguage.equals("fr") ? R.drawable.flag_france : feedLanguage.equals("es") ? R.drawable.flag_spain : feedLanguage.equals("it") ? R.drawable.flag_italy : feedLanguage.equals("pt") ? R.drawable.flag_portugal : feedLanguage.equals("zh") ? R.drawable.flag_china : feedLanguage.equals("hi") ? R.drawable.flag_india : feedLanguage.equals("ar") ? R.drawable.flag_arabic : feedLanguage.equals("ru") ? R.drawable.flag_russia : feedLanguage.equals("id") ? R.drawable.flag_indonesia : feedLanguage.equals("ja") ? R.drawable.flag_japan : feedLanguage.equals("ko") ? R.drawable.flag_korea : feedLanguage.equals("tr") ? R.drawable.flag_turkey : feedLanguage.equals("vi") ? R.drawable.flag_vietnam : feedLanguage.equals("th") ? R.drawable.flag_thailand : feedLanguage.equals("fi") ? R.drawable.flag_finland : feedLanguage.equals("sv") ? R.drawable.flag_sweden : feedLanguage.equals("no") ? R.drawable.flag_norway : feedLanguage.equals("nl") ? R.drawable.flag_netherlands : feedLanguage.equals("bs") ? R.drawable.flag_bosnia : feedLanguage.equals("bg") ? R.drawable.flag_bulgaria : feedLanguage.equals("da") ? R.drawable.flag_denmark : feedLanguage.equals("el") ? R.drawable.flag_greece : feedLanguage.equals("is") ? R.drawable.flag_iceland : feedLanguage.equals("hr") ? R.drawable.flag_croatia : feedLanguage.equals("pl") ? R.drawable.flag_poland : feedLanguage.equals("ro") ? R.drawable.flag_romania : feedLanguage.equals("sr") ? R.drawable.flag_serbia : feedLanguage.equals("sk") ? R.drawable.flag_slovakia : feedLanguage.equals("sl") ? R.drawable.flag_slovenia : feedLanguage.equals("cs") ? R.drawable.flag_czech : feedLanguage.equals("hu") ? R.drawable.flag_hungary : feedLanguage.equals("sq") ? R.drawable.flag_albania : R.drawable.ic_language_24_white));
    }

    /**
     * Polls adManager.getAd(2) once per second for up to 1000000 ms. A tick with adWaitTicks at 0
     * only raises it to 1. Each later tick without an ad counts up, and at 20 the counter resets
     * and loadAd(2) is requested, so the following tick again only counts. When an ad is found,
     * its reward amount and the video-coins button appear, the intro dialog shows once, and the
     * timer stops itself.
     */
    public final void startAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
        }
        adWaitTicks = 0;
        adTimer = new CountDownTimer(1000000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (adWaitTicks > 0) {
                    rewardedAd = adManager.getAd(2);
                    if (rewardedAd == null) {
                        adWaitTicks++;
                        if (adWaitTicks >= 20) {
                            adWaitTicks = 0;
                            adManager.loadAd(2);
                            return;
                        }
                        return;
                    }
                    Log.i("hallo", "ad high was found");
                    videoCoinsLabel.setText(String.valueOf(rewardedAd.getRewardItem().getAmount()));
                    videoCoinsButton.setVisibility(View.VISIBLE);
                    videoCoinsLayout.setVisibility(View.VISIBLE);
                    // The intro dialog shows only when neither intro flag is "2". Storing
                    // videoCoinsIntro1 first keeps it from appearing again the next time an ad is
                    // found.
                    if (!prefs.getString("videoCoinsIntro1", "0").equals("2") && !prefs.getString("videoCoinsIntro2", "0").equals("2") && !isFinishing()) {
                        prefs.edit().putString("videoCoinsIntro1", "2").apply();
                        AlertDialog dialog = new AlertDialog.Builder(context).create();
                        dialog.setTitle(getString(R.string.VIDEO_COINS));
                        dialog.setMessage(getString(R.string.VIDEO_COINS_TEXT));
                        dialog.setButton(-1, getString(R.string.VERSTANDEN_), new BottomDismissListener3(BottomActivity.this));
                        dialog.show();
                    }
                    // Cancelling from inside onTick and clearing the field lets a later
                    // startAdTimer create a fresh timer.
                    adTimer.cancel();
                    adTimer = null;
                } else {
                    adWaitTicks++;
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    public void refreshSurroundings() {
        if (surroundingsFragment != null) {
            surroundingsFragment.showResults(2);
        }
    }

    /**
     * Handles request code 5 from NewPost. When the result code is -1 and the intent carries a
     * ChatItem under saveRecipe, the post is stored in the feed's defaultPosts by postId and shown
     * at the top.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        if (resultCode == -1) {
            if (requestCode == 5 && intentData != null) {
                ChatItem saveRecipe = (ChatItem) intentData.getSerializableExtra("saveRecipe");
                if (saveRecipe != null && feedFragment != null) {
                    if (feedFragment.defaultPosts == null) {
                        feedFragment.defaultPosts = new HashMap<>();
                    }
                    feedFragment.defaultPosts.put(saveRecipe.postId, saveRecipe);
                    // On tab 0 the post is inserted at index 0 and row 1, the former top post, is
                    // redrawn. For example, 3 posts become 4 and the list scrolls to the top.
                    if (feedFragment.currentTab == 0) {
                        feedFragment.posts.add(0, saveRecipe);
                        feedFragment.adapter.notifyItemInserted(0);
                        if (feedFragment.posts.size() > 1) {
                            feedFragment.adapter.notifyItemChanged(1);
                            feedFragment.recyclerView.scrollToPosition(0);
                        }
                    } else {
                        // On another tab the feed switches to tab 0, restyles its segment buttons,
                        // copies endReachedDefault into the endReached flag as "true" or "false",
                        // reloads its posts and redraws them.
                        feedFragment.currentTab = 0;
                        feedFragment.helper.styleSegmentsFeed(feedFragment.getActivity(), feedFragment.firstSegButton, feedFragment.secondSegButton, feedFragment.thirdSegButton);
                        HashMap<String, String> hashMap = feedFragment.flags;
                        hashMap.put("endReached", feedFragment.endReachedDefault ? "true" : "false");
                        feedFragment.loadPosts();
                        feedFragment.adapter.notifyDataSetChanged();
                        if (feedFragment.posts.size() > 1) {
                            feedFragment.recyclerView.scrollToPosition(0);
                        }
                    }
                    // The empty view is hidden because the list now holds at least this post.
                    if (feedFragment.emptyView.getVisibility() == View.VISIBLE) {
                        feedFragment.emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * While the intro is unfinished (introDone is "0" or characterArr is empty), this launches
     * StartIntro1 for request code 0 and returns at once. On that path context, gson, viewHelper
     * and every view stay null, and nothing below runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_activity);


        this.prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        if (prefs.getString("introDone", "0").equals("0") || prefs.getString("characterArr", "").equals("")) {
            Intent intent = new Intent(this, StartIntro1.class);
            intent.addFlags(65536);
            startActivityForResult(intent, 0);
            overridePendingTransition(0, 0);
            return;
        }
        this.context = this;
        gson = new Gson();
        viewHelper = new MainScreen();

        if (prefs.getString("feedLanguage", null) == null) {
            // The default feed language is the device language cut to two letters. If it is
            // supported, "de" with no stored countryCode becomes "ch" and any other supported
            // language is kept; unsupported languages fall back to "en". Example: locale language
            // "de" on a first run without countryCode stores "ch".
            String language = Locale.getDefault().getLanguage().toLowerCase();
            if (language.length() > 2) {
                language = language.substring(0, 2);
            }
            if (viewHelper.getFeedLanguages().contains(language)) {
                if (prefs.getString("countryCode", "").equals("") && language.equals("de")) {
                    prefs.edit().putString("feedLanguage", "ch").apply();
                } else {
                    prefs.edit().putString("feedLanguage", language).apply();
                }
            } else {
                prefs.edit().putString("feedLanguage", "en").apply();
            }
        }


        // Reads the same keys with the same defaults as applyAgeRange and selectGenderFromPrefs.
        lowerAge = prefs.getInt("lowerAge", 17);
        upperAge = prefs.getInt("upperAge", 99);
        prefs.getString("searchGender", "all");
        savedLowerAge = prefs.getInt("lowerAge", 17);
        savedUpperAge = prefs.getInt("upperAge", 99);
        searchGender = prefs.getString("searchGender", "all");

        navView = (BottomNavigationView) findViewById(R.id.nav_view);
        // The nav selection is set before the listener below is attached, so the listener does not
        // fire for it. The start fragment is added directly instead, tagged with its index as a
        // string, matching the tags that later replaces use.
        int startIndex = prefs.getInt("lastSelectedNav", 0);
        navView.setSelectedItemId(prefs.getInt("lastSelectedNav", 0) == 1 ? R.id.navigation_surroundings : prefs.getInt("lastSelectedNav", 0) == 2 ? R.id.navigation_live : prefs.getInt("lastSelectedNav", 0) == 3 ? R.id.navigation_chats : prefs.getInt("lastSelectedNav", 0) == 4 ? R.id.navigation_me : R.id.navigation_feed);
        if (startIndex == 1) {
            currentFragment = surroundingsFragment;
            surroundingsSelected = true;
            FragmentManager manager = this.fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.nav_host_fragment, this.surroundingsFragment, "1");
            transaction.commit();
        } else if (startIndex == 2) {
            currentFragment = liveFragment;
            liveSelected = true;
            FragmentManager manager2 = this.fragmentManager;
            FragmentTransaction transaction2 = manager2.beginTransaction();
            transaction2.add(R.id.nav_host_fragment, liveFragment, "2");
            transaction2.commit();
        } else if (startIndex == 3) {
            currentFragment = chatListFragment;
            chatsSelected = true;
            FragmentManager manager3 = this.fragmentManager;
            FragmentTransaction transaction3 = manager3.beginTransaction();
            transaction3.add(R.id.nav_host_fragment, chatListFragment, "3");
            transaction3.commit();
        } else if (startIndex == 4) {
            currentFragment = meFragment;
            meSelected = true;
            FragmentManager manager4 = this.fragmentManager;
            FragmentTransaction transaction4 = manager4.beginTransaction();
            transaction4.add(R.id.nav_host_fragment, meFragment, "4");
            transaction4.commit();
        } else {
            currentFragment = feedFragment;
            feedSelected = true;
            FragmentManager manager5 = this.fragmentManager;
            FragmentTransaction transaction5 = manager5.beginTransaction();
            transaction5.add(R.id.nav_host_fragment, feedFragment, "0");
            transaction5.commit();
        }
        // The chat badge sits on the fourth menu item and the comment badge on the first;
        // refreshChatBadge and refreshCommentsBadge keep them current.
        chatBadge = navView.getOrCreateBadge(navView.getMenu().getItem(3).getItemId());
        this.chatBadge.setBackgroundColor(getColor(R.color.darkRedColor));
        this.chatBadge.setBadgeTextColor(context.getColor(R.color.white));
        this.chatBadge.setBadgeGravity(BadgeDrawable.TOP_END);

        commentBadge = navView.getOrCreateBadge(navView.getMenu().getItem(0).getItemId());
        this.commentBadge.setBackgroundColor(getColor(R.color.darkRedColor));
        this.commentBadge.setBadgeTextColor(context.getColor(R.color.white));
        this.commentBadge.setBadgeGravity(BadgeDrawable.TOP_END);

        // Each selection is mapped to an index. The fragment is swapped only if it differs from
        // currentFragment, exactly one selected flag is set, lastSelectedNav is stored and the top
        // bar is rebuilt. Returning true keeps the item shown as selected.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int index = navIdToIndex(BottomActivity.this, menuItem.getItemId());
                Fragment target = index == 1 ? surroundingsFragment : index == 2 ? liveFragment : index == 3 ? chatListFragment : index == 4 ? meFragment : feedFragment;
                if (currentFragment != target) {
                    // Replaces the shown tab with the selected one
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.nav_host_fragment, target, String.valueOf(index));
                    transaction.commit();
                    currentFragment = target;
                }
                feedSelected = index == 0;
                surroundingsSelected = index == 1;
                liveSelected = index == 2;
                chatsSelected = index == 3;
                meSelected = index == 4;
                prefs.edit().putInt("lastSelectedNav", index).apply();
                updateTopBar();
                return true;
            }
        });

        topCoinsLayout = (LinearLayout) findViewById(R.id.topCoins);
        leftButton = (ImageButton) topCoinsLayout.findViewById(R.id.btnLeft);

        commentsBadge = (Button) topCoinsLayout.findViewById(R.id.commentsBadge);
        rightButton = (ImageButton) topCoinsLayout.findViewById(R.id.btnRight);
        languageButton = (ImageButton) topCoinsLayout.findViewById(R.id.btnLeft2);

        updateLanguageFlag();
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BottomActivity.this, FeedLanguage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        coinsButton = (Button) topCoinsLayout.findViewById(R.id.coinsBtn);
        coinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BottomActivity.this, EarnCoins.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
        coinsLabel = (TextView) topCoinsLayout.findViewById(R.id.coinsLabel);

        // restCoins defaults to 0, and updateTopBar rewrites the same label.
        coinsLabel.setText(String.valueOf(prefs.getInt("restCoins", 0)));
        videoCoinsLayout = (LinearLayout) topCoinsLayout.findViewById(R.id.linearVideo);
        videoCoinsLabel = (TextView) topCoinsLayout.findViewById(R.id.coinsLabelVideo);

        videoCoinsButton = (Button) topCoinsLayout.findViewById(R.id.coinsVideoBtn);
        // The button becomes visible only after the ad timer has found an ad. A tap plays the ad
        // with a RewardEarnedHandler, stores videoCoinsIntro2 so that the intro dialog no longer
        // shows, hides the button, and starts loading and polling for the next ad.
        videoCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rewardedAd != null) {
                    PrefHelper.putString(prefs, "videoCoinsIntro2", "2");
                    rewardedAd.show(BottomActivity.this, new RewardEarnedHandler(BottomActivity.this));
                    rewardedAd = null;
                    videoCoinsButton.setVisibility(View.GONE);
                    videoCoinsLayout.setVisibility(View.GONE);
                    adManager.loadAd(2);
                    startAdTimer();
                    return;
                }
                Log.d("TAG", "The rewarded ad wasn't ready yet.");
            }
        });

        // These stay 0.0 when no coordinates were ever stored, which is also where
        // LocationUpdater's first distance check measures from.
        latitude = (double) prefs.getFloat("nKoordKey", 0.0f);
        longitude = (double) prefs.getFloat("eKoordKey", 0.0f);
        locationManager = (LocationManager) getSystemService("location");

        // Updates are requested only when fine location permission is granted. The network
        // provider is preferred, and gps is used when only gps is on. With neither enabled,
        // locationUpdater stays null, which onDestroy checks.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            boolean gps_enabled = locationManager.isProviderEnabled("gps");
            boolean network_enabled = locationManager.isProviderEnabled("network");
            if (gps_enabled || network_enabled) {
                if (network_enabled) {
                    locationUpdater = new LocationUpdater();
                    locationManager.requestLocationUpdates("network", 10000, 100.0f, locationUpdater);
                } else {
                    locationUpdater = new LocationUpdater();
                    locationManager.requestLocationUpdates("gps", 10000, 100.0f, locationUpdater);
                }
            }
        }
        // Badges and top bar are drawn here, and the first onStart skips redrawing them because of
        // resumeCount.
        refreshChatBadge();
        refreshCommentsBadge();
        updateTopBar();

        // Runs once the Mobile Ads SDK has initialised: it logs each adapter's status, sets
        // AppLovin consent, creates adManager and loads ads 0 and 2. Until then adManager is null.
        // The video button uses adManager only after the timer has found an ad, and the timer is
        // started only here or after such a tap.
        final OnInitializationCompleteListener initializationCompleteCallback = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), Integer.valueOf(status.getLatency())));
                }
                AppLovinPrivacySettings.setHasUserConsent(true, context);

                adManager = new AdManager(context);
                adManager.loadAd(0);
                adManager.loadAd(2);
                // The timer starts when vipKey is "0" or has a length other than 1. For example,
                // "0" and "12" start it, while "2" does not.
                if (prefs.getString("vipKey", "0").equals("0") || prefs.getString("vipKey", "0").length() != 1) {
                    startAdTimer();
                }
            }
        };

        // Initialises the mobile ads SDK and reports completion to the callback above
        MobileAds.initialize(this, initializationCompleteCallback);
    }

    /**
     * Back closes the filter panel first, then a card overlay. Otherwise it moves the task to the
     * background instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (screenState2 == 2) {
            hideFilterView();
        } else if (overlayView != null) {
            hideCardOverlay();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Repeats the intro check because onCreate's intro path returns early. The first pass only
     * sets introCount, so the intro that onCreate started is not launched a second time.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (prefs.getString("introDone", "0").equals("0") || prefs.getString("characterArr", "").equals("")) {
            if (introCount != 2) {
                introCount = 2;
                return;
            }
            Intent intent = new Intent(this, StartIntro1.class);
            intent.addFlags(65536);
            startActivityForResult(intent, 0);
            overridePendingTransition(0, 0);
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NEW_PUSH");
        // Registered on every start and unregistered in every onStop, so registrations and
        // removals stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.newPushReceiver, intentFilter);
        // A stored warning of "w" is shown once, and the key is then removed so that it does not
        // appear on the next start.
        if (prefs.getString("warning", "").equals("w")) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.WARNING_TITLE);
            dialog.setMessage(getString(R.string.WARNING_TEXT));
            dialog.setButton(-1, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            PrefHelper.remove(prefs, "warning");
        }
        // The first start after onCreate skips the refresh that onCreate has already done.
        if (resumeCount != 2) {
            resumeCount = 2;
            return;
        }
        refreshChatBadge();
        refreshCommentsBadge();
        updateTopBar();
        // The flag is redrawn only when the stored language differs from the one last drawn, for
        // example after FeedLanguage changed it.
        if (!feedLanguage.equals(prefs.getString("feedLanguage", "en"))) {
            this.updateLanguageFlag();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.newPushReceiver);
    }

    /**
     * Location updates are removed only if onCreate registered a listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null && locationUpdater != null) {
            locationManager.removeUpdates(locationUpdater);
        }
    }
}
