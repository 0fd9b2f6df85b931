package ru.priridex.sop.base;

/**
 * Subscriber identity is server plus port; server must be non-null for equals and hashCode.
 */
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
        // Same sum as String.hashCode with port added, so equal keys always hash alike; e.g. "a"
        // with 6379 gives 6476.
        int h = 0;
        char[] val = server.toCharArray();
        for (int i = 0; i < server.length(); i++) {
            h = 31 * h + val[i];
        }
        h += port;
        return h;
    }
}
