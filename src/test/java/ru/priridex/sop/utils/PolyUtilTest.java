package ru.priridex.sop.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PolyUtilTest {

    private static boolean inside(double lat, double lng, List<LatLng> polygon, boolean geodesic) {
        return PolyUtil.containsLocation(new LatLng(lat, lng), polygon, geodesic);
    }

    @Test
    public void pointsInsideAndOutsideInBothModes() {
        List<LatLng> square = Arrays.asList(new LatLng(0, 0), new LatLng(0, 10), new LatLng(10, 10), new LatLng(10, 0));
        // the closing edge runs from the last vertex (0, 10) back to the first (0, 0)
        List<LatLng> triangle = Arrays.asList(new LatLng(0, 0), new LatLng(10, 0), new LatLng(0, 10));
        for (boolean geodesic : new boolean[] {true, false}) {
            assertTrue(inside(5, 5, square, geodesic));
            assertFalse(inside(15, 5, square, geodesic));
            assertFalse(inside(5, -1, square, geodesic));
            assertFalse(inside(5, 11, square, geodesic));
            assertTrue(inside(2, 2, triangle, geodesic));
            assertFalse(inside(-1, 2, triangle, geodesic));
            assertTrue(inside(55.75, 37.62, MOPolygon.get(), geodesic));
            assertFalse(inside(59.94, 30.31, MOPolygon.get(), geodesic));
        }
    }

    @Test
    public void greatCircleEdgesBulgeTowardsThePole() {
        List<LatLng> band = Arrays.asList(new LatLng(50, 0), new LatLng(50, 40), new LatLng(60, 40), new LatLng(60, 0));
        // north of the straight top edge, but south of the great circle from (60, 0) to (60, 40)
        assertTrue(inside(61, 20, band, true));
        assertFalse(inside(61, 20, band, false));
        // north of the straight bottom edge, but south of its great circle
        assertFalse(inside(50.5, 20, band, true));
        assertTrue(inside(50.5, 20, band, false));
    }
}
