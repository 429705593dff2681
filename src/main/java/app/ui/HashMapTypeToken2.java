package app.ui;

import d.e.g.b0.TypeToken;

import java.util.HashMap;

/**
 * Type token for a map of string to string maps; the MessageHandler argument is unused.
 */
public class HashMapTypeToken2 extends TypeToken <HashMap <String, HashMap<String, String>>>{
    public HashMapTypeToken2(MessageHandler messageHandler) {
    }
}
