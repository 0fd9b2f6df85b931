package ru.priridex.sop.base;

/**
 * Leg identity in LegsProcessor's maps is the leg's id alone (id_pub or id_sub), so two keys with
 * the same id are equal.
 */
public class Key {
    private final int id;

    public Key(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Key) {
            Key o = (Key) obj;
            return o.id == id;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
