/*
 * Checks HashNodeRouter's map built for three shards. Rebuilding it gives a key the same shard,
 * 300 keys reach all of shards 0, 1 and 2, and a key that hashes above the last point in nodes
 * goes to the first entry's shard, so the points wrap around as a ring.
 */
package ru.priridex.sop.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class HashNodeRouterTest {

    @Test
    public void keysGoToAStableShardSpreadOverAllAndWrapPastTheLastPoint() {
        HashNodeRouter.buildShardMap(3);
        int shard = HashNodeRouter.getShardNumber("unit-1");
        HashNodeRouter.buildShardMap(3);
        assertEquals(shard, HashNodeRouter.getShardNumber("unit-1"));

        Set<Integer> used = new HashSet<>();
        for (int i = 0; i < 300; i++) used.add(HashNodeRouter.getShardNumber("unit-" + i));
        assertEquals(new HashSet<>(java.util.Arrays.asList(0, 1, 2)), used);

        String beyond = null;
        // Tries key-0, key-1 and so on until a hash lands above the last point, which makes the
        // wrap-around case occur.
        for (int i = 0; beyond == null; i++) {
            if (HashNodeRouter.hash("key-" + i) > HashNodeRouter.nodes.lastKey()) beyond = "key-" + i;
        }
        assertEquals(HashNodeRouter.nodes.firstEntry().getValue().intValue(), HashNodeRouter.getShardNumber(beyond));
    }
}
