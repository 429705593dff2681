/*
 * Gathers logic that several screens share, built on one private SharedPreferences file and
 * Firestore. Most methods read or write JSON lists and maps in prefs through a single Gson, so the
 * shape stored under a key must match what every reader of that key expects. Ban, quota, offer and
 * relative-time checks use getNewestTimestamp rather than the raw device clock. Profile, chat
 * request, vote, subscription and report methods write Firestore documents under short collection
 * and field keys. The segment methods draw the rounded button groups used by settings and the
 * feed.
 */
package app.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.Comments;
import com.ixvebex.app.Feed;
import com.ixvebex.app.R;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The app's shared helper: checks, dialogs, profile data, criteria, chat and feed actions. */
public class MainScreen {

    /**
     * The callback that doInitStartNewSession runs after theBlock has returned.
     */
    public interface MainScreenInitListener {
        void theBlock();
    }

    public Gson gson = new Gson();
    /**
     * Gson type of chatListArray: a list of string maps, one map per chat row.
     */
    public Type objectsType = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
    public boolean rules;
    /** The Comments screen this helper serves (set by Comments); reloadComments reloads through its loader. */
    public Comments commentsScreen;
    private final Type listType = new TypeToken<ArrayList<String>>() {}.getType();

    /**
     * Order matters here. getLanguageKeys and getLanguageOptions both follow this array, so name i
     * always belongs to key i.
     */
    private static final String[] LANGUAGES = {"de", "en", "fr", "es", "it", "pt", "nl", "pl", "tr", "ru", "ar",
            "el", "hr", "sr", "bs", "sq", "ro", "hu", "cs", "sk", "sl", "bg", "uk", "sv", "da", "no", "fi", "fa",
            "ku", "zh", "ja", "ko", "hi", "vi", "th"};
    /**
     * These words are matched as lower-case substrings, so a word also counts when it appears
     * inside a longer word.
     */
    private static final String[] FORBIDDEN = {"sex", "porn", "fick", "nackt", "nude", "hure", "nutte", "nazi",
            "hitler", "penis", "vagina", "whatsapp", "snapchat", "telegram", "instagram"};

    /**
     * Every prefs access inside this class goes to this file. Methods that also take a prefs
     * argument, such as sendChatRequest, mix both, so callers must pass this same file.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
    }

    private String me(SharedPreferences prefs) {
        return prefs.getString("googleID", "abc");
    }

    private ArrayList<String> list(SharedPreferences prefs, String key) {
        // Gson gives null for a missing key, so an empty list is returned instead. Callers may add
        // to the returned list and save it back.
        ArrayList<String> list = gson.fromJson(prefs.getString(key, null), listType);
        return list == null ? new ArrayList<String>() : list;
    }

    private AlertDialog okDialog(Context context, CharSequence title, CharSequence text) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
                .setPositiveButton("OK", new DismissClickListener3(this)).create();
        return dialog;
    }

    // ---- network, bans, notices ----

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** prefs "banned" holds the end of a ban in ms (MessageHandler.applyBan). */
    public boolean isBanned(Context context) {
        // The ban end is compared with getNewestTimestamp, so setting the device clock back does
        // not end a ban early once a later server time has been seen. The default of 0 never
        // counts as banned.
        return prefs(context).getLong("banned", 0) > getNewestTimestamp(context).getTime();
    }

    /** Feed ban ("bannedFeed") or a full ban. */
    public boolean isRestricted(Context context) {
        return isBanned(context) || prefs(context).getLong("bannedFeed", 0) > getNewestTimestamp(context).getTime();
    }

    public String getBanMessage(Context context) {
        SharedPreferences prefs = prefs(context);
        // The later of the two ban ends is shown. For example, when bannedFeed ends after banned,
        // the dialog shows the feed ban's date.
        long end = Math.max(prefs.getLong("banned", 0), prefs.getLong("bannedFeed", 0));
        return context.getString(R.string.GESPERRT_BIS, DateFormat.getDateInstance().format(new Date(end)));
    }

