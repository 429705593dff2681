/*
 * Turns a point and a radius into a list of tile keys covering the band of longitudes the radius
 * spans. getTileKeys asks getEastLongitude and getWestLongitude for the two bounds, trims both
 * inward, then walks each one-degree column between them. By how much of a column the window
 * covers, it emits one key for the whole column or several keys for finer pieces of it. Directly
 * built items are fresh HashMaps that map a level string, "2" to "6", to the column number
 * followed by a piece suffix. getSouthLatitude and getNorthLatitude apply the same spherical step
 * along a meridian, and because no method keeps state, the methods can be called in any order.
 */
package app.ui;

import app.util.PrefHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields, so every method works only from its arguments, and one instance can serve any
 * number of calls.
 */
public class TileGrid {

    /**
     * Appends columns from west to east. Within a column, each branch appends its pieces starting
     * from the eastern end of the covered part and moving toward the western end. The loop reads
     * only the trimmed west and east bounds, so every key depends on those two numbers.
     */
    public ArrayList<HashMap<String, String>> getTileKeys(double longitude, double latitude, double radius) {
        // Both helpers use their first argument as the starting latitude inside the formula and
        // add their second argument as the starting longitude. So here longitude feeds the
        // latitude terms, and latitude is the base that the offset is added to. Example: arguments
        // (0, 10, 111.19) give east 11 and west 9, since 111.19 km is about one degree on a sphere
        // of radius 6371 km.
        double east = getEastLongitude(longitude, latitude, radius);
        double west = getWestLongitude(longitude, latitude, radius);

        // A span over 150 degrees is replaced by the fixed window 179.1 to 179.9. After trimming,
        // that window becomes 179.14 to 179.86, which the loop turns into the single key "2" ->
        // "179". A negative span, with east below west, passes this test unchanged.
        if (east - west > 150) {
            west = 179.1;
            east = 179.9;
        }

        // Each item added below is its own HashMap instance; the list keeps them in the order they
        // are appended.
        ArrayList<HashMap<String, String>> mapTileKeys = new ArrayList<>();

        //add 5% edges
        double edgePercentage = 0.05;
        // The edge is taken off both ends, so the window narrows by ten percent in total. Example:
        // span 2 gives edge 0.1, and bounds 9 to 11 become 9.1 to 10.9. A negative span gives a
        // negative edge, which moves the two bounds apart instead.
        double edge = (east - west) * edgePercentage;

        west += edge;
        east -= edge;

        // Columns are one degree wide and are named by the floor of their west edge. Negative
        // values floor downward: a west bound of -2.5 starts the loop at -3, and String.valueOf
        // then writes keys that begin with "-3". Both ends are inclusive, so a window inside one
        // degree still visits its column. If floor(east) is below floor(west), the loop never runs
        // and the list comes back empty.
        for (int x = (int) Math.floor(west); x <= (int) Math.floor(east); x++) {

            // far_west / far_east: covered part of this one-degree column, as fractions of the column
            double far_west;

            // Every column after the first starts west of the window's west bound, so its covered
            // part begins at 0. On the first pass x equals floor(west), and the fraction west -
            // floor(west) lies in [0, 1); for example, 9.1 gives 0.1, and -2.5 gives 0.5.
            if (west < ((double) x)) {
                far_west = 0.0d;
            } else {
                far_west = west - Math.floor(west);
            }

            double far_east;

            // Columns before the last are covered up to their east edge, 1.0. In the last column,
            // the fractional part of east is used; for example, 10.9 gives 0.9.
            if (east > ((double) (x + 1))) {
                far_east = 1.0d;
            } else {
                far_east = east - Math.floor(east);
            }

            // A column covered from at most a quarter to at least three quarters gets a single
            // level-2 key, the bare column number. Trace: the window 9.1 to 10.9 gives column 9
            // with (0.1, 1.0) and column 10 with (0.0, 0.9), so the list is "2" -> "9" then "2" ->
            // "10". The remaining branches step through far_east one sixteenth at a time, and each
            // one then chooses pieces by far_west.
            if ((far_east >= 0.75) && (far_west <= 0.25)) {
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("2", String.valueOf(x));
                mapTileKeys.add(map1);
            } else if (far_east < (1.0 / 16.0)) {
                HashMap<String, String> map6 = new HashMap<>();
                // Here and below, PrefHelper.putEntry receives the column x, a new StringBuilder,
                // the suffix, the target map and the level key. These are the same pieces the
                // direct map.put calls combine, and the map is added to the list right after the
                // call.
                PrefHelper.putEntry(x, new StringBuilder(), "01", map6, "6");
                mapTileKeys.add(map6);
            } else if (far_east < (2.0 / 16.0)) {
                // If the cover starts past the first sixteenth, only sixteenth 02 is touched.
                // Otherwise the cover spans both of the first two sixteenths, and the first
                // eighth, level 5 suffix 1, stands in for them.
                if (far_west > (1.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("6", String.valueOf(x) + "02");
                    mapTileKeys.add(map5);
                } else {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("5", String.valueOf(x) + "1");
                    mapTileKeys.add(map5);
                }
            } else if (far_east < (3.0 / 16.0)) {
                // The sixteenth holding the east end goes first, then the western remainder. That
                // remainder is sixteenth 02 when far_west falls inside it, or the first eighth
                // when far_west is below 1/16.
                HashMap<String, String> map6 = new HashMap<>();
                PrefHelper.putEntry(x, new StringBuilder(), "03", map6, "6");
                mapTileKeys.add(map6);
                // If far_west is above 2/16, nothing more is added, because sixteenth 03 already
                // holds the whole cover.
                if ((far_west > (1.0 / 16.0)) && (far_west < (2.0 / 16.0))) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("6", String.valueOf(x) + "02");
                    mapTileKeys.add(map5);
                } else if (far_west < (1.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("5", String.valueOf(x) + "1");
                    mapTileKeys.add(map5);
                }
            } else if (far_east < (4.0 / 16.0)) {
                // With the east end inside the fourth sixteenth, the chain picks the smallest set
                // of pieces that reaches back to far_west. In order, that is sixteenth 04 alone,
                // the second eighth, the second eighth plus sixteenth 02, or the whole first
                // quarter.
                if (far_west > (3.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("6", String.valueOf(x) + "04");
                    mapTileKeys.add(map5);
                } else if (far_west > (2.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("5", String.valueOf(x) + "2");
                    mapTileKeys.add(map5);
                } else if (far_west > (1.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map5, "5");
                    mapTileKeys.add(map5);
                    map5 = new HashMap<>();
                    map5.put("6", String.valueOf(x) + "02");
                    mapTileKeys.add(map5);
                } else {
                    // At or below 1/16, the first quarter, level 4 suffix 1, covers 0 to 4/16 in
                    // one piece.
                    HashMap<String, String> map5 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "1", map5, "4");
                    mapTileKeys.add(map5);
                }
            } else if (far_east < (5.0 / 16.0)) {
                // The odd steps follow one pattern: sixteenth k, here 05, holds the east end. What
                // follows is the cover the previous branch would give for the remaining part, with
                // the lowest pieces sometimes merged into one larger piece. For example, a start
                // at or below 2/16 gets the first quarter here rather than the second eighth plus
                // sixteenth 02.
                HashMap<String, String> map6 = new HashMap<>();
                PrefHelper.putEntry(x, new StringBuilder(), "05", map6, "6");
                mapTileKeys.add(map6);

                // Nothing is added because a start above 4/16 with an end below 5/16 lies wholly
                // inside sixteenth 05, which is already in the list.
                if (far_west > (4.0 / 16.0)) {
                    //do nothing
                } else if (far_west > (3.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("6", String.valueOf(x) + "04");
                    mapTileKeys.add(map5);
                } else if (far_west > (2.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("5", String.valueOf(x) + "2");
                    mapTileKeys.add(map5);
                } else {
                    // A start at or below 2/16 takes the first quarter, which reaches up to 4/16.
                    // Sixteenth 05, added above, completes the cover.
                    HashMap<String, String> map5 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "1", map5, "4");
                    mapTileKeys.add(map5);
                }
            } else if (far_east < (6.0 / 16.0)) {
                // The east end lies inside the sixth sixteenth. A start past 5/16 needs only
                // sixteenth 06.
                if (far_west > (5.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("6", String.valueOf(x) + "06");
                    mapTileKeys.add(map5);
                } else {
                    // The third eighth, level 5 suffix 3, reaches from 4/16 to 6/16. The nested
                    // chain then adds what lies west of 4/16.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "3", map6, "5");
                    mapTileKeys.add(map6);

                    // Nothing is added because the third eighth already reaches down to 4/16.
                    if (far_west > (4.0 / 16.0)) {
                        //do nothing
                    } else if (far_west > (3.0 / 16.0)) {
                        HashMap<String, String> map5 = new HashMap<>();
                        map5.put("6", String.valueOf(x) + "04");
                        mapTileKeys.add(map5);
                    } else if (far_west > (2.0 / 16.0)) {
                        HashMap<String, String> map5 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map5, "5");
                        mapTileKeys.add(map5);
                    } else if (far_west > (1.0 / 16.0)) {
                        HashMap<String, String> map5 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map5, "5");
                        mapTileKeys.add(map5);
                        map5 = new HashMap<>();
                        map5.put("6", String.valueOf(x) + "02");
                        mapTileKeys.add(map5);
                    } else {
                        HashMap<String, String> map5 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "1", map5, "4");
                        mapTileKeys.add(map5);
                    }
                }
            } else if (far_east < (7.0 / 16.0)) {
                // Sixteenth 07 goes first. Then comes the cover the far_east < 6/16 branch would
                // give, using the same sixteenth 06, third eighth and nested chain.
                HashMap<String, String> map6 = new HashMap<>();
                PrefHelper.putEntry(x, new StringBuilder(), "07", map6, "6");
                mapTileKeys.add(map6);

                // Nothing is added because a start above 6/16 keeps the cover inside sixteenth 07.
                if (far_west > (6.0 / 16.0)) {
                    //do nothing
                } else if (far_west > (5.0 / 16.0)) {
                    HashMap<String, String> map5 = new HashMap<>();
                    map5.put("6", String.valueOf(x) + "06");
                    mapTileKeys.add(map5);
                } else {
                    HashMap<String, String> map5 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "3", map5, "5");
                    mapTileKeys.add(map5);

                    if (far_west > (4.0 / 16.0)) {
                        //do nothing
                    } else if (far_west > (3.0 / 16.0)) {
                        map5 = new HashMap<>();
                        map5.put("6", String.valueOf(x) + "04");
                        mapTileKeys.add(map5);
                    } else if (far_west > (2.0 / 16.0)) {
                        map5 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map5, "5");
                        mapTileKeys.add(map5);
                    } else if (far_west > (1.0 / 16.0)) {
                        map5 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map5, "5");
                        mapTileKeys.add(map5);
                        map5 = new HashMap<>();
                        map5.put("6", String.valueOf(x) + "02");
                        mapTileKeys.add(map5);
                    } else {
                        map5 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "1", map5, "4");
                        mapTileKeys.add(map5);
                    }
                }
            } else if (far_east < (8.0 / 16.0)) {
                // The cover ends inside the first half, just below 8/16. far_west is checked a
                // sixteenth at a time, and a start at or below 1/16 is answered with the whole
                // first half, level 3 suffix 1, instead of several smaller pieces.
                if (far_west > 7 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "08");
                    mapTileKeys.add(map6);
                } else if (far_west > 6 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "4");
                    mapTileKeys.add(map6);
                } else if (far_west > 5 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "06");
                    mapTileKeys.add(map6);
                } else if (far_west > 4 / 16.0) {
                    // A start between 4/16 and 5/16 fits the second quarter, 4/16 to 8/16, which
                    // covers the rest of the span.
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("4", String.valueOf(x) + "2");
                    mapTileKeys.add(map6);
                } else if (far_west > 3 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "04");
                    mapTileKeys.add(map6);
                } else if (far_west > 2 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "2");
                    mapTileKeys.add(map6);
                } else if (far_west > 1 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "02");
                    mapTileKeys.add(map6);
                } else {
                    // A start at or below 1/16 with an end under 8/16 is covered by the first half
                    // as one piece.
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("3", String.valueOf(x) + "1");
                    mapTileKeys.add(map6);
                }
            } else if (far_east < (9.0 / 16.0)) {
                // Sixteenth 09 holds the east end. The chain below is the previous branch's chain
                // without its 1/16 step, so starts at or below 2/16 go straight to the first half.
                HashMap<String, String> map6 = new HashMap<>();
                PrefHelper.putEntry(x, new StringBuilder(), "09", map6, "6");
                mapTileKeys.add(map6);

                // Nothing more is needed: a start above 8/16 keeps the cover inside sixteenth 09.
                if (far_west > 8 / 16.0) {
                    //do nothing
                } else if (far_west > 7 / 16.0) {
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "08");
                    mapTileKeys.add(map6);
                } else if (far_west > 6 / 16.0) {
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "4");
                    mapTileKeys.add(map6);
                } else if (far_west > 5 / 16.0) {
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "06");
                    mapTileKeys.add(map6);
                } else if (far_west > 4 / 16.0) {
                    map6 = new HashMap<>();
                    map6.put("4", String.valueOf(x) + "2");
                    mapTileKeys.add(map6);
                } else if (far_west > 3 / 16.0) {
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "04");
                    mapTileKeys.add(map6);
                } else if (far_west > 2 / 16.0) {
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "2");
                    mapTileKeys.add(map6);
                } else {
                    map6 = new HashMap<>();
                    map6.put("3", String.valueOf(x) + "1");
                    mapTileKeys.add(map6);
                }
            } else if (far_east < (10.0 / 16.0)) {
                // Trace for far_west 0.3 and far_east 0.6. The value 0.6 is below 10/16 = 0.625,
                // and 0.3 is not above 9/16 or 8/16, so the fifth eighth is added. In the nested
                // chain, 0.3 fails the 7/16, 6/16 and 5/16 tests but passes 4/16, which adds "4"
                // -> x + "2". The two pieces span 4/16 to 10/16 and contain 0.3 to 0.6.
                if (far_west > 9 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "10");
                    mapTileKeys.add(map6);
                } else if (far_west > 8 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "5");
                    mapTileKeys.add(map6);
                } else {
                    // Starts at or below 8/16 take the fifth eighth, 8/16 to 10/16. The chain
                    // after it adds the first-half pieces west of 8/16.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "5", map6, "5");
                    mapTileKeys.add(map6);

                    if (far_west > 7 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "08");
                        mapTileKeys.add(map6);
                    } else if (far_west > 6 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "4");
                        mapTileKeys.add(map6);
                    } else if (far_west > 5 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "06");
                        mapTileKeys.add(map6);
                    } else if (far_west > 4 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("4", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    } else if (far_west > 3 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "04");
                        mapTileKeys.add(map6);
                    } else if (far_west > 2 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    } else {
                        map6 = new HashMap<>();
                        map6.put("3", String.valueOf(x) + "1");
                        mapTileKeys.add(map6);
                    }
                }
            } else if (far_east < (11.0 / 16.0)) {
                // The east end lies in sixteenth 11, which is not the top of any eighth. Starts
                // inside the tenth or ninth sixteenth therefore get sixteenth 11 plus the piece
                // that holds the start. Earlier starts get the third quarter, 8/16 to 12/16, plus
                // the western chain.
                if (far_west > 10 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "11");
                    mapTileKeys.add(map6);
                } else if (far_west > 9 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "11", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "10");
                    mapTileKeys.add(map6);
                } else if (far_west > 8 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "11", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "5");
                    mapTileKeys.add(map6);
                } else {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "3", map6, "4");
                    mapTileKeys.add(map6);

                    if (far_west > 7 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "08");
                        mapTileKeys.add(map6);
                    } else if (far_west > 6 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "4");
                        mapTileKeys.add(map6);
                    } else if (far_west > 5 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "06");
                        mapTileKeys.add(map6);
                    } else if (far_west > 4 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("4", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    } else if (far_west > 3 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "04");
                        mapTileKeys.add(map6);
                    } else if (far_west > 2 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    } else {
                        map6 = new HashMap<>();
                        map6.put("3", String.valueOf(x) + "1");
                        mapTileKeys.add(map6);
                    }
                }
            } else if (far_east < (12.0 / 16.0)) {
                // The cover ends inside the third quarter. A start in 8/16 to 9/16 lets that
                // quarter stand alone.
                if (far_west > 11 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "12");
                    mapTileKeys.add(map6);
                } else if (far_west > 10 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "6");
                    mapTileKeys.add(map6);
                } else if (far_west > 9 / 16.0) {
                    // A start inside the tenth sixteenth gets the sixth eighth, 10/16 to 12/16,
                    // and sixteenth 10.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "6", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "10");
                    mapTileKeys.add(map6);
                } else if (far_west > 8 / 16.0) {
                    // A start inside the ninth sixteenth gets the third quarter, 8/16 to 12/16,
                    // which covers it alone.
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("4", String.valueOf(x) + "3");
                    mapTileKeys.add(map6);
                } else {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "3", map6, "4");
                    mapTileKeys.add(map6);

                    if (far_west > 7 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "08");
                        mapTileKeys.add(map6);
                    } else if (far_west > 6 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "4");
                        mapTileKeys.add(map6);
                    } else if (far_west > 5 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "06");
                        mapTileKeys.add(map6);
                    } else if (far_west > 4 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("4", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    } else if (far_west > 3 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "04");
                        mapTileKeys.add(map6);
                    } else if (far_west > 2 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "4");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    } else {
                        map6 = new HashMap<>();
                        map6.put("3", String.valueOf(x) + "1");
                        mapTileKeys.add(map6);
                    }
                }
            } else if (far_east < (13.0 / 16.0)) {
                // From here on, far_east is at least 12/16 = 0.75, so any far_west at or below
                // 0.25 has already gone to the level-2 test. That is why the nested chains in this
                // branch and the later ones stop at the 4/16 step. Sixteenth 13 leads every
                // sub-branch here, followed by exactly what the far_east < 12/16 branch gives for
                // the same start.
                if (far_west > 12 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "13");
                    mapTileKeys.add(map6);
                } else if (far_west > 11 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "13", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "12");
                    mapTileKeys.add(map6);
                } else if (far_west > 10 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "13", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "6");
                    mapTileKeys.add(map6);
                } else if (far_west > 9 / 16.0) {
                    // Sixteenth 13, the sixth eighth and sixteenth 10 together span 9/16 to 13/16
                    // for a start inside the tenth sixteenth.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "13", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "6", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "10");
                    mapTileKeys.add(map6);
                } else if (far_west > 8 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "13", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("4", String.valueOf(x) + "3");
                    mapTileKeys.add(map6);
                } else {
                    // Starts at or below 8/16 take sixteenth 13 and the third quarter, and the
                    // chain below then adds the pieces west of 8/16.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "13", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "3", map6, "4");
                    mapTileKeys.add(map6);

                    if (far_west > 7 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "08");
                        mapTileKeys.add(map6);
                    } else if (far_west > 6 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "4");
                        mapTileKeys.add(map6);
                    } else if (far_west > 5 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "06");
                        mapTileKeys.add(map6);
                    } else if (far_west > 4 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("4", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    }
                }
            } else if (far_east < (14.0 / 16.0)) {
                // The east end lies inside the 14th sixteenth. The seventh eighth, 12/16 to 14/16,
                // holds it whenever far_west is at most 13/16, and the pieces for the rest follow
                // it.
                if (far_west > 13 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "14");
                    mapTileKeys.add(map6);
                } else if (far_west > 12 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "7");
                    mapTileKeys.add(map6);
                } else if (far_west > 11 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "12");
                    mapTileKeys.add(map6);
                } else if (far_west > 10 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "6");
                    mapTileKeys.add(map6);
                } else if (far_west > 9 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "6", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "10");
                    mapTileKeys.add(map6);
                } else if (far_west > 8 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("4", String.valueOf(x) + "3");
                    mapTileKeys.add(map6);
                } else {
                    // For starts at or below 8/16, the seventh eighth and the third quarter cover
                    // 8/16 to 14/16. The chain then adds the western part.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "3", map6, "4");
                    mapTileKeys.add(map6);

                    if (far_west > 7 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "08");
                        mapTileKeys.add(map6);
                    } else if (far_west > 6 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "4");
                        mapTileKeys.add(map6);
                    } else if (far_west > 5 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "06");
                        mapTileKeys.add(map6);
                    } else if (far_west > 4 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("4", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    }
                }
            } else if (far_east < (15.0 / 16.0)) {
                // Sixteenth 15 leads for every start above 8/16, followed by what the far_east <
                // 14/16 branch gives for the same start.
                if (far_west > 14 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "15");
                    mapTileKeys.add(map6);
                } else if (far_west > 13 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "15", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "14");
                    mapTileKeys.add(map6);
                } else if (far_west > 12 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "15", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "7");
                    mapTileKeys.add(map6);
                } else if (far_west > 11 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "15", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "12");
                    mapTileKeys.add(map6);
                } else if (far_west > 10 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "15", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "6");
                    mapTileKeys.add(map6);
                } else if (far_west > 9 / 16.0) {
                    // This sub-branch adds four items: sixteenth 15, the seventh and sixth
                    // eighths, and sixteenth 10, together spanning 9/16 to 15/16.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "15", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "6", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "10");
                    mapTileKeys.add(map6);
                } else if (far_west > 8 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "15", map6, "6");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "7", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("4", String.valueOf(x) + "3");
                    mapTileKeys.add(map6);
                } else {
                    // The second half, level 3 suffix 2, spans 8/16 to the column's east edge. So
                    // for starts at or below 8/16, it replaces sixteenth 15 and every piece
                    // between them.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "3");
                    mapTileKeys.add(map6);

                    if (far_west > 7 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "08");
                        mapTileKeys.add(map6);
                    } else if (far_west > 6 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "4");
                        mapTileKeys.add(map6);
                    } else if (far_west > 5 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "06");
                        mapTileKeys.add(map6);
                    } else if (far_west > 4 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("4", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    }
                }
            } else {
                // Here far_east is at least 15/16, which includes a cover running on into the next
                // column (1.0). The eastern piece grows as the start moves west: sixteenth 16,
                // then the eighth eighth, the fourth quarter, and finally the second half.
                if (far_west > 15 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "16");
                    mapTileKeys.add(map6);
                } else if (far_west > 14 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "8");
                    mapTileKeys.add(map6);
                } else if (far_west > 13 / 16.0) {
                    // A start inside the 14th sixteenth gets the eighth eighth, 14/16 to 16/16,
                    // plus sixteenth 14.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "8", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "14");
                    mapTileKeys.add(map6);
                } else if (far_west > 12 / 16.0) {
                    // A start inside the 13th sixteenth gets the fourth quarter, 12/16 to 16/16,
                    // which covers it alone.
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("4", String.valueOf(x) + "4");
                    mapTileKeys.add(map6);
                } else if (far_west > 11 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "12");
                    mapTileKeys.add(map6);
                } else if (far_west > 10 / 16.0) {
                    // A start inside the eleventh sixteenth gets the fourth quarter plus the sixth
                    // eighth, 10/16 to 12/16.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("5", String.valueOf(x) + "6");
                    mapTileKeys.add(map6);
                } else if (far_west > 9 / 16.0) {
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "4");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "6", map6, "5");
                    mapTileKeys.add(map6);
                    map6 = new HashMap<>();
                    map6.put("6", String.valueOf(x) + "10");
                    mapTileKeys.add(map6);
                } else if (far_west > 8 / 16.0) {
                    // A start inside the ninth sixteenth gets the second half, which covers 8/16
                    // to the east edge in one piece.
                    HashMap<String, String> map6 = new HashMap<>();
                    map6.put("3", String.valueOf(x) + "2");
                    mapTileKeys.add(map6);
                } else {
                    // Starts at or below 8/16 need the second half plus a western piece, which the
                    // chain below picks.
                    HashMap<String, String> map6 = new HashMap<>();
                    PrefHelper.putEntry(x, new StringBuilder(), "2", map6, "3");
                    mapTileKeys.add(map6);

                    if (far_west > 7 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "08");
                        mapTileKeys.add(map6);
                    } else if (far_west > 6 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("5", String.valueOf(x) + "4");
                        mapTileKeys.add(map6);
                    } else if (far_west > 5 / 16.0) {
                        map6 = new HashMap<>();
                        PrefHelper.putEntry(x, new StringBuilder(), "4", map6, "5");
                        mapTileKeys.add(map6);
                        map6 = new HashMap<>();
                        map6.put("6", String.valueOf(x) + "06");
                        mapTileKeys.add(map6);
                    } else if (far_west > 4 / 16.0) {
                        map6 = new HashMap<>();
                        map6.put("4", String.valueOf(x) + "2");
                        mapTileKeys.add(map6);
                    }
                }

            }
        }
        // Every visited column contributes at least one item. The list is returned as built, with
        // no merging of pieces across neighbouring columns.
        return mapTileKeys;
    }

    /**
     * Runs the spherical destination-point step with bearing brng and angular distance d / R, and
     * returns the longitude reached, in degrees. The first argument becomes the start latitude,
     * and the second, converted to radians, is the start longitude that the change is added to.
     */
    public double getWestLongitude(double longitude, double latitude, double radiusInKilometers) {

        // R is the mean earth radius in meters. d / R is then the angular distance in radians; for
        // example, 111.19 km gives about 0.01745.
        double R = 6371000d;     //meters

        // Converts degrees to radians. Whatever its name, this parameter plays the latitude role
        // in the formulas below.
        double lat1 = longitude / 360d * (2 * Math.PI);
        // This is the bearing in radians. getEastLongitude uses π/2 in this slot, and the two
        // methods differ only in this value.
        double brng = 4.71238898038469;

        double d = radiusInKilometers * 1000; //meters

        // This is the latitude reached after moving d along the bearing. It is used only in the
        // denominator of the longitude step.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d / R) +
                Math.cos(lat1) * Math.sin(d / R) * Math.cos(brng));

        // atan2 gives the longitude change in radians. Because cos(lat1) scales the numerator, the
        // same distance spans more degrees nearer a pole. Example: with a start latitude of 60
        // degrees and d = 111.19 km, the change has a size of about 2.0 degrees, against 1.0 at
        // the equator.
        double lon2 = Math.atan2(Math.sin(brng) * Math.sin(d / R) * Math.cos(lat1),
                Math.cos(d / R) - Math.sin(lat1) *
                        Math.sin(lat2)) + latitude / 360d * (2 * Math.PI);

        //convert back to degrees
        lon2 = lon2 * 360d / (2 * Math.PI);

        // The degree value is returned without being wrapped into -180 to 180.
        return lon2;

    }

    /**
     * Runs the same step as getWestLongitude with bearing π/2, so sin(brng) is 1 and the change is
     * positive for starts between the poles. Trace with arguments (0, 10, 111.19): lat2 = asin(0)
     * = 0, the change is atan2(sin δ, cos δ) = δ, about 1 degree, and the result is 11.
     */
    public double getEastLongitude(double longitude, double latitude, double radiusInKilometers) {

        double R = 6371000d;     //meters

        double lat1 = longitude / 360d * (2 * Math.PI);
        // The cosine of π/2 is near zero in floating point, so lat2 stays close to
        // asin(sin(lat1)·cos(d / R)).
        double brng = Math.PI / 2;

        double d = radiusInKilometers * 1000; //meters

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d / R) +
                Math.cos(lat1) * Math.sin(d / R) * Math.cos(brng));

        // The start longitude is added after atan2, so a start of 179.5 with a one-degree change
        // returns 180.5; the sum is not brought back into range.
        double lon2 = Math.atan2(Math.sin(brng) * Math.sin(d / R) * Math.cos(lat1),
                Math.cos(d / R) - Math.sin(lat1) *
                        Math.sin(lat2)) + latitude / 360d * (2 * Math.PI);

        //convert back to degrees
        lon2 = lon2 * 360d / (2 * Math.PI);

        return lon2;

    }

    /**
     * Moves d due south along the meridian and returns the latitude reached in degrees; no
     * longitude is computed. For distances that do not pass a pole, the result is lat1 - d / R: a
     * first argument of 10 with 111.19 km gives 9.
     */
    public double getSouthLatitude(double longitude, double radiusInKilometers) {

        double R = 6371000d;     //meters

        double lat1 = longitude / 360d * (2 * Math.PI);
        // Bearing π has cosine -1, so the asin argument becomes sin(lat1 - d / R).
        double brng = Math.PI;

        double d = radiusInKilometers * 1000; //meters

        // asin keeps the result between -90 and 90, so a path that crosses a pole folds back. For
        // example, starting at -89.5 and moving one degree south returns -89.5, not -90.5.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d / R) +
                Math.cos(lat1) * Math.sin(d / R) * Math.cos(brng));

        //convert back to degrees
        lat2 = lat2 * 360d / (2 * Math.PI);

        return lat2;

    }

    /**
     * Moves d due north and returns the latitude in degrees; the first parameter is again the
     * start latitude. A first argument of 10 with 111.19 km gives 11.
     */
    public double getNorthLatitude(double longitude, double radiusInKilometers) {

        double R = 6371000d;     //meters

        double lat1 = longitude / 360d * (2 * Math.PI);
        // Bearing 0 has cosine 1, so the two terms add up to sin(lat1 + d / R).
        double brng = 0d;

        double d = radiusInKilometers * 1000; //meters

        // Past the north pole the value folds back through asin: starting at 89.5 and moving one
        // degree north returns 89.5.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d / R) +
                Math.cos(lat1) * Math.sin(d / R) * Math.cos(brng));

        //convert back to degrees
        lat2 = lat2 * 360d / (2 * Math.PI);

        return lat2;

    }

}
