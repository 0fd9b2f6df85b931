/*
 * Holds one process-wide RoutingMap, created at class load and shared by every caller.
 */
package ru.priridex.sop.base;

public class CommonResources {

    private static final RoutingMap dbMap = new RoutingMap();

    public static RoutingMap getDbMap() {
        return dbMap;
    }
}
