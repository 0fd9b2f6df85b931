/*
 * Leg that also maps each incoming message string to a result string.
 */
package ru.priridex.sop.base;

public interface SubLeg extends Leg {
    String messageHandler(String msg);
}
