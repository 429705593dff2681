/*
 * Robolectric tests for MainScreen helpers that run against the real SharedPreferences of the
 * Robolectric application, cleared before each test. They cover building a ChatItem from a
 * Firestore-style profile map, the search for forbidden words, the age filter options taken from
 * prefs and the tile keys for a longitude.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final MainScreen helper = new MainScreen();
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("com.ixvebex.app", 0);
        // Clearing first means no own coordinates and no lowerAge or upperAge are left over from
        // an earlier test.
        prefs.edit().clear().apply();
    }

    @Test
    public void createProfileReadsTheProfileMap() {
        // Own position in prefs against the profile's l of 52.52, 13.50: 0.1 degree of longitude
        // at 52.52 degrees latitude is about 111.2 km × 0.609 ≈ 6.77 km, which fits 6800 ± 200 in
        // metres.
        prefs.edit().putFloat("nKoordKey", 52.52f).putFloat("eKoordKey", 13.40f).apply();
        HashMap<String, Object> map = new HashMap<>();
        map.put("n", "Anna");
        map.put("v", "25");
        map.put("w", "w");
        map.put("s", new ArrayList<>(Arrays.asList("de", "en")));
        map.put("cA", new ArrayList<>(Arrays.asList("3")));
        // t is a double holding milliseconds; 1.7E12 is expected back as 1700000000000L in
        // item.date.
        map.put("t", 1.7E12);
        map.put("l", new ArrayList<>(Arrays.asList(52.52, 13.50)));
        ChatItem item = helper.createProfile(map, "id7", context, context.getResources());
        assertEquals("id7", item.userId);
        assertEquals("Anna", item.name);
        assertEquals("25", item.age);
        assertEquals("w", item.gender);
        assertEquals(Arrays.asList("de", "en"), item.languages);
        assertEquals(Arrays.asList("3"), item.characters);
        assertEquals(1700000000000L, item.date.getTime());
        assertEquals(6800, item.distance, 200);
        map.remove("l");
        // Without l no distance can be computed, and the test expects the fixed value 9.9999999E7
        // instead.
        assertEquals(9.9999999E7, helper.createProfile(map, "id7", context, context.getResources()).distance, 1);
    }

    @Test
    public void forbiddenWordsAreFoundInAnyCase() {
        // The match is found inside a longer word and regardless of case, and the word comes back
        // in lower case.
        assertEquals("sex", helper.findForbiddenWord("SuperSexy"));
        assertEquals("", helper.findForbiddenWord("hallo123"));
    }

    @Test
    public void ageFilterUsesFiveYearBucketsOrAll() {
        assertEquals(Arrays.asList("all"), helper.buildAgeOptions(prefs));
        prefs.edit().putInt("lowerAge", 20).putInt("upperAge", 30).apply();
        // With 20 to 30 the expected buckets fit age / 5 for 20, 25 and 30: 4, 5 and 6.
        assertEquals(Arrays.asList("4", "5", "6"), helper.buildAgeOptions(prefs));
    }

    @Test
    public void tileKeysMatchTileGridCells() {
        // The expected keys read as the whole degree "10" followed by the 1-based cell holding
        // 10.3: halves 0.6 gives 1, quarters 1.2 gives 2, eighths 2.4 gives 3, sixteenths 4.8
        // gives 5, written as "05".
        HashMap<String, String> tiles = helper.tileKeys(10.3);
        assertEquals("10", tiles.get("2"));
        assertEquals("101", tiles.get("3"));
        assertEquals("102", tiles.get("4"));
        assertEquals("103", tiles.get("5"));
        assertEquals("1005", tiles.get("6"));
    }
}
