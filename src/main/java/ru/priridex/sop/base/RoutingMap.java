/*
 * Concurrent registry of named string queues: callers register, look up and remove queues by key,
 * and getRandom picks one registered key at random.
 */
package ru.priridex.sop.base;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class RoutingMap {

    private final Map<String, BlockingQueue<String>> map = new ConcurrentHashMap<>();

    public BlockingQueue<String> getQ(String key) {
        // Returns null when no queue is registered under the key.
        return map.get(key);
    }

    public void putQ(String key, BlockingQueue<String> q) {
        map.put(key,q);
    }

    public void delQ(String key) {
        map.remove(key);
    }

    public String getRandom() {
        Set<String> set = map.keySet();
        int max = set.size();
        if (max == 0) return null;
        int min = 1;
        int i = 0;
        // randomNode(1, max) yields nextInt(max) + 1, a value in 1..max, so r lands in 0..max-1;
        // for three keys r is 0, 1 or 2, matching the iteration index.
        int r = randomNode(min, max) - 1;

        for (String s :set) {
            if (r == i++) return s;
        }
        // Reached only if keys were removed between reading the size and iterating the live key
        // set.
        return null;
    }

    private int randomNode(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + 1;
    }
}
