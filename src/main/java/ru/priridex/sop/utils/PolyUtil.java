package ru.priridex.sop.utils;

import java.util.List;

public class PolyUtil {

    /**
     * True when point lies inside the ring of polygon, the last vertex joined back to the first.
     * A ray is cast from the point along its meridian towards the south pole, and the edges that
     * cross that meridian south of the point are counted: an odd count means inside. With geodesic
     * the edges are great-circle arcs, otherwise straight lines in latitude/longitude. An edge is
     * taken the short way round in longitude.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        int n = polygon.size();
        boolean inside = false;
        for (int i = 0; i < n; i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get((i + 1) % n);
            // longitudes relative to the point, in [-180, 180)
            double da = relLng(a.lng, point.lng);
            double db = relLng(b.lng, point.lng);
            // the edge must cross the point's meridian, not the opposite one
            if ((da < 0) == (db < 0) || Math.abs(db - da) >= 180) {
                continue;
            }
            if (crossingLat(a.lat, da, b.lat, db, geodesic) < point.lat) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double relLng(double lng, double origin) {
        double d = (lng - origin) % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    /**
     * Latitude at which the edge from (latA, da) to (latB, db) crosses relative longitude 0.
     */
    private static double crossingLat(double latA, double da, double latB, double db, boolean geodesic) {
        if (!geodesic) {
            return latA + (latB - latA) * (0 - da) / (db - da);
        }
        // The great circle through A and B meets the meridian where its plane's normal A x B is
        // orthogonal to (cos lat, 0, sin lat).
        double ra = Math.toRadians(da);
        double rb = Math.toRadians(db);
        double tanLat = (Math.tan(Math.toRadians(latA)) * Math.sin(rb) - Math.tan(Math.toRadians(latB)) * Math.sin(ra))
                / Math.sin(rb - ra);
        return Math.toDegrees(Math.atan(tanLat));
    }
}
