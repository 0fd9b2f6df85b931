/*
 * Publishing base in which pub forwards to the subclass's publish and returns its success flag.
 */
package ru.priridex.sop.bus;

public abstract class BusPublisher {

    public boolean pub(String msg) {
        return publish(msg);
    }

    protected abstract boolean publish(String msg);
}
