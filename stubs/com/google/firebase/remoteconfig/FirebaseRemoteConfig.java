// Stand-in for the Firebase Remote Config SDK's FirebaseRemoteConfig: there is no server, so the values are the defaults the
// app sets, and a fetch completes (on the main looper) with them.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> e : defaults.entrySet()) values.put(e.getKey(), String.valueOf(e.getValue()));
        return StandIn.done(null, null);
    }

    /** Defaults from an XML resource of entry elements holding a key and a value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            XmlResourceParser xml = StandIn.app().getResources().getXml(resourceId);
            String tag = null, key = null;
            for (int ev = xml.getEventType(); ev != XmlResourceParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlResourceParser.START_TAG) tag = xml.getName();
                else if (ev == XmlResourceParser.END_TAG) tag = null;
                else if (ev == XmlResourceParser.TEXT && "key".equals(tag)) key = xml.getText();
                else if (ev == XmlResourceParser.TEXT && "value".equals(tag) && key != null) values.put(key, xml.getText());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return StandIn.done(null, null);
    }

    /** Completes with true: the values are active. */
    public Task<Boolean> fetchAndActivate() { return StandIn.done(true, null); }

    public FirebaseRemoteConfigValue getValue(String key) { return new FirebaseRemoteConfigValue(values.get(key)); }

    public String getString(String key) { return getValue(key).asString(); }

    public long getLong(String key) { return getValue(key).asLong(); }

    public double getDouble(String key) { return getValue(key).asDouble(); }
}
