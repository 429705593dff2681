// Stand-in for the Firebase Remote Config SDK's FirebaseRemoteConfigValue: one config value ("" / 0 when unset).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) { this.value = value == null ? "" : value; }

    public String asString() { return value; }

    public long asLong() {
        try { return Long.parseLong(value.trim()); } catch (NumberFormatException e) { return 0L; }
    }

    public double asDouble() {
        try { return Double.parseDouble(value.trim()); } catch (NumberFormatException e) { return 0.0; }
    }
}
