/*
 * Callback that receives the payload string of each delivered message.
 */
package ru.priridex.sop.bus;

public interface BusSubscriberHandler {
    void onMessage(String message);
}
