/*
 * Gson type token for a map from String keys to String-to-Object maps; the constructor ignores its
 * handler argument.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.Me;

import java.util.HashMap;

public class ProfileMapToken extends TypeToken<HashMap<String, HashMap<String, Object>>> {
    public ProfileMapToken(Me.UserLoader.DataHandler.ProfileHandler handler) {}
}
