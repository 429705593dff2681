package app.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

/** TileGrid: the query box and the longitude cell keys the nearby and card queries filter on. */
public class TileGridTest {
    private static final double DEGREE_KM = 2 * Math.PI * 6371 / 360;
    private final TileGrid grid = new TileGrid();

    private static HashMap<String, String> cell(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void boundsMoveOneDegreePerDegreeOfArc() {
        assertEquals(11.0, grid.getNorthLatitude(10, DEGREE_KM), 1e-9);
        assertEquals(9.0, grid.getSouthLatitude(10, DEGREE_KM), 1e-9);
        assertEquals(6.0, grid.getEastLongitude(0, 5, DEGREE_KM), 1e-9);
        assertEquals(4.0, grid.getWestLongitude(0, 5, DEGREE_KM), 1e-9);
        // at 60 degrees north meridians are half as far apart: twice the longitude span
        assertEquals(7.0, grid.getEastLongitude(60, 5, DEGREE_KM), 0.01);
    }

    @Test
    public void mostlyCoveredColumnGivesWholeDegreeKey() {
        assertEquals(List.of(cell("2", "10")), grid.getTileKeys(0, 10.5, 0.3 * DEGREE_KM));
        assertEquals(List.of(cell("2", "-1")), grid.getTileKeys(0, -0.5, 0.3 * DEGREE_KM));
        assertEquals(List.of(cell("2", "179")), grid.getTileKeys(0, 10, 80 * DEGREE_KM));
    }

    @Test
    public void narrowRangeGivesSixteenthAndEighthKeys() {
        // 10.05..10.15 trimmed by 5% each side to 10.055..10.145: third sixteenth plus first eighth
        ArrayList<HashMap<String, String>> keys = grid.getTileKeys(0, 10.1, 0.05 * DEGREE_KM);
        assertEquals(Arrays.asList(cell("6", "1003"), cell("5", "101")), keys);
    }
}
