package ru.priridex.sop.base;

/**
 * Publisher identity is the port alone, so two keys with the same port are equal.
 */
public class PubKey {
    private final int port;

    public PubKey(int port) {
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PubKey) {
            PubKey o = (PubKey) obj;
            return o.port == port;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return port;
    }
}
