/*
 * Shared on/off flag backed by an AtomicBoolean, initially true, so a write from one thread is
 * seen by readers in others.
 */
package ru.priridex.sop.base;

import java.util.concurrent.atomic.AtomicBoolean;

public class PubSubBridge {
    private final AtomicBoolean portal = new AtomicBoolean(true);

    public boolean get() {
        return portal.get();
    }

    public void set(boolean state) {
        portal.set(state);
    }
}
