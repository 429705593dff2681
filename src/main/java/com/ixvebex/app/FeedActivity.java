/*
 * Hosts a Feed fragment under a toolbar and provides the premium gate, profile-card overlay and
 * confirm dialog that other classes call back into. The feed type comes from the string extra
 * feedInt and is set on the fragment before onCreate attaches it. showCardOverlay adds the card as
 * the last child of the content frame and removeOverlay takes that last child off again, so the
 * two are used as a pair. Back and up both close the screen with a one-second debounce.
 */
package com.ixvebex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import app.ui.MainScreen;
import app.ui.ChatItem;
import app.ui.FeedDismissListener;
import app.ui.BecomePremiumListener;
import app.ui.FeedActivityClickListener;
import app.ui.FeedItemClickListener5;
import app.ui.FeedSendListener;

import java.util.ArrayList;
import java.util.Objects;

public class FeedActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public MainScreen helper = new MainScreen();
    public Context context;
    /**
     * Time of the last accepted back or up press.
     */
    public long lastClickTime;
    /**
     * Created with the activity and attached in onCreate, where its feedType is set before the
     * transaction.
     */
    public final Feed feed;
    public final FragmentManager fragmentManager;
    /**
     * Card view while an overlay is shown and null otherwise; showCardOverlay uses it to rebind
     * instead of inflating a second card.
     */
    public LinearLayout overlayLayout;
    /**
     * Profile last passed to showCardOverlay.
     */
    public ChatItem currentItem;

    public FeedActivity() {
        new Gson();
        lastClickTime = 0;
        feed = new Feed();
        fragmentManager = getSupportFragmentManager();
        overlayLayout = null;
        currentItem = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_activity);

        prefs = getSharedPreferences("com.ixvebex.app", MODE_PRIVATE);
        context = FeedActivity.this;

        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // When present, the extra must be a decimal integer string, because Integer.parseInt
        // throws NumberFormatException otherwise. Values other than 10, 11 and 12 keep the default
        // title but are still set as the feed type.
        String feedInt = getIntent().getStringExtra("feedInt");
        if (feedInt != null) {
            int feedType = Integer.parseInt(feedInt);
            if (feedType == 10)
                toolbar.setTitle(getString(R.string.MEINE_POSTS));
            else if (feedType == 11)
                toolbar.setTitle(getString(R.string.MEINE_KOMMENTARE));
            else if (feedType == 12)
                toolbar.setTitle(getString(R.string.MEINE_FAVORITEN));

            feed.feedType = feedType;
        }

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        // Replaces whatever is in nav_host_fragment with the feed, under the tag "0".
        FragmentTransaction fragTx = fragmentManager.beginTransaction();
        fragTx.replace(R.id.nav_host_fragment, feed, String.valueOf(0));
        fragTx.commit();
    }

    /**
     * Returns false when the caller may go ahead and true when it must stop. Access is granted
     * only to unrestricted users when showFeed is "4", feedPercentile is "2",
     * helper.isPremium(prefs) is true, or the feature asked for is not "F". Restricted users
     * get the restriction notice, others the premium dialog.
     */
    public boolean requirePremium(String featureWanted) {
        // Restricted users get only the notice, and the method falls through to return true.
        if (helper.isRestricted(context)) {
            helper.getRestrictionNotice(context).show();
        }
        else {
            String showFeed = prefs.getString("showFeed","0");
            String feedPercentile = prefs.getString("feedPercentile","0");

            if (showFeed.equals("4") || feedPercentile.equals("2") || helper.isPremium(prefs)
                    || !featureWanted.equals("F")) {
                return false;
            }
            else {
                // While the activity is finishing, no dialog is shown but true is still returned.
                if (!isFinishing()) {
                    // showing the dialog only while the activity is not finishing
                    AlertDialog alertDialog = new AlertDialog .Builder(context).create();
                    alertDialog.setTitle(getString(R.string.PREMIUM_FUNKTION));
                    alertDialog.setMessage(getString(R.string.PREMIUM_FEED));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, helper.getPremiumButtonText(context, prefs),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Bundle params = new Bundle();
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    mFirebaseAnalytics.logEvent("becomePremiumShowFeed", params);

                                    // Opens VIP after logging becomePremiumShowFeed, and this
                                    // screen stays open beneath it.
                                    Intent intentVip=new Intent(FeedActivity.this, VIP.class);
                                    intentVip.putExtra("whichInt", 1);
                                    startActivity(intentVip);

                                }
                            });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.ABBRECHEN_),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        }
        // Reached on every path except the allowed one, so callers stop whether a notice or dialog
        // was shown or skipped.
        return true;
    }

    /**
     * Removes the content frame's last child, which is the overlay only if showCardOverlay added
     * it and nothing was added since; call it only while overlayLayout is set.
     */
    public void removeOverlay() {
        FrameLayout root = (FrameLayout) findViewById(android.R.id.content);
        root.removeViewAt(root.getChildCount() -1 );
        overlayLayout = null;
    }

    /**
     * Shows the profile card of a post's author over the screen (as BottomActivity does for the
     * feed tab); an open card is only rebound.
     */
    public void showCardOverlay(ChatItem profile, final String type, ArrayList<ChatItem> array) {
        currentItem = profile;
        if (overlayLayout != null) {
            helper.bindProfileCard(context, overlayLayout, profile);
            return;
        }
        // Inflating with the content frame as parent appends the card and its background as the
        // frame's last child, which removeOverlay relies on.
        View.inflate(this, R.layout.card_and_background, (FrameLayout) findViewById(android.R.id.content));
        overlayLayout = (LinearLayout) findViewById(R.id.viewMain);
        // The background's cancelBtn is looked up on the whole activity and the cancel and heart
        // buttons on the card; type and array go to their listeners.
        helper.bindProfileCard(context, overlayLayout, profile);
        ((ImageButton) findViewById(R.id.cancelBtn)).setOnClickListener(new FeedActivityClickListener(this));
        ((ImageButton) overlayLayout.findViewById(R.id.cancel1)).setOnClickListener(new FeedItemClickListener5(this, type));
        ((ImageButton) overlayLayout.findViewById(R.id.heart1)).setOnClickListener(new FeedSendListener(this, type, array));
    }

    /**
     * Static and takes the activity as its argument; it reads context.context, helper and prefs,
     * so it must run after onCreate has set them.
     */
    public static void showConfirmDialog(final FeedActivity context, final String messageType) {
        AlertDialog alertDialog = new AlertDialog.Builder(context.context).create();
        alertDialog.setTitle(context.getString(R.string.HOCHWERTIGER_CHAT));
        alertDialog.setMessage(context.getString(R.string.HOCHWERTIGER_CHAT_ANNEHMEN,
                context.getString(R.string.VERSENDEN_)));

        // The positive button passes messageType to BecomePremiumListener, and the negative one
        // closes through FeedDismissListener.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.helper.getPremiumButtonText(context.context, context.prefs),
                new BecomePremiumListener(context, messageType));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.ABBRECHEN_),
                new FeedDismissListener(context));

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Ignores presses within 1000 ms of the last accepted one.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return true;
            lastClickTime = SystemClock.elapsedRealtime();
            finish();
            overridePendingTransition(R.anim.right_slide_back,R.anim.right_slide_remove);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
