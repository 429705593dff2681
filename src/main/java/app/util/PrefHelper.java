package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** Small static one-liners the app shares: preference writes, string builders, analytics, config copies. */
public class PrefHelper {
    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void remove(SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static String getPrefString(StringBuilder prefix, String id, SharedPreferences prefs, String def) {
        return prefs.getString(prefix.append(id).toString(), def);
    }

    public static void putJson(Gson gson, Object value, SharedPreferences.Editor editor, String key) {
        editor.putString(key, gson.toJson(value)).apply();
    }

    public static void appendAndPut(StringBuilder prefix, String id, SharedPreferences.Editor editor, String value) {
        editor.putString(prefix.append(id).toString(), value).apply();
    }

    public static void putPrefixedString(String prefix, String id, SharedPreferences.Editor editor, String value) {
        editor.putString(prefix + id, value).apply();
    }

    public static int addAndAdvance(HashMap<String, String> map, String key, ArrayList<String> into, int i, int step) {
        into.add(map.get(key));
        return i + step;
    }

    public static void putEntry(int x, StringBuilder sb, String suffix, HashMap<String, String> map, String key) {
        map.put(key, sb.append(x).append(suffix).toString());
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static float dimensionToPixels(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static boolean isLanguage(String language) {
        return Locale.getDefault().getLanguage().equals(language);
    }

    public static void logEvent(FirebaseAnalytics analytics, String event) {
        analytics.logEvent(event, new Bundle());
    }

    public static void J(FirebaseRemoteConfig config, String configKey, SharedPreferences.Editor editor, String prefKey) {
        editor.putString(prefKey, config.getString(configKey)).apply();
    }

    public static void K(FirebaseRemoteConfig config, String configKey, SharedPreferences.Editor editor, String prefKey) {
        editor.putFloat(prefKey, (float) config.getDouble(configKey)).apply();
    }

    public static void L(FirebaseRemoteConfig config, String configKey, SharedPreferences.Editor editor, String prefKey) {
        editor.putInt(prefKey, (int) config.getLong(configKey)).apply();
    }
}
