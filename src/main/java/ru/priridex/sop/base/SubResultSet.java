/*
 * Read-only row of subscriber settings: id, client server and port, availability flag, a filter
 * string and Redis connection metadata, all set once in the constructor.
 */
package ru.priridex.sop.base;

public class SubResultSet {
    private int id_sub;
    private String cli_server;
    private int cli_port;
    private boolean is_available;
    /**
     * Kept as the raw string it was given; nothing in this class parses or checks it.
     */
    private String filter;
    /**
     * Connection metadata is held by reference, exactly as passed to the constructor.
     */
    private RedisConnectionMeta rm;

    public SubResultSet(int id_sub, String cli_server, int cli_port, boolean is_available, String filter, RedisConnectionMeta rm) {
        this.id_sub = id_sub;
        this.cli_server = cli_server;
        this.cli_port = cli_port;
        this.is_available = is_available;
        this.filter = filter;
        this.rm = rm;
    }

    public int getId_sub() {
        return id_sub;
    }

    public String getCli_server() {
        return cli_server;
    }

    public int getCli_port() {
        return cli_port;
    }

    public boolean is_available() {
        return is_available;
    }

    public String getFilter() {
        return filter;
    }

    public RedisConnectionMeta getRm() {
        return rm;
    }
}
