/*
 * Subscription contract: subscribe with a handler, which may throw, and unSubscribe to stop.
 */
package ru.priridex.sop.bus;

public interface BusSubscriber {
    void subscribe(BusSubscriberHandler subscriber) throws Exception;

    void unSubscribe();
}
