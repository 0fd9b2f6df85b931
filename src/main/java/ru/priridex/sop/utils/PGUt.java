/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package ru.priridex.sop.utils;

public class PGUt {
}
