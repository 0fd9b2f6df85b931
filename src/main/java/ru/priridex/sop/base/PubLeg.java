/*
 * Base for publishing legs: each instance builds a Redis publisher, and subclasses send strings
 * through publish, which returns the bus result.
 */
package ru.priridex.sop.base;

import ru.priridex.sop.bus.BusPublisher;
import ru.priridex.sop.bus.RedisBusPublisher;

public abstract class PubLeg implements Leg {
    private BusPublisher bus;
    protected final int poolSize;

    public PubLeg(String channel, String server, int port, int poolSize) {
        this.poolSize = poolSize;
        // The publisher's pool is static, so while it stays open only the first leg's server, port
        // and pool size take effect.
        bus = new RedisBusPublisher(channel,server,port,poolSize);
    }

    protected boolean publish(String msg) {
        return bus.pub(msg);
    }

    @Override
    public abstract void start();
}
