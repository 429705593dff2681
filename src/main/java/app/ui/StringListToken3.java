/*
 * Gson TypeToken capturing ArrayList<String> for reading JSON string arrays.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListToken3 extends TypeToken<ArrayList<String>> {
   public StringListToken3(MainMenuAdapter.BadgeHolder holder) {}
}
