package app.ui;

import d.e.g.b0.TypeToken;

import java.util.HashMap;

/**
 * Gson type token for HashMap<String, String>. The MessageHandler argument is not kept.
 */
public class StringMapTypeToken3 extends TypeToken<HashMap<String, String>> {

    public StringMapTypeToken3(MessageHandler messageHandler) {
    }
}
