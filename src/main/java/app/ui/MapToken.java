/*
 * Gson type token for a string-to-object map; the argument is ignored.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MapToken extends TypeToken<HashMap<String, Object>> {

    public MapToken(MainScreen chatActions) {
    }
}
