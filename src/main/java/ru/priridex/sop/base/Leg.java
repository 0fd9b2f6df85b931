/*
 * Start and stop contract that both publishing and subscribing legs implement.
 */
package ru.priridex.sop.base;

public interface Leg {
    void start();
    void stop();
}
