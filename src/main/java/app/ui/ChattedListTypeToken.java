/*
 * Gson TypeToken that captures ArrayList<String> for parsing JSON string lists; it ignores its
 * constructor argument.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ChattedListTypeToken extends TypeToken<ArrayList<String>> {
    public ChattedListTypeToken(UserSyncTask task) {
    }
}
