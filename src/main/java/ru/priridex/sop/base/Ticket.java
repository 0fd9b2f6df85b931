/*
 * Mutable GPS point record whose setters each return this, so several fields can be set in one
 * chained expression. toShard renders the record as one parenthesised row of ten values, in the
 * same order as the ten columns named in INSERT_HEAD: a sequence id, the unit id cast to uuid, the
 * received time, a point geometry, speed, course as direction, sat as satelites, valid, radius and
 * date.
 */
package ru.priridex.sop.base;

import java.io.Serializable;
import java.sql.Timestamp;

public class Ticket implements Serializable {

    public Ticket() {
    }

    /**
     * The column list here and the value order built in toShard must change together, or values
     * land in the wrong columns.
     */
    public final static String INSERT_HEAD = "INSERT INTO public.points(id, id_md5, received,  point, speed, direction, satelites, valid, radius, date) VALUES ";
    private String unitId;
    private long received;
    private float lat;
    private float lon;
    private int speed;
    private int course;
    private int sat;
    private int valid;
    private float radius;
    private long date;

    public String getUnitId() {
        return unitId;
    }

    public Ticket setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public long getReceived() {
        return received;
    }

    public Ticket setReceived(long received) {
        this.received = received;
        return this;
    }

    public float getLat() {
        return lat;
    }

    public Ticket setLat(float lat) {
        this.lat = lat;
        return this;
    }

    public float getLon() {
        return lon;
    }

    public Ticket setLon(float lon) {
        this.lon = lon;
        return this;
    }

    public int getSpeed() {
        return speed;
    }

    public Ticket setSpeed(int speed) {
        this.speed = speed;
        return this;
    }

    public int getCourse() {
        return course;
    }

    public Ticket setCourse(int course) {
        this.course = course;
        return this;
    }

    public int getSat() {
        return sat;
    }

    public Ticket setSat(int sat) {
        this.sat = sat;
        return this;
    }

    public int getValid() {
        return valid;
    }

    public Ticket setValid(int valid) {
        this.valid = valid;
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public Ticket setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public long getDate() {
        return date;
    }

    public Ticket setDate(long date) {
        this.date = date;
        return this;
    }

    /**
     * Uses the stored received value; the overload lets a caller put another time in that column,
     * for example toShard(0L) writes the epoch while date keeps its own value.
     */
    public String toShard() {
       return toShard(received);
    }

    // builds one row of the VALUES list for INSERT_HEAD
    public String toShard(long received) {
        // 150 is only the initial capacity; the builder grows for longer rows.
        StringBuilder res = new StringBuilder(150);
        // The id comes from the sequence when the row is inserted. Both times go through
        // Timestamp, which reads milliseconds and prints in the JVM zone, so 0 becomes 1970-01-01
        // 00:00:00.0 in UTC. A null unitId is written as the text null. The point is built by SQL
        // string concatenation with longitude first and SRID 4326, and floats print in Java's
        // Float.toString form.
        res.append('(')
                .append("nextval('public.points_sequence')")
                .append(',')
                .append("cast('")
                // quotes are doubled so the id stays inside the SQL literal
                .append(String.valueOf(unitId).replace("'", "''"))
                .append("' as uuid),")

                // time
                .append('\'')
                .append(new Timestamp(received).toString())
                .append("',")

                // coords
                .append("ST_GeomFromText('POINT(' || ")
                .append(lon)
                .append("|| ' ' || ")
                .append(lat)
                .append("|| ')', 4326)")
                .append(',')

                // params
                .append(speed)
                .append(',')
                .append(course)
                .append(',')
                .append(sat)
                .append(',')
                .append(valid)
                .append(',')
                .append(radius)
                .append(',')
                .append('\'')
                .append(new Timestamp(date).toString())
                .append("'")
                .append(')');
        return res.toString();
    }
}