    public AlertDialog.Builder buildBanDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle(R.string.DU_GESPERRT).setMessage(getBanMessage(context))
                .setPositiveButton("OK", new DismissClickListener3(this));
    }

    public AlertDialog buildNoInternetDialog(Context context) {
        return okDialog(context, context.getString(R.string.KEINE_VERBINDUNG), context.getString(R.string.KEINE_VERBINDUNG_TEXT));
    }

    public AlertDialog buildActionBlockedDialog(Context context) {
        return okDialog(context, context.getString(R.string.FUNKTION_DEAKTIVIERT), getBanMessage(context));
    }

    public AlertDialog getRestrictionNotice(Context context) {
        return okDialog(context, context.getString(R.string.DU_GESPERRT), getBanMessage(context));
    }

    /** A notice stops creating codes: offline or banned. */
    public boolean hasNotice(Context context) {
        return !isOnline(context) || isBanned(context);
    }

    public AlertDialog getNotice(Context context) {
        // Offline takes priority: when the user is both offline and banned, the no-internet dialog
        // is shown.
        return isOnline(context) ? buildBanDialog(context).create() : buildNoInternetDialog(context);
    }

    // ---- time ----

    /** Now, or the newest server time seen ("newestTimestamp") when the device clock is behind. */
    public Date getNewestTimestamp(Context context) {
        return new Date(Math.max(System.currentTimeMillis(), prefs(context).getLong("newestTimestamp", 0)));
    }

    public String formatDateKey(Date date) {
        // Locale.US keeps the digits ASCII, so keys compare equal on any device locale. Two
        // timestamps share a key only on the same calendar day in the device time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /** statusText = how long ago the profile was active. */
    public void setRelativeTime(Context context, ChatItem item) {
        // A missing date counts as endlessly old and falls through to the last branch; a date in
        // the future gives a negative s and shows as now. For example, 5400 s ago is over 3600, so
        // integer division gives 1h; 100000 s gives 1D.
        double s = item.date == null ? Double.MAX_VALUE : (getNewestTimestamp(context).getTime() - item.date.getTime()) / 1000.0;
        if (s <= 60) item.statusText = context.getString(R.string.JETZT_);
        else if (s <= 3600) item.statusText = (int) (s / 60) + "min";
        else if (s <= 86400) item.statusText = (int) (s / 3600) + "h";
        else if (s <= 7 * 86400) item.statusText = (int) (s / 86400) + "D";
        else item.statusText = context.getString(R.string.LANGE_HER);
    }

    /** Metres as km, or miles when prefs distanceKey is "mi". */
    public String getDistanceLabel(double metres, SharedPreferences prefs, Context context) {
        boolean miles = prefs.getString("distanceKey", "km").equals("mi");
        // Example: 4000 m is about 2.49 mi, which rounds to 2 mi, or 4 km; anything below one unit
        // shows as "< 1" followed by the unit.
        double value = metres / (miles ? 1609.344 : 1000.0);
        String unit = miles ? " mi" : " km";
        return value < 1 ? "< 1" + unit : Math.round(value) + unit;
    }

    public String offerTimeLeft(Context context, SharedPreferences prefs) {
        // Whole minutes until offerEnd, never negative. For example, 125 min gives "2h 5min" and
        // 45 gives "45min".
        long min = Math.max(0, (prefs.getLong("offerEnd", 0) - getNewestTimestamp(context).getTime()) / 60000);
        return min >= 60 ? (min / 60) + "h " + (min % 60) + "min" : min + "min";
    }

    // ---- filters and id lists ----

    /** Age buckets (5 years, field "q") for lowerAge..upperAge; ["all"] for the full range or more than 10 buckets. */
    public ArrayList<String> buildAgeOptions(SharedPreferences prefs) {
        int lower = prefs.getInt("lowerAge", 17), upper = prefs.getInt("upperAge", 99);
        ArrayList<String> list = new ArrayList<>();
        // The buckets are age/5, the same q that uploadUserProfile writes. For example, 23..34
        // gives buckets 4, 5 and 6. The full 17..99 range, or a span of ten or more bucket steps,
        // gives just "all".
        if (lower <= 17 && upper >= 99 || upper / 5 - lower / 5 >= 10) {
            list.add("all");
            return list;
        }
        for (int q = lower / 5; q <= upper / 5; q++) list.add(String.valueOf(q));
        return list;
    }

    /** The languages of a profile that the user searches for (searchLanguageArr; none set = all). */
    public ArrayList<String> filterByLanguage(SharedPreferences prefs, List<String> languages) {
        ArrayList<String> result = new ArrayList<>();
        if (languages == null) return result;
        ArrayList<String> search = list(prefs, "searchLanguageArr");
        // Keeps the profile's own order. An empty search list keeps every language.
        for (String l : languages) if (search.isEmpty() || search.contains(l)) result.add(l);
        return result;
    }

    /** loveIDs / dislikeIDs: user id -> swipe time in ms (MatchVC writes, ReplayUsers reads them so). */
    public void loadIdList(String key, List<String> into, Context context) {
        // Ids are appended in HashMap key order, which is not fixed, and ids already in into are
        // skipped.
        for (String id : idMap(prefs(context), key).keySet()) if (!into.contains(id)) into.add(id);
    }

    public void removeIdFromList(String id, String key, Context context) {
        SharedPreferences prefs = prefs(context);
        HashMap<String, String> ids = idMap(prefs, key);
        // Written back only when the id was actually present.
        if (ids.remove(id) != null) prefs.edit().putString(key, gson.toJson(ids)).apply();
    }

    private HashMap<String, String> idMap(SharedPreferences prefs, String key) {
        HashMap<String, String> ids = gson.fromJson(prefs.getString(key, null), new TypeToken<HashMap<String, String>>() {}.getType());
        return ids == null ? new HashMap<String, String>() : ids;
    }

    public void addChattedId(String id, SharedPreferences prefs) {
        ArrayList<String> ids = list(prefs, "chattedIds");
        if (!ids.contains(id)) {
            ids.add(id);
            prefs.edit().putString("chattedIds", gson.toJson(ids)).apply();
        }
    }

    /** Before a chat opens: the partner is no longer unopened. */
    public void prepareChat(String userId, SharedPreferences prefs) {
        ArrayList<String> ids = list(prefs, "notOpenedArray");
        // ArrayList.remove(Object) returns true only when something was removed, so prefs are
        // written only on a change.
        if (ids.remove(userId)) prefs.edit().putString("notOpenedArray", gson.toJson(ids)).apply();
    }

    // ---- profiles ----

    /** Firestore profile -> JSON-safe map: dates as ms strings (read back with Long.parseLong), GeoPoint "l" as [lat, lon]; tile keys dropped; mode 2 also drops "l". */
    public HashMap<String, Object> mapFromDocument(DocumentSnapshot document, int mode) {
        HashMap<String, Object> map = new HashMap<>();
        Map<String, Object> data = document.getData();
        if (data == null) return map;
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            String k = e.getKey();
            // Single-character keys 2 to 6 are the tile keys that tileKeys produces and are
            // dropped. Mode 2 also drops the location.
            if (k.length() == 1 && "23456".contains(k) || mode == 2 && k.equals("l")) continue;
            // Timestamps and Dates become millisecond strings, and the GeoPoint becomes a
            // two-element list, so Gson can store the map in prefs.
            if (v instanceof Timestamp) v = String.valueOf(((Timestamp) v).toDate().getTime());
            else if (v instanceof Date) v = String.valueOf(((Date) v).getTime());
            else if (v instanceof GeoPoint) v = new ArrayList<>(Arrays.asList(((GeoPoint) v).getLatitude(), ((GeoPoint) v).getLongitude()));
            map.put(k, v);
        }
        // "st": when this copy was stored; cached copies expire by it (Surroundings, ChatList)
        map.put("st", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        return map;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> strings(Object o) {
        ArrayList<String> list = new ArrayList<>();
        // A non-list value, including null, gives an empty list. Each element is turned into a
        // string with String.valueOf.
        if (o instanceof List) for (Object x : (List<Object>) o) list.add(String.valueOf(x));
        return list;
    }

    /** A profile map (keys n, v, w, s, lA, iA, cA, l, t, ve) -> ChatItem. */
    public ChatItem createProfile(HashMap<String, Object> map, String id, Context context, Resources res) {
        SharedPreferences prefs = prefs(context);
        ChatItem item = new ChatItem();
        item.userId = id;
        item.id = id;
        item.name = map.get("n") == null ? "" : String.valueOf(map.get("n"));
        item.age = map.get("v") == null ? "" : String.valueOf(map.get("v"));
        item.gender = map.get("w") == null ? "?" : String.valueOf(map.get("w"));
        // Gender codes m and w get localized names. Anything else, including the "?" default,
        // shows "?".
        item.genderText = item.gender.equals("m") ? res.getString(R.string.MAENNLICH_)
                : item.gender.equals("w") ? res.getString(R.string.WEIBLICH_) : "?";
        item.languages = strings(map.get("s"));
        item.lookingFor = strings(map.get("lA"));
        item.interests = strings(map.get("iA"));
        item.characters = strings(map.get("cA"));
        item.version = map.get("ve") == null ? "" : String.valueOf(map.get("ve"));
        item.accountType = item.version;
        // t can be a millisecond string or a number that Gson read as a Double, such as "1.23E12";
        // parsing through double accepts both forms. A missing t gives the epoch, which
        // setRelativeTime shows as long ago.
        item.date = new Date(map.get("t") == null ? 0 : (long) Double.parseDouble(String.valueOf(map.get("t"))));
        List<String> l = strings(map.get("l"));
        // A distance is computed only when the profile has a two-value location and an own
        // position is stored. Own coordinates of exactly 0,0 count as unknown.
        if (l.size() == 2 && (prefs.getFloat("nKoordKey", 0) != 0 || prefs.getFloat("eKoordKey", 0) != 0)) {
            float[] d = new float[1];
            Location.distanceBetween(prefs.getFloat("nKoordKey", 0), prefs.getFloat("eKoordKey", 0),
                    Double.parseDouble(l.get(0)), Double.parseDouble(l.get(1)), d);
            item.distance = (double) d[0];
            item.distanceLabel = getDistanceLabel(d[0], prefs, context);
        } else {
            // An unknown distance gets a very large sentinel instead of null. distanceLabel stays
            // null, so bindProfileText leaves the distance out.
            item.distance = 9.9999999E7d;
        }
        return item;
    }

    // ---- criteria ----

    private ArrayList<String> keys(int n) {
        ArrayList<String> keys = new ArrayList<>();
        // Produces keys "1".."n", which map by index onto the option lists below: key "3" names
        // option index 2.
        for (int i = 1; i <= n; i++) keys.add(String.valueOf(i));
        return keys;
    }

    public ArrayList<String> getLanguageKeys() {
        return new ArrayList<>(Arrays.asList(LANGUAGES));
    }

    public ArrayList<String> getLookingForKeys() {
        // Six keys for the six looking-for names. The key counts must stay equal to the option
        // list sizes, or joinCommonItems could index past a names list.
        return keys(6);
    }

    public ArrayList<String> getInterestKeys() {
        return keys(12);
    }

    public ArrayList<String> getTraitKeys() {
        return keys(12);
    }

    /** Language names in the app's language. */
    public ArrayList<String> getLanguageOptions(Resources res) {
        Locale locale = res.getConfiguration().getLocales().get(0);
        ArrayList<String> names = new ArrayList<>();
        // Each code is named in the UI locale; for example, "de" under an English UI reads as
        // German.
        for (String key : LANGUAGES) names.add(new Locale(key).getDisplayLanguage(locale));
        return names;
    }

    public ArrayList<String> getLookingForOptions(Resources res) {
        // These names are fixed German strings, not resources, and their order is the key order.
        return new ArrayList<>(Arrays.asList("Freundschaft", "Chatten", "Dates", "Beziehung", "Sprachpartner", "Unternehmungen"));
    }

    public ArrayList<String> getInterestOptions(Resources res) {
        return new ArrayList<>(Arrays.asList("Sport", "Musik", "Reisen", "Filme", "Lesen", "Kochen", "Gaming", "Kunst",
                "Natur", "Tanzen", "Mode", "Technik"));
    }

    public ArrayList<String> getTraitOptions(Resources res) {
        return new ArrayList<>(Arrays.asList("Lustig", "Ruhig", "Offen", "Schüchtern", "Abenteuerlustig", "Kreativ",
                "Sportlich", "Romantisch", "Ehrlich", "Spontan", "Nachdenklich", "Gesellig"));
    }

    /** The names of the chosen keys, joined with ", "; mode 0 gives "-" when none. */
    public String joinCommonItems(List<String> names, List<String> keys, List<String> chosen, int mode, Context context) {
        StringBuilder sb = new StringBuilder();
        if (chosen != null) for (String key : chosen) {
            // Keys that are not in keys are skipped. Any index found is valid in names only
            // because the paired lists have equal sizes.
            int i = keys.indexOf(key);
            if (i < 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(names.get(i));
        }
        // Modes other than 0 give an empty string when nothing matches.
        return sb.length() == 0 && mode == 0 ? "-" : sb.toString();
    }

    /** Own languages (languageArr), else the device language; "en" always included. */
    public ArrayList<String> getDefaultLanguages(Context context, SharedPreferences prefs) {
        ArrayList<String> langs = list(prefs, "languageArr");
        String device = Locale.getDefault().getLanguage();
        // The device language is added only when no own languages are stored and it is a supported
        // key; "en" is then appended. For example, an unset profile on a French device gives [fr,
        // en].
        if (langs.isEmpty() && getLanguageKeys().contains(device)) langs.add(device);
        if (!langs.contains("en")) langs.add("en");
        return langs;
    }

    public List<String> getFeedLanguages() {
        return getLanguageKeys();
    }

    // ---- own profile upload ----

    private int age(SharedPreferences prefs) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(prefs.getLong("birthday", 0));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year is taken off until this year's birthday has been reached, and the result is
        // capped at 99.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) age--;
        return Math.min(age, 99);
    }

    /** The keys "2".."6" of TileGrid's longitude cells (whole, halves, quarters, eighths, sixteenths) for a longitude. */
    public HashMap<String, String> tileKeys(double longitude) {
        // Math.floor keeps the fraction in [0, 1) for negative longitudes too, so -0.3 gives x =
        // -1 and f = 0.7. Example: 13.4 gives 13, 131, 132, 134 and 1307.
        int x = (int) Math.floor(longitude);
        double f = longitude - x;
        HashMap<String, String> tiles = new HashMap<>();
        tiles.put("2", String.valueOf(x));
        tiles.put("3", x + "" + ((int) (f * 2) + 1));
        tiles.put("4", x + "" + ((int) (f * 4) + 1));
        tiles.put("5", x + "" + ((int) (f * 8) + 1));
        // Sixteenths are zero-padded to two digits, so cells 1 to 16 all have the same width.
        tiles.put("6", x + String.format(Locale.US, "%02d", (int) (f * 16) + 1));
        return tiles;
    }

    /** Replaces the own profile p/{googleID} (only this writes it): the fields the Surroundings, Match and Live queries read. */
    public void uploadUserProfile(Context context) {
        SharedPreferences prefs = prefs(context);
        // A banned user's server profile is left untouched.
        if (isBanned(context)) return;
        HashMap<String, Object> data = new HashMap<>();
        int age = age(prefs);
        data.put("n", prefs.getString("name", ""));
        data.put("v", String.valueOf(age));
        // q is the five-year bucket that buildAgeOptions queries by.
        data.put("q", String.valueOf(age / 5));
        String gender = prefs.getString("gender", "?");
        if (!gender.equals("?")) data.put("w", gender);
        data.put("s", list(prefs, "languageArr"));
        data.put("lA", list(prefs, "lookingForArr"));
        data.put("iA", list(prefs, "interestArr"));
        ArrayList<String> traits = list(prefs, "characterArr");
        if (!traits.isEmpty()) data.put("cA", traits);
        data.put("c", prefs.getString("countryCode", "xx"));
        data.put("t", FieldValue.serverTimestamp());
        boolean verified = prefs.getString("verifiedProfile", "0").equals("4");
        // ve is written only for verified profiles: "veho" when hochwertigeChats is "2", otherwise
        // "ve".
        if (verified) data.put("ve", prefs.getString("hochwertigeChats", "0").equals("2") ? "veho" : "ve");
        float lat = prefs.getFloat("nKoordKey", 0), lon = prefs.getFloat("eKoordKey", 0);
        // Own coordinates of 0,0 mean no stored position. In that case no location, no tile keys
        // and no y or u are written.
        boolean located = lat != 0 || lon != 0;
        if (located) {
            data.put("l", new GeoPoint(lat, lon));
            data.putAll(tileKeys(lon));
            data.put("y", "4");
        }
        // u and r are present unless the matching visibility setting is "2"; u also needs a
        // location.
        if (located && !prefs.getString("sichtbarUmgebung", "0").equals("2")) data.put("u", "u");
        if (!traits.isEmpty()) data.put("g", "g");
        if (!prefs.getString("sichtbarRandom", "0").equals("2")) data.put("r", "r");
        // set replaces the whole document, so a field left out here (w, cA, ve, l, the tile keys,
        // y, u, g or r) is removed from the server copy rather than kept.
        FirebaseFirestore.getInstance().collection("p").document(me(prefs)).set(data);
        // updated records the local upload time, not the server time.
        prefs.edit().putLong("updated", Calendar.getInstance().getTimeInMillis()).apply();
    }

    // ---- binding ----

    public void bindProfileText(TextView name, TextView infos, TextView line1, TextView line2, TextView line3,
                                TextView line4, ChatItem item, Context context) {
        Resources res = context.getResources();
        name.setText(item.name);
        String info = item.age + ", " + (item.genderText == null ? "?" : item.genderText);
        // A null distanceLabel (unknown distance) leaves only age and gender.
        infos.setText(item.distanceLabel == null ? info : info + ", " + item.distanceLabel);
        // A precomputed common-items text wins. Otherwise the profile's own keys are joined, which
        // gives "-" when there are none.
        line1.setText(item.commonLanguagesText != null ? item.commonLanguagesText : joinCommonItems(getLanguageOptions(res), getLanguageKeys(), item.languages, 0, context));
        line2.setText(item.commonLookingForText != null ? item.commonLookingForText : joinCommonItems(getLookingForOptions(res), getLookingForKeys(), item.lookingFor, 0, context));
        line3.setText(item.commonInterestsText != null ? item.commonInterestsText : joinCommonItems(getInterestOptions(res), getInterestKeys(), item.interests, 0, context));
        line4.setText(item.commonCharactersText != null ? item.commonCharactersText : joinCommonItems(getTraitOptions(res), getTraitKeys(), item.characters, 0, context));
    }

    /** Binds a card_and_background card (viewMain). */
    public void bindProfileCard(Context context, LinearLayout card, ChatItem item) {
        bindProfileText(card.findViewById(R.id.name), card.findViewById(R.id.infos),
                card.findViewById(R.id.line1).findViewById(R.id.textLine), card.findViewById(R.id.line2).findViewById(R.id.textLine),
                card.findViewById(R.id.line3).findViewById(R.id.textLine), card.findViewById(R.id.line4).findViewById(R.id.textLine),
                item, context);
    }

    /** Rating rows: rater id, name, age/gender details. */
    public void prepareItem(Context context, ChatItem item) {
        // Rating rows carry the rater id in code, which is copied into userId.
        item.userId = item.code;
        // The literal string "null" also counts as no detail.
        item.detailPrefix = item.detail == null || item.detail.equals("null") ? "" : item.detail + ", ";
        item.detailSuffix = "m".equals(item.note) ? context.getString(R.string.MAENNLICH_)
                : "w".equals(item.note) ? context.getString(R.string.WEIBLICH_) : "";
        if (item.comment == null) item.comment = item.text == null ? "" : item.text;
    }

    /** Own posts stand out. */
    public void applyProfileColor(Context context, ChatItem post, ConstraintLayout card, TextView text) {
        boolean own = post.userId != null && post.userId.equals(me(prefs(context)));
        card.setBackgroundColor(context.getColor(own ? R.color.lightgray : R.color.white));
        text.setTextColor(context.getColor(R.color.black));
    }

    // ---- segments ----

    private void segment(Context context, Button button, int position, boolean selected) {
        // An 8 dp corner radius converted to pixels for this screen.
        float r = 8 * context.getResources().getDisplayMetrics().density;
        // Only the outer ends of the group are rounded: position 0 rounds the left corners,
        // position 2 the right corners, and position 1 none.
        float left = position == 0 ? r : 0, right = position == 2 ? r : 0;
        GradientDrawable bg = new GradientDrawable();
        // GradientDrawable takes four corner pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        bg.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
        int color = context.getColor(R.color.mainCol1);
        bg.setStroke((int) (context.getResources().getDisplayMetrics().density), color);
        bg.setColor(selected ? color : context.getColor(R.color.white));
        button.setBackground(bg);
        button.setTextColor(selected ? context.getColor(R.color.white) : color);
    }

    private void segments(Context context, int selected, Button... buttons) {
        // In a group of two, the second button takes position 2 so it gets the right-hand
        // rounding.
        for (int i = 0; i < buttons.length; i++) segment(context, buttons[i], buttons.length == 2 && i == 1 ? 2 : i, i == selected);
    }

    public void styleSegmentsFirst(Context context, Button b1, Button b2, Button b3) {
        segments(context, 0, b1, b2, b3);
    }

    public void styleSegmentsSecond(Context context, Button b1, Button b2, Button b3) {
        segments(context, 1, b1, b2, b3);
    }

    public void styleSegmentsThird(Context context, Button b1, Button b2, Button b3) {
        segments(context, 2, b1, b2, b3);
    }

    public void selectFirstOfTwo(Context context, Button b1, Button b2) {
        segments(context, 0, b1, b2);
    }

    public void selectSecondOfTwo(Context context, Button b1, Button b2) {
        segments(context, 1, b1, b2);
    }

    /** The feed's tab bar with the first tab selected (Feed styles tabs 2 and 3 itself). */
    public void styleSegmentsFeed(Context context, Button b1, Button b2, Button b3) {
        segment(context, b1, 0, true);
        b2.setBackground(context.getDrawable(R.drawable.background_seg_button2_feed));
        b3.setBackground(context.getDrawable(R.drawable.background_seg_button3_feed));
        for (Button b : new Button[]{b1, b2, b3}) b.setTextColor(context.getColor(R.color.white));
    }

    // ---- paid ----

    /** VIP or Premium: prefs vipKey / premiumKey set and not "0" (the server sync removes them). */
    public boolean isPremium(SharedPreferences prefs) {
        // Either key holding any value other than "0" counts as paid.
        return !prefs.getString("vipKey", "0").equals("0") || !prefs.getString("premiumKey", "0").equals("0");
    }

    public CharSequence getPremiumButtonText(Context context, SharedPreferences prefs) {
        // The free-trial text is shown only to non-paying users whose introOffer is still "0".
        return context.getString(!isPremium(prefs) && prefs.getString("introOffer", "0").equals("0")
                ? R.string.TAGE_3_GRATIS : R.string.VIP_WERDEN);
    }

    // ---- quotas, codes ----

    /** Free uses left today of a quota stored as {currentInt, date} under key. */
    public Integer getRemainingQuota(String key, Integer max, Context context) {
        HashMap<String, String> info = gson.fromJson(prefs(context).getString(key, null),
                new TypeToken<HashMap<String, String>>() {}.getType());
        // No record, or a record missing a field, means nothing has been used yet.
        if (info == null || info.get("date") == null || info.get("currentInt") == null) return max;
        String today = formatDateKey(getNewestTimestamp(context));
        // A record from another day resets the quota. For example, max 3 with currentInt 2 today
        // leaves 1, and the result never drops below 0.
        if (!today.equals(formatDateKey(new Date(Long.parseLong(info.get("date")))))) return max;
        return Math.max(0, max - Integer.parseInt(info.get("currentInt")));
    }

    /** codeDic[code][kind][id] = now; kind "a" = sent to, "e" = entered by. */
    @SuppressWarnings("unchecked")
    public void updateSeenEntry(SharedPreferences prefs, String id, String code, String kind) {
        HashMap<String, HashMap<String, Object>> codes = gson.fromJson(prefs.getString("codeDic", null),
                new TypeToken<HashMap<String, HashMap<String, Object>>>() {}.getType());
        if (codes == null || codes.get(code) == null) return;
        // This is an unchecked cast, so the value under kind must be a map in the stored JSON.
        Map<String, Object> seen = (Map<String, Object>) codes.get(code).get(kind);
        if (seen == null) seen = new HashMap<>();
        seen.put(id, String.valueOf(System.currentTimeMillis()));
        codes.get(code).put(kind, seen);
        prefs.edit().putString("codeDic", gson.toJson(codes)).apply();
    }

    /** SearchPeople: a tap on a code row (rows 4..) opens that code in CodeVerwalten. */
    public void showCodeDetail(CodeListAdapter adapter, ArrayList<ChatItem> codes, int position, Context context,
            com.ixvebex.app.SearchPeople people, AlertDialog dialog, java.lang.ref.WeakReference<Activity> activity) {
        // Rows before 4 are not codes. A stale position, or an activity that has already been
        // collected, does nothing.
        if (position < 4 || position - 4 >= codes.size() || activity.get() == null) return;
        Intent intent = new Intent(context, com.ixvebex.app.CodeVerwalten.class);
        intent.putExtra("code", codes.get(position - 4).code);
        intent.putExtra("name", codes.get(position - 4).name);
        activity.get().startActivity(intent);
    }

    /** SearchPeople under the rules: creates a new code (theBlock), then tells the listener. */
    public void doInitStartNewSession(CodeListAdapter adapter, SharedPreferences prefs, Context context,
            com.ixvebex.app.SearchPeople people, MainScreenInitListener listener, Object extra) {
        theBlock(adapter, prefs, context, people, extra);
        if (listener != null) listener.theBlock();
    }

    /** SearchPeople: a new automatic code, unless a notice (offline, banned) or a running creation stops it. */
    public void theBlock(CodeListAdapter adapter, SharedPreferences prefs, Context context,
            com.ixvebex.app.SearchPeople people, Object extra) {
        if (hasNotice(context)) {
            getNotice(context).show();
        } else if (people.requestState != 2) {
            people.generateRandomCode(4);
        }
    }

    /** The first forbidden word in text, "" when clean. */
    public String findForbiddenWord(String text) {
        // Lower-casing with Locale.ROOT keeps the result the same whatever the device locale's
        // case rules are.
        String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (String word : FORBIDDEN) if (lower.contains(word)) return word;
        return "";
    }

    /** The invite message in values "chosenLanguage" (de/fr/en), signed with "useNameStr", with the app link. */
    public String buildInviteText(SharedPreferences prefs, int mode, HashMap<String, String> values, String countryCode) {
        String lang = values.get("chosenLanguage"), name = values.get("useNameStr");
        // A null or blank name selects the anonymous wording.
        boolean anonymous = name == null || name.trim().isEmpty();
        if ("de".equals(lang)) return (anonymous ? "Jemand möchte anonym mit dir chatten" : name + " möchte mit dir chatten")
                + ": " + prefs.getString("linkDE", "https://share.example/app");
        if ("fr".equals(lang)) return (anonymous ? "Quelqu'un veut discuter avec toi anonymement" : name + " veut discuter avec toi")
                + " : " + prefs.getString("linkFR", "https://share.example/fr");
        // Any other language, including none, gets the English text.
        return (anonymous ? "Someone wants to chat with you anonymously" : name + " wants to chat with you")
                + ": " + prefs.getString("linkEN", "https://share.example/go");
    }

    /** The status view a request hands over is the top bar's coins label: it shows the coins. */
    public void updateStatusView(SharedPreferences prefs, TextView statusView, int position) {
        if (statusView != null) statusView.setText(String.valueOf(prefs.getInt("restCoins", 0)));
    }

    private void useQuota(Context context, String key, int max) {
        // The stored count is the number already used plus one. For example, max 3 with 1 left
        // stores 3. A record from another day starts again at 1, because getRemainingQuota returns
        // max for it.
        int used = max - getRemainingQuota(key, max, context) + 1;
        HashMap<String, String> info = new HashMap<>();
        info.put("currentInt", String.valueOf(used));
        info.put("date", String.valueOf(getNewestTimestamp(context).getTime()));
        prefs(context).edit().putString(key, gson.toJson(info)).apply();
    }

    // ---- chats ----

    private void openChat(Context context, String userId, String name) {
        // The target class is set by name. A context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK to start one.
        Intent intent = new Intent().setClassName(context, "com.ixvebex.app.Chat");
        intent.putExtra("userID", userId);
        intent.putExtra("userName", name);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void message(SharedPreferences prefs, String partnerId, String answer) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("i", me(prefs));
        data.put("u", prefs.getString("name", ""));
        data.put("a", answer);
        data.put("t", FieldValue.serverTimestamp());
        // The message is added to c/{partnerId}/m with an automatic id and carries the own id,
        // name and answer.
        FirebaseFirestore.getInstance().collection("c").document(partnerId).collection("m").add(data);
    }

    /** An existing chat partner opens the chat (true); a banned user gets the ban dialog (true); else false. */
    public boolean tryOpenChat(Activity activity, SharedPreferences prefs, Activity host, ChatItem item) {
        if (isBanned(activity)) {
            buildBanDialog(activity).show();
            return true;
        }
        // Only partners already in chattedIds open directly. Others return false and nothing is
        // changed.
        if (!list(prefs, "chattedIds").contains(item.userId)) return false;
        prepareChat(item.userId, prefs);
        openChat(host, item.userId, item.name);
        return true;
    }

    /** The card's left action: opens a chat with the profile directly. */
    public void openVideoCall(Context context, SharedPreferences prefs, Activity activity, ChatItem item, String type) {
        if (isBanned(context)) {
            buildBanDialog(context).show();
            return;
        }
        // Recording the id first makes later tryOpenChat calls open this chat directly.
        addChattedId(item.userId, prefs);
        openChat(activity, item.userId, item.name);
    }

    /** Writes a chat request a/{me}/a/{id}; returns true when it was stopped (ban, no free request). */
    public boolean sendChatRequest(Context context, SharedPreferences prefs, Activity activity, ChatItem item, String type, TextView coinsLabel) {
        if (isBanned(context)) {
            buildBanDialog(context).show();
            return true;
        }
        // The daily limit is maxChat (default 3) plus extraChat. Paying users skip the check
        // below.
        int max = prefs.getInt("maxChat", 3) + prefs.getInt("extraChat", 0);
        if (!isPremium(prefs) && getRemainingQuota("chatNumberDic", max, context) <= 0) {
            okDialog(context, context.getString(R.string.UNLIMITIERTE_CHATS_TITLE), context.getString(R.string.UNLIMITIERTE_CHATS_TEXT)).show();
            return true;
        }
        // The quota and requestedArray are updated before the Firestore write starts, so they
        // already count while the write is pending.
        useQuota(context, "chatNumberDic", max);
        ArrayList<String> requested = list(prefs, "requestedArray");
        if (!requested.contains(item.id)) requested.add(item.id);
        prefs.edit().putString("requestedArray", gson.toJson(requested)).apply();
        HashMap<String, Object> data = new HashMap<>();
        data.put("n", prefs.getString("name", ""));
        // The type is stored lower-cased under aa.
        data.put("aa", type.toLowerCase(Locale.ROOT));
        data.put("t", FieldValue.serverTimestamp());
        FirebaseFirestore.getInstance().collection("a").document(me(prefs)).collection("a").document(item.id).set(data)
                .addOnSuccessListener(new PostSentListener(this, context, "chatRequest" + type, prefs, coinsLabel, 0, activity))
                .addOnFailureListener(new PermissionRequestFailureListener(this, prefs, requested, item, activity, context));
        return false;
    }

    private String partner(ChatItem item) {
        // userId wins when it is non-empty; otherwise id is used.
        return item.userId != null && !item.userId.isEmpty() ? item.userId : item.id;
    }

    /** Accepts a chat request: answer "y", partner becomes a chat, and the chat opens. */
    public void startChatWith(Context context, SharedPreferences prefs, ChatItem item) {
        String id = partner(item);
        message(prefs, id, "y");
        addChattedId(id, prefs);
        ArrayList<HashMap<String, String>> chats = gson.fromJson(prefs.getString("chatListArray", null), objectsType);
        if (chats != null) {
            // Every cached row of this partner loses its a field. The list is saved even when no
            // row matched.
            for (HashMap<String, String> chat : chats) if (id.equals(chat.get("userID"))) chat.remove("a");
            prefs.edit().putString("chatListArray", gson.toJson(chats)).apply();
        }
        openChat(context, id, item.name);
    }

    /** Declines a chat request: answer "d", the row and its messages go. */
    public void removeChat(SharedPreferences prefs, ChatItem item) {
        String id = partner(item);
        message(prefs, id, "d");
        ArrayList<HashMap<String, String>> chats = gson.fromJson(prefs.getString("chatListArray", null), objectsType);
        if (chats != null) {
            // The loop runs backwards so that removing a row does not skip the row after it.
            for (int i = chats.size() - 1; i >= 0; i--) if (id.equals(chats.get(i).get("userID"))) chats.remove(i);
            prefs.edit().putString("chatListArray", gson.toJson(chats)).apply();
        }
        prepareChat(id, prefs);
        // The cached messages of this partner are dropped along with the row.
        prefs.edit().remove("messagesArray_" + id).apply();
    }

    /** A like back (match): c/{userId}/m gets the own profile data. */
    public void updateRequestRecord(HashMap<String, Object> data, String userId, Context context) {
        SharedPreferences prefs = prefs(context);
        data.put("i", me(prefs));
        data.put("n", prefs.getString("name", ""));
        data.put("v", String.valueOf(age(prefs)));
        data.put("w", prefs.getString("gender", "?"));
        data.put("m", "2");
        data.put("t", FieldValue.serverTimestamp());
        // Stored under the own id: the receiver reads the document id as the sender ("y").
        FirebaseFirestore.getInstance().collection("c").document(userId).collection("m").document(me(prefs)).set(data);
    }

    // ---- feed ----

    /** Toggles the own up-vote on a post (t/{postId}: voters "z", count "u"); true = changed. */
    public boolean voteOnPost(Activity activity, SharedPreferences prefs, ChatItem post, int action, Object comment) {
        String me = me(prefs);
        if (post.zMap == null) post.zMap = new HashMap<>();
        HashMap<String, String> voted = gson.fromJson(prefs.getString("votedDic", null), new TypeToken<HashMap<String, String>>() {}.getType());
        if (voted == null) voted = new HashMap<>();
        // action 2 is a down-vote ("d"), else an up-vote; the same vote again takes it back
        String vote = action == 2 ? "d" : "u";
        // The old vote is undone first: removing a "d" adds 1 and removing a "u" subtracts 1.
        String old = post.zMap.remove(me);
        voted.remove(post.postId);
        if (old != null) post.uCount += old.equals("d") ? 1 : -1;
        // Example: uCount 5 with an own up vote, and up is tapped again. Undoing the old vote
        // gives 4, and because it was the same vote it is not re-added, so the vote is taken back.
        // Switching from up to down instead gives 5, then 4, then 3.
        if (!vote.equals(old)) {
            post.zMap.put(me, vote);
            post.uCount += vote.equals("d") ? -1 : 1;
            voted.put(post.postId, vote);
        }
        HashMap<String, Object> update = new HashMap<>();
        update.put("z", post.zMap);
        update.put("u", post.uCount);
        prefs.edit().putString("votedDic", gson.toJson(voted)).apply();
        // The local post and votedDic are already changed before this update is sent; the update's
        // result is not awaited.
        FirebaseFirestore.getInstance().collection("t").document(post.postId).update(update);
        return true;
    }

    private void post(String postId, String field, Object value) {
        HashMap<String, Object> update = new HashMap<>();
        update.put(field, value);
        FirebaseFirestore.getInstance().collection("t").document(postId).update(update);
    }

    public HashMap<String, HashMap<String, String>> loadSubscriptions(SharedPreferences prefs) {
        HashMap<String, HashMap<String, String>> subs = gson.fromJson(prefs.getString("subscriptionsDic", null),
                new TypeToken<HashMap<String, HashMap<String, String>>>() {}.getType());
        return subs == null ? new HashMap<>() : subs;
    }

    public void subscribeTopic(SharedPreferences prefs, String postId) {
        HashMap<String, HashMap<String, String>> subs = loadSubscriptions(prefs);
        HashMap<String, String> entry = new HashMap<>();
        entry.put("t", String.valueOf(System.currentTimeMillis()));
        subs.put(postId, entry);
        prefs.edit().putString("subscriptionsDic", gson.toJson(subs)).apply();
        // arrayUnion adds the own id only once, even after a repeated subscribe.
        post(postId, "zs", FieldValue.arrayUnion(me(prefs)));
    }

    public void unsubscribeTopic(SharedPreferences prefs, String postId) {
        HashMap<String, HashMap<String, String>> subs = loadSubscriptions(prefs);
        subs.remove(postId);
        prefs.edit().putString("subscriptionsDic", gson.toJson(subs)).apply();
        String me = me(prefs);
        // zs is read and then rewritten without the own id. When the id is not in the list,
        // nothing is written.
        FirebaseFirestore.getInstance().collection("t").document(postId).get().addOnSuccessListener(doc -> {
            ArrayList<String> subscribers = strings(doc.get("zs"));
            if (subscribers.remove(me)) post(postId, "zs", subscribers);
        });
    }

    /** Reloads post postKey's comments from the server into commentList, the screen's list, and shows them. */
    public void reloadComments(String postKey, ArrayList<ChatItem> commentList) {
        if (commentsScreen != null && postKey.equals(commentsScreen.postKey)) commentsScreen.loadPost();
    }

    /** Own post: after confirming, t/{postId} is deleted and the row removed, also from the feed tab's map it is rebuilt from. */
    @SuppressWarnings("rawtypes")
    public void deletePost(Activity activity, SharedPreferences prefs, Activity host, ChatItem post, ChatItem comment,
                           int position, ArrayList posts, RecyclerView.Adapter adapter) {
        new AlertDialog.Builder(activity).setTitle(R.string.POST_LOESCHEN)
                .setNegativeButton(R.string.ABBRECHEN_, new DismissClickListener3(this))
                .setPositiveButton(R.string.LOESCHEN_, (d, w) -> {
                    FirebaseFirestore.getInstance().collection("t").document(post.postId).delete();
                    // On confirm, adapter must be a FeedAdapter whose callback is a
                    // Feed.PostCallback, or these casts throw.
                    Feed feed = ((Feed.PostCallback) ((FeedAdapter) adapter).callback).feed;
                    (feed.currentTab == 1 ? feed.tab1Posts : feed.currentTab == 2 ? feed.tab2Posts : feed.defaultPosts).remove(post.postId);
                    // The range check covers a position that went stale while the dialog was open.
                    if (position >= 0 && position < posts.size()) {
                        posts.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                }).show();
    }

    /** Someone else's post, or a comment of it (t/{postId}/c/{commentId}): the reporter's id goes into its "zr" list. */
    public void reportPost(Activity activity, SharedPreferences prefs, ChatItem post, ChatItem comment, Activity host) {
        // A comment report goes to the sub-document path t/{postId}/c/{commentId}. arrayUnion
        // keeps one entry per reporter.
        post(comment == null ? post.postId : post.postId + "/c/" + comment.postId, "zr", FieldValue.arrayUnion(me(prefs)));
        if (!host.isFinishing()) okDialog(host, host.getString(R.string.DU_HAST_GEMELDET), "").show();
    }

    // ---- coins, account ----

    public void addCoins(SharedPreferences prefs, TextView coinsLabel, int amount) {
        // A negative amount spends coins. The label is updated only when one is passed.
        int coins = prefs.getInt("restCoins", 0) + amount;
        prefs.edit().putInt("restCoins", coins).apply();
        if (coinsLabel != null) coinsLabel.setText(String.valueOf(coins));
    }

    /** After a reset: the defaults the app reads before Remote Config answers again. */
    public void saveConfig(SharedPreferences prefs) {
        // radius takes the stored optimalRadius, or 40 when none is stored.
        prefs.edit().putFloat("radius", prefs.getFloat("optimalRadius", 40)).apply();
    }

    /** Ends the session: no reminder for a deleted account. */
    public void clearSession(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
    }

    private PendingIntent alarmIntent(Context context) {
        // Scheduling and cancelling build the same request code and target, so the PendingIntents
        // match and clearSession can cancel the scheduled alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent().setClassName(context, "com.ixvebex.app.ReceiveAlarm"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The come-back reminder (ReceiveAlarm) once a day, first in 24 h. */
    public void scheduleDailyAlarm(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setRepeating is inexact on current Android, so the reminder can be delivered somewhat
        // later than 24 h.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent(context));
    }

    /** The daily reminder offer: OK (DialogOkListener) schedules it and confirms, the other button only closes. */
    public void offerDailyReminder(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.RECEIVE_ALERT)
                .setNegativeButton(R.string.NEIN_, new DialogDismissListener(this))
                .setPositiveButton(R.string.AKTIVIEREN_, new DialogOkListener(this, context)).show();
    }

    public AlertDialog buildReminderDialog(Context context) {
        return okDialog(context, context.getString(R.string.FEATURE_AKTIVIERT), context.getString(R.string.RECEIVE_ALERT));
    }

    // ---- chat list and chat ----

    public boolean loggedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /** The count stored under key, shown after its label. */
    public int getClipCount(Context context, SharedPreferences prefs, String key, String label) {
        // Returns 0 when nothing is stored under key.
        return prefs.getInt(key, 0);
    }

    /** A report of kind about userId's chat (name, time of the chat) to r/{userId}/r/{me}. */
    public void reportStat(String userId, String name, String kind, Date date, Context context) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("k", kind);
        data.put("n", name);
        data.put("d", date);
        data.put("t", FieldValue.serverTimestamp());
        // The document id is the own id, so each reporter keeps one report per user, and a new
        // report replaces the previous one.
        FirebaseFirestore.getInstance().collection("r").document(userId).collection("r").document(me(prefs(context))).set(data);
    }

    public void reportUser(String userId, Context context) {
        // The user is marked "2" locally first, so sendReportIfDue skips any later attempt.
        prefs(context).edit().putString("reported_" + userId, "2").apply();
        reportStat(userId, "", "USER", getNewestTimestamp(context), context);
    }

    /** Reports userId unless that was done already. */
    public void sendReportIfDue(String userId, Context context) {
        if (!prefs(context).getString("reported_" + userId, "0").equals("2")) reportUser(userId, context);
    }

    /** A chat text with a forbidden word: report its sender or not. */
    public void openReportDialog(final String userId, String name, String text, String msgId, String source, String version, final Activity activity) {
        // Cancel passes a null listener, which only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(name).setMessage(text)
                .setPositiveButton(activity.getString(R.string.menu_report), (d, w) -> reportUser(userId, activity))
                .setNegativeButton(R.string.ABBRECHEN_, null).create().show();
    }
}

