/*
 * Holds its own static RoutingMap, a separate instance from the one in CommonResources.
 */
package ru.priridex.sop.base;

public class CommonResourses {

    private static final RoutingMap dbMap = new RoutingMap();

    public static RoutingMap getDbMap() {
        return dbMap;
    }
}
