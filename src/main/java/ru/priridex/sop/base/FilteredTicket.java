/*
 * Flattens a Ticket into unit id, coordinates, speed, course and a formatted time string.
 */
package ru.priridex.sop.base;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FilteredTicket {
    private Object unitId;
    private double lat;
    private double lon;
    private int speed;
    private String pTime;
    private int course;

    public FilteredTicket(Ticket t) {
        this.unitId = t.getUnitId();
        this.lat = t.getLat();
        this.lon = t.getLon();
        this.speed = t.getSpeed();
        // received is multiplied by 1000 here, so it is read as seconds and turned into
        // milliseconds for Date.
        this.pTime = convTime(t.getReceived()*1000L);
        this.course = t.getCourse();
    }

    private String convTime (long ts) {
        // A new formatter per call keeps threads from sharing SimpleDateFormat state; output uses
        // the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(ts));
    }
}
