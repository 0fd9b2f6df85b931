/*
 * Checks that NoSqlWithReserveLocalCash keeps its own copy of what it sets: after the key is
 * deleted directly in Redis, get still returns the value, and the value is back in Redis
 * afterwards.
 */
package ru.priridex.sop.nosql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import ru.priridex.sop.TestSupport;

public class NoSqlWithReserveLocalCashTest {

    @Test
    public void keyGoneFromRedisIsAnsweredFromTheLocalCopyAndWrittenBack() {
        String key = "sop-test-reserve";
        NoSqlWithReserveLocalCash store = new NoSqlWithReserveLocalCash(TestSupport.REDIS_HOST, TestSupport.REDIS_PORT, 1);
        try (Jedis jedis = new Jedis(TestSupport.REDIS_HOST, TestSupport.REDIS_PORT)) {
            // Deleting first keeps a value left by an earlier failed run from satisfying the first
            // get.
            store.del(key);
            assertTrue(store.set(key, "route-1"));
            assertEquals("route-1", store.get(key));

            jedis.del(key);
            assertEquals("route-1", store.get(key));
            assertEquals("route-1", jedis.get(key));
        } finally {
            store.del(key);
            store.close();
        }
    }
}
