/*
 * Checks that RoutingMap.getRandom returns null while the map is empty, returns every one of three
 * names added with putQ over 300 draws, and returns null again after delQ has removed them all.
 */
package ru.priridex.sop.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class RoutingMapTest {

    @Test
    public void randomNameIsAlwaysARegisteredOneOrNullWhenNone() {
        RoutingMap map = new RoutingMap();
        assertNull(map.getRandom());
        Set<String> names = new HashSet<>(Arrays.asList("//a/db", "//b/db", "//c/db"));
        for (String name : names) map.putQ(name, new LinkedBlockingQueue<>());

        Set<String> picked = new HashSet<>();
        // If any name were never drawn in 300 tries, the set equality would fail.
        for (int i = 0; i < 300; i++) picked.add(map.getRandom());
        assertEquals(names, picked);

        for (String name : names) map.delQ(name);
        assertNull(map.getRandom());
    }
}
