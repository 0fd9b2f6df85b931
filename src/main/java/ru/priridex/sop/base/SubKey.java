/*
 * Identifies a subscriber connection by server host and port: equal server strings and equal ports
 * give equal keys, and the hash is the string hash plus the port.
 */
package ru.priridex.sop.base;

public class SubKey {
    private final String server;
    private final int port;

    public SubKey(String server, int port) {
        this.server = server;
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SubKey) {
            SubKey o = (SubKey) obj;
            return o.server.equals(server) && o.port == port;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return server.hashCode() + port;
    }
}
