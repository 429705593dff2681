/*
 * Shows the likes the user has received as a list, built from a JSON map kept in shared
 * preferences, with an optional filter and a chosen sort order. onCreate and onStart decode that
 * map into likedMeMap, and loadLikes turns it into ChatItem rows in likeList. The LikeAdapter
 * holds that same list instance, so every rebuild is followed by a notify call. Tapping a row (VIP
 * only) inflates a detail overlay with showOverlay, and openEntry then fills it, fetching the
 * profile from Firestore through fetchEntryDetails when the stored entry lacks details. The
 * notClickedArray preference marks unopened likes and is re-read before each change to it.
 */
package com.ixvebex.app;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.firebase.firestore.FirebaseFirestore;

import app.util.PrefHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.ui.ChatItem;
import app.ui.FadeOutTimer;
import app.ui.LikeAdapter;
import app.ui.LikeCarouselNavigator;
import app.ui.LikeClickListener;
import app.ui.LikeDismissListener;
import app.ui.LikeDismissListener2;
import app.ui.LikeDismissListener3;
import app.ui.MainScreen;
import app.ui.MatchClickListener;
import app.ui.UnlikeClickListener;
import app.ui.VipUpgradeClickListener2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class LikeVC extends AppCompatActivity {
    public Context context;
    public Gson gson;
    public MainScreen helper;
    public SharedPreferences prefs;

    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;


    /**
     * Decoded likedMeDic preference, keyed by Firestore document id (fetchEntryDetails writes
     * entries under documentSnapshot.getId()); each inner map holds the raw fields that loadLikes
     * reads.
     */
    public HashMap<String, HashMap<String, Object>> likedMeMap;
    public ArrayList<ChatItem> likeList = new ArrayList<>();
    /**
     * Ids of likes not yet opened, mirrored in the notClickedArray preference; loadLikes turns
     * membership into status "2".
     */
    public ArrayList<String> notClickedList = new ArrayList<String>();
    /**
     * The entry shown in the overlay or targeted by a delete dialog; it is set by openEntry and by
     * the long-press handler.
     */
    public ChatItem currentEntry = new ChatItem();
    public TextView emptyText;
    /**
     * Elapsed-realtime timestamp of the last accepted back action, used to ignore repeats within
     * 1000 ms.
     */
    public long lastBackTime = 0;
    /**
     * 0 means the overlay is not shown and 2 means it is inflated; item taps check it so only one
     * card is inflated.
     */
    public int overlayState = 0;
    public TextView nameText,ageText,cityText,heightText,jobText,aboutText;
    /**
     * Position in likeList of the last tapped or long-pressed row; openEntry reads the entry at
     * this index.
     */
    public int currentIndex = 0;
    public int loadState = 0; //0 = loaded, 2 = loading entry

    public LinearLayout overlayLayout;

    /**
     * 0 means no colour was chosen, and applyWindowColors then falls back to lightgray.
     */
    public int navBarColor = 0;
    /**
     * When it equals 2, the next onStart resets it to 0 and runs applyWindowColors once.
     */
    public int pendingReload = 0;


    public ConstraintLayout rootLayout;
    public CountDownTimer timer;

    public static final int DEFAULT_FLAG;
    static{
        DEFAULT_FLAG = 0;
    }

    /**
     * Adds one decorative star at a random point of rootLayout and animates it. It runs only once
     * the layout is at least 5 px wide. seconds is 2..5, so duration is 2000..5000 ms, while drift
     * and rotation last twice that. angle is 1..91 degrees, and the star rocks between -angle and
     * +angle forever. Finally a FadeOutTimer is started with the view and that duration.
     */
    public static void spawnStar(LikeVC vc) {
        if (vc.rootLayout.getWidth() >= 5) {
            Random random = new Random();
            int startX = random.nextInt(vc.rootLayout.getWidth() - 5);
            int startY = random.nextInt(vc.rootLayout.getHeight() - 5);
            int seconds = random.nextInt(4) + 2;
            int angle = random.nextInt(91) + 1;
            //random drift between -20dp and +20dp
            int driftX = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, random.nextInt(41), vc.getResources().getDisplayMetrics())
                    - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, vc.getResources().getDisplayMetrics()));
            // nextInt(41) gives 0..40 dp, and subtracting 20 dp centres the drift; for example, 7
            // gives -13 dp, converted to pixels for the display density. driftX above is built the
            // same way.
            int driftY = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, random.nextInt(41), vc.getResources().getDisplayMetrics())
                    - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, vc.getResources().getDisplayMetrics()));
            ConstraintSet constraintSet = new ConstraintSet();
            ImageView starView = new ImageView(vc.context);
            starView.setId(View.generateViewId());
            starView.setImageResource(random.nextInt(2) == 0 ? R.drawable.ic_star_10 : R.drawable.ic_star_20);
            // Index 0 makes the star the first child, so it is drawn beneath the existing views.
            // It is added before clone() so the copied set already contains its id.
            vc.rootLayout.addView(starView, 0);
            constraintSet.clone(vc.rootLayout);
            //6 = start, 3 = top
            constraintSet.connect(starView.getId(), 6, vc.rootLayout.getId(), 6, startX);
            constraintSet.connect(starView.getId(), 3, vc.rootLayout.getId(), 3, startY);
            constraintSet.applyTo(vc.rootLayout);
            long duration = seconds * 1000;
            ObjectAnimator moveX = ObjectAnimator.ofFloat(starView, "translationX", driftX);
            long doubleDuration = 2L * duration;
            moveX.setDuration(doubleDuration);
            moveX.start();
            ObjectAnimator moveY = ObjectAnimator.ofFloat(starView, "translationY", driftY);
            moveY.setDuration(doubleDuration);
            moveY.start();
            // The star fades in from 0 to 0.8 alpha over one duration, while its movement runs for
            // two.
            starView.setAlpha(0.0F);
            starView.animate().alpha(0.8F).setDuration(duration);
            RotateAnimation rotation = new RotateAnimation(-angle, angle, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotation.setDuration(doubleDuration);
            rotation.setRepeatMode(Animation.REVERSE);
            rotation.setRepeatCount(Animation.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            starView.startAnimation(rotation);
            new FadeOutTimer(vc, duration, duration, starView, duration).start();
        }
    }

    /**
     * Makes likeList[currentIndex] the current entry and clears its unopened mark in memory, in
     * preferences and in its row. It then either binds its text into the overlay or starts a
     * Firestore fetch. showOverlay must have run first, because the text views bound here are
     * found there.
     */
    public static void openEntry(LikeVC vc) {
        vc.currentEntry = vc.likeList.get(vc.currentIndex);

        vc.currentEntry.status = "0";

        //write that person is not in not clicked list any more
        Type notClicked = new TypeToken<ArrayList<String>>() {}.getType();
        // Re-read from preferences so the latest saved list is the one edited and written back.
        vc.notClickedList = vc.gson.fromJson(vc.prefs.getString("notClickedArray", ""), notClicked);
        // A missing preference parses to null; the list then starts empty and nothing needs
        // removing.
        if(vc.notClickedList == null){vc.notClickedList = new ArrayList<String>();}
        else if(vc.notClickedList.contains(vc.currentEntry.userId)){
            vc.notClickedList.remove(vc.currentEntry.userId);
            vc.prefs.edit().putString("notClickedArray", vc.gson.toJson(vc.notClickedList)).apply();
            // Redraws only this row, whose entry now has status "0".
            vc.adapter.notifyItemChanged(vc.currentIndex);
        }

        // details is "-" when the stored data had no cA key (see loadLikes). loadState 2 means a
        // fetch is already running, so no second one starts and the partial data is bound instead.
        // While fetching, the overlay is hidden, and the list is rebuilt when the fetch succeeds.
        if(vc.currentEntry.details.equals("-") && (vc.loadState != 2) ){
            vc.fetchEntryDetails();
            vc.hideOverlay();
        }
        else{
            vc.helper.bindProfileText(vc.nameText,vc.ageText,vc.cityText,vc.heightText,vc.jobText,vc.aboutText,vc.currentEntry,vc.context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_vc);
        prefs = getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        gson = new Gson();
        context = this;
        helper = new MainScreen();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarProfile);
        toolbar.setTitle(getString(R.string.ERHALTENE_LIKES));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        // Must be found before loadLikes, which sets its visibility and text.
        emptyText = findViewById(R.id.textViewVC1);


        // Loaded before loadLikes, because each row's status depends on membership in this list.
        Type notClicked = new TypeToken<ArrayList<String>>() {}.getType();
        notClickedList = gson.fromJson(prefs.getString("notClickedArray", ""), notClicked);
        if(notClickedList == null){notClickedList = new ArrayList<String>();}

        String stringHD = prefs.getString("likedMeDic", null);
        Type typeHD = new TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType();
        // fromJson of a missing preference gives null, which is replaced by an empty map so
        // loadLikes and onCreateOptionsMenu can use it.
        likedMeMap = gson.fromJson(stringHD, typeHD);

        if(likedMeMap == null){
            likedMeMap = new HashMap<String, HashMap<String, Object>>();
        }

        LikeVC.this.loadLikes();

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);


        // The adapter keeps this likeList instance. loadLikes clears and refills it in place, so
        // later rebuilds only need notifyDataSetChanged.
        adapter = new LikeAdapter(context, likeList);

        ((LikeAdapter) adapter).clickListener = new LikeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Stored before the VIP check, so it tracks the tapped row even when the dialog is
                // shown instead.
                currentIndex = position;
                // Opening a like is a VIP function; the others get the VIP prompt.
                if (prefs.getString("vipKey", "0").equals("0")) {
                    new AlertDialog.Builder(LikeVC.this).setTitle(R.string.VIP_FUNKTION).setMessage(R.string.DU_BENOETIGST_VIP2)
                            .setPositiveButton(R.string.VIP_WERDEN, new VipUpgradeClickListener2(LikeVC.this))
                            .setNegativeButton(R.string.ABBRECHEN_, new LikeDismissListener2(LikeVC.this)).show();
                    return;
                }
                // showOverlay must come before openEntry, which binds into the views it finds. The
                // overlayState check keeps a second tap from stacking another card.
                if (overlayState != 2) {
                    showOverlay();
                }
                openEntry(LikeVC.this);
            }
        };

        ((LikeAdapter) adapter).longClickListener = new LikeAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // Set before the dialog opens, so these fields hold the entry named in its title
                // when a button is pressed.
                currentIndex = position;
                currentEntry = likeList.get(position);
                // Asks before the like is deleted
                new AlertDialog.Builder(LikeVC.this).setTitle(currentEntry.name).setMessage(R.string.LOESCHEN_)
                        .setPositiveButton(R.string.LOESCHEN_, new UnlikeClickListener(LikeVC.this))
                        .setNegativeButton(R.string.ABBRECHEN_, new LikeDismissListener3(this)).show();
            }
        };
        recyclerView.setAdapter(adapter);
    }



    @Override
    public void onStart() {
        super.onStart();

        // Rebuilds the list only when reloadLikesVC equals "2". Removing the key first makes this
        // run once for each time the flag is set. The map is re-read because the stored copy may
        // have changed while the activity was stopped.
        if(prefs.getString("reloadLikesVC", "0").equals("2")){
            PrefHelper.remove(prefs, "reloadLikesVC");
            String stringHD = prefs.getString("likedMeDic", null);
            Type typeHD = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
            }.getType();
            likedMeMap = gson.fromJson(stringHD, typeHD);

            if (likedMeMap == null) {
                likedMeMap = new HashMap<String, HashMap<String, Object>>();
            }

            loadLikes();
            adapter.notifyDataSetChanged();
        }
        // Runs applyWindowColors once, which also removes the topmost child of the content frame.
        if(pendingReload == 2){
            pendingReload = 0;
            applyWindowColors();
        }
    }



    /**
     * Rebuilds likeList from likedMeMap. It optionally filters, converts each entry with
     * helper.createProfile, computes the overlap with the user's own four stored lists, marks
     * unopened entries, sorts, and updates the empty-state text. It clears the list first, so
     * repeated calls do not duplicate rows.
     */
    public final void loadLikes(){

        likeList.clear();

        Type language = new TypeToken<ArrayList<String>>() {}.getType();
        // The user's own choices. A missing preference gives null, which becomes an empty list and
        // so yields no overlaps.
        ArrayList<String> languageArr = gson.fromJson(prefs.getString("languageArr", ""), language);
        ArrayList<String> lookingForArr = gson.fromJson(prefs.getString("lookingForArr", ""), language);
        ArrayList<String> interestArr = gson.fromJson(prefs.getString("interestArr", ""), language);
        ArrayList<String> characterArr = gson.fromJson(prefs.getString("characterArr", ""), language);
        if(languageArr == null){languageArr = new ArrayList<String>();}
        if(lookingForArr == null){lookingForArr = new ArrayList<String>();}
        if(interestArr == null){interestArr = new ArrayList<String>();}
        if(characterArr == null){characterArr = new ArrayList<String>();}

        for (Map.Entry<String, HashMap<String, Object>> profItem : likedMeMap.entrySet()) {
            HashMap<String, Object> entryData = profItem.getValue();
            // Filtering applies only when filterLikes equals "2"; otherwise every entry in the map
            // is shown.
            if(prefs.getString("filterLikes", "0").equals("2")){

                // Under the filter, entries without a v value are dropped.
                if(entryData.get("v") == null){continue;}
                String savedAgeString = String.valueOf(entryData.get("v"));

                String savedGenderString;
                // A missing w becomes "-", which passes only when searchGender is empty or is
                // itself "-".
                if(entryData.get("w") == null){
                    savedGenderString = "-";
                }
                else{
                    savedGenderString = String.valueOf(entryData.get("w"));
                }

                ArrayList<String> languages = (ArrayList<String>) entryData.get("s");

                // v must be all digits and lie within lowerAge..upperAge inclusive (defaults 17
                // and 99). For example, "25" passes with the defaults, while "16" or "abc" is
                // skipped. An empty searchGender accepts every gender.
                if(TextUtils.isDigitsOnly(savedAgeString)){
                    if(Integer.parseInt(savedAgeString) >= prefs.getInt("lowerAge", 17) && Integer.parseInt(savedAgeString) <= prefs.getInt("upperAge", 99) && (prefs.getString("searchGender","").equals("") || prefs.getString("searchGender","").equals(savedGenderString)) ){
                        //age passes filter test
                    }
                    else{
                        continue;
                    }
                }
                else{Log.i("hallo", "error is not digits only"); continue;}

                // After the age and gender checks, an entry is kept only if filterByLanguage
                // returns at least one item for its s list.
                if(helper.filterByLanguage(prefs, languages).size() == 0){continue;}
            }


            ChatItem currentChat = helper.createProfile(entryData, profItem.getKey(), context,getResources());



            //determine common interests with me
            ArrayList<String> commonItems = new ArrayList<String>();
            // The intersection keeps the entry's own order; for example, entry [a,b,c] against
            // mine [c,a] gives [a,c].
            for (String item : currentChat.languages) {
                if (languageArr.contains(item)) {
                    commonItems.add(item);
                }
            }


            currentChat.commonLanguages = commonItems;
            // joinCommonItems turns the shared keys into display text from the option labels and
            // keys; the same pattern repeats for the other three lists.
            String readableItems = helper.joinCommonItems(helper.getLanguageOptions(getResources()), helper.getLanguageKeys(), currentChat.commonLanguages, 2, context);
            currentChat.commonLanguagesText = readableItems;

            commonItems = new ArrayList<String>();
            for (String item : currentChat.lookingFor) {
                if (lookingForArr.contains(item)) {
                    commonItems.add(item);
                }
            }
            currentChat.commonLookingFor = commonItems;
            readableItems = helper.joinCommonItems(helper.getLookingForOptions(getResources()), helper.getLookingForKeys(), currentChat.commonLookingFor, 2, context);
            currentChat.commonLookingForText = readableItems;

            commonItems = new ArrayList<String>();
            for (String item : currentChat.interests) {
                if (interestArr.contains(item)) {
                    commonItems.add(item);
                }
            }

            currentChat.commonInterests = commonItems;
            readableItems = helper.joinCommonItems(helper.getInterestOptions(getResources()), helper.getInterestKeys(), currentChat.commonInterests, 2, context);
            currentChat.commonInterestsText = readableItems;


            commonItems = new ArrayList<String>();

            for (String item : currentChat.characters) {
                if (characterArr.contains(item)) {
                    commonItems.add(item);
                }
            }

            currentChat.commonCharacters = commonItems;
            readableItems = helper.joinCommonItems(helper.getTraitOptions(getResources()), helper.getTraitKeys(), currentChat.commonCharacters, 2, context);
            currentChat.commonCharactersText = readableItems;


            // "2" marks an entry still listed in notClickedArray; openEntry later sets it to "0".
            if(notClickedList.contains(currentChat.userId)){currentChat.status = "2";}
            else{currentChat.status = "0";}

            // "-" records that the stored data lacks cA, which makes openEntry fetch the profile
            // from Firestore.
            currentChat.details = entryData.get("cA") == null ? "-" : "";
            // Total of shared items across the four lists; for example, one language and two
            // interests give 3.
            currentChat.commonCount = currentChat.commonLanguages.size() + currentChat.commonLookingFor.size() + currentChat.commonInterests.size() + currentChat.commonCharacters.size();

            likeList.add(currentChat);
        }

        // Newest first by date is the base order. Collections.sort is stable, so the count sorts
        // below keep newest first among ties.
        Collections.sort(likeList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ChatItem p1 = (ChatItem) o1;
                ChatItem p2 = (ChatItem) o2;
                return p2.date.compareTo(p1.date );
            }
        });


        // datum2 switches to oldest first. datum1 or any unrecognised value keeps newest first.
        if(prefs.getString("sortLikes", "datum1").equals("datum2")){
            Collections.sort(likeList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ChatItem p1 = (ChatItem) o1;
                    ChatItem p2 = (ChatItem) o2;
                    return p1.date.compareTo(p2.date );
                }
            });
        }
        else if(prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten1")){
            Collections.sort(likeList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ChatItem p1 = (ChatItem) o1;
                    ChatItem p2 = (ChatItem) o2;
                    // Descending count: for counts 3 and 1, compare returns 1 - 3 = -2, so the
                    // entry with 3 comes first.
                    return p2.commonCount - p1.commonCount;
                }
            });
        }
        else if(prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten2")){
            Collections.sort(likeList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ChatItem p1 = (ChatItem) o1;
                    ChatItem p2 = (ChatItem) o2;
                    // Ascending count, so entries with the fewest shared items come first.
                    return p1.commonCount - p2.commonCount;
                }
            });
        }


        //write empty text
        if(likeList.size() > 0){emptyText.setVisibility(View.GONE);}
        else{
            emptyText.setVisibility(View.VISIBLE);
            // An empty map means there are no likes at all. Otherwise the filter removed every
            // entry, and a different message is shown.
            if(likedMeMap.size() == 0){
                emptyText.setText(R.string.KEINE_OFFENEN_LIKES);
            }
            else{
                emptyText.setText(R.string.DEAKTIVIERE_FILTER);
            }
        }

    }

    /**
     * Loads the current entry's document from collection p and merges it into the saved
     * likedMeDic, then rebuilds the list. Offline, it does nothing and leaves loadState unchanged.
     */
    public final void fetchEntryDetails(){
        if(helper.isOnline(context)){
            // Set before the request so openEntry does not start a duplicate while it runs; both
            // listeners reset it to 0.
            loadState = 2;
            Task<DocumentSnapshot> docRef = FirebaseFirestore.getInstance().collection("p").document(currentEntry.userId).get();
            docRef.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // The map is re-read from preferences so the saved copy is the one updated and
                    // written back.
                    String stringHD = prefs.getString("likedMeDic", null);
                    Type typeHD = new TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType();
                    likedMeMap = gson.fromJson(stringHD, typeHD);

                    if (likedMeMap == null) {likedMeMap = new HashMap<String, HashMap<String, Object>>();}

                    // An existing document replaces the entry under its id, and a missing document
                    // removes the like altogether.
                    if(documentSnapshot.exists()){
                        HashMap<String, Object> likeData =  helper.mapFromDocument(documentSnapshot, 0);
                        likedMeMap.put(documentSnapshot.getId(),likeData);
                    }
                    else{
                        likedMeMap.remove(documentSnapshot.getId());
                    }
                    prefs.edit().putString("likedMeDic", gson.toJson(likedMeMap)).apply();
                    loadLikes();
                    adapter.notifyDataSetChanged();
                    loadState = 0;

                }
            });
            docRef.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    loadState = 0;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //toolbar back button click action
        if(item.getItemId() == android.R.id.home){
            // A second press within 1000 ms of the last accepted one is ignored; for example, a
            // tap 400 ms later returns without calling finish again.
            if (SystemClock.elapsedRealtime() - lastBackTime < 1000){
                return true;
            }
            lastBackTime = SystemClock.elapsedRealtime();
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }
        else if(item.getItemId() == R.id.action_info){

            AlertDialog alertDialog = new AlertDialog.Builder(LikeVC.this).create();


            alertDialog.setTitle(getString(R.string.ERHALTENE_LIKES));
            alertDialog.setMessage(getString(R.string.ERKLAERUNG_LIKES_TEXT));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    "OK", new LikeDismissListener(this));
            alertDialog.show();

        }
        else if(item.getItemId() == R.id.action_filter){
            // Returning from this screen runs onStart, which rebuilds the list only if
            // reloadLikesVC is "2".
            startActivity(new Intent(LikeVC.this, FilterLikes.class));
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when likedMeMap is non-empty at the time the menu is built.
        if(likedMeMap.size() > 0){
            getMenuInflater().inflate(R.menu.menu_like_vc, menu);
        }

        return true;
    }

    /**
     * Shows the detail card of the opened like over the list: swipes browse the likes, the heart
     * likes back, the cross deletes and the close button hides it.
     */
    public final void showOverlay(){
        // Marks the overlay as present, so item taps do not inflate a second card.
        overlayState = 2;
        // Inflated into the content frame, so it becomes that frame's last child; hideOverlay and
        // applyWindowColors remove it by that position.
        View.inflate(this, R.layout.card_and_background, (FrameLayout) findViewById(android.R.id.content));
        overlayLayout = findViewById(R.id.viewMain);
        nameText = overlayLayout.findViewById(R.id.name);
        ageText = overlayLayout.findViewById(R.id.infos);
        cityText = overlayLayout.findViewById(R.id.line1).findViewById(R.id.textLine);
        heightText = overlayLayout.findViewById(R.id.line2).findViewById(R.id.textLine);
        jobText = overlayLayout.findViewById(R.id.line3).findViewById(R.id.textLine);
        aboutText = overlayLayout.findViewById(R.id.line4).findViewById(R.id.textLine);
        overlayLayout.setOnTouchListener(new LikeCarouselNavigator(this, context));
        ((ImageButton) findViewById(R.id.cancelBtn)).setOnClickListener(new LikeClickListener(this));
        ((ImageButton) overlayLayout.findViewById(R.id.heart1)).setOnClickListener(new MatchClickListener(this));
        ((ImageButton) overlayLayout.findViewById(R.id.cancel1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the card first, then reuses the long-press handler, so deleting from the
                // card shows the same confirmation for currentIndex.
                hideOverlay();
                ((LikeAdapter) adapter).longClickListener.onItemLongClick(currentIndex);
            }
        });
    }

    /**
     * Removes whatever view is last in the content frame, which is the overlay only if nothing was
     * added after showOverlay. Call it only while the overlay is shown, and it sets overlayState
     * back to 0.
     */
    public final void hideOverlay(){
        overlayState = 0;
        FrameLayout rootFrame = (FrameLayout) findViewById(android.R.id.content);
        rootFrame.removeViewAt(rootFrame.getChildCount() -1);
    }

    @Override
    public void onBackPressed() {
        // Uses the same 1000 ms guard as the toolbar back button and the same closing animation.
        if (SystemClock.elapsedRealtime() - lastBackTime < 1000){
            return;
        }
        lastBackTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    /**
     * Drops ph from notClickedArray, writing the preference only when it was present. It then
     * deletes document ph from the m subcollection under the user's googleID document in
     * collection c. The delete has no listeners, so its result is not checked.
     */
    public final void markAsViewed(String ph){
        Type language = new TypeToken<ArrayList<String>>() {}.getType();
        notClickedList = gson.fromJson(prefs.getString("notClickedArray", ""), language);
        if(notClickedList == null){notClickedList = new ArrayList<String>();}
        else if(notClickedList.contains(ph)){
            notClickedList.remove(ph);
            prefs.edit().putString("notClickedArray", gson.toJson(notClickedList)).apply();
        }



        FirebaseFirestore.getInstance().collection("c").document(prefs.getString("googleID","abc")).collection("m").document(ph).delete();
    }

    /**
     * Sets the status bar colour and the navigation bar colour, using navBarColor unless it is 0.
     * Like hideOverlay, it then marks the overlay hidden and removes the last child of the content
     * frame.
     */
    public final void applyWindowColors(){
        getWindow().setStatusBarColor(context.getColor(R.color.statusBarColor));

        if(navBarColor != 0){
            getWindow().setNavigationBarColor(navBarColor);
        }
        else{
            getWindow().setNavigationBarColor(context.getColor(R.color.lightgray));
        }

        overlayState = 0;
        FrameLayout rootFrame = (FrameLayout) findViewById(android.R.id.content);

        rootFrame.removeViewAt(rootFrame.getChildCount() -1);
    }

}
