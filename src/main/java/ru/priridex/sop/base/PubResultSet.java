/*
 * Read-only row of publisher settings, fixed in the constructor and exposed through getters.
 */
package ru.priridex.sop.base;

public class PubResultSet {
    private int id_pub;
    private int listen_port;
    private boolean is_available;
    /**
     * Redis server, port, bus and pool size for this publisher; stored as given, with no null
     * check.
     */
    private RedisConnectionMeta rm;

    public PubResultSet(int id_pub, int listen_port, boolean is_available, RedisConnectionMeta rm) {
        this.id_pub = id_pub;
        this.listen_port = listen_port;
        this.is_available = is_available;
        this.rm = rm;
    }

    public int getId_pub() {
        return id_pub;
    }

    public int getListen_port() {
        return listen_port;
    }

    public boolean is_available() {
        return is_available;
    }

    public RedisConnectionMeta getRm() {
        return rm;
    }
}
