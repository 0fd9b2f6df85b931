/*
 * A NoSqlProvider backed by a Jedis connection pool. Each call borrows a connection in
 * try-with-resources, so the connection goes back to the pool. Any exception is logged and
 * swallowed, and then init() runs to rebuild the pool if it was closed. Reads give null on failure
 * and writes give false, so a caller cannot tell a missing key from an error. Writes use setnx and
 * hsetnx, so existing keys and fields are left untouched.
 */
package ru.priridex.sop.nosql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

import ru.priridex.sop.base.NoSqlProvider;

public class RedisProvider implements NoSqlProvider {
    private static Logger log = LoggerFactory.getLogger(RedisProvider.class);
    private String server;
    private int port;
    private int poolSize;
    private JedisPool jedisPool;

    public JedisPool getJedisPool() {
        return jedisPool;
    }

    public RedisProvider(String server, Integer port, int poolSize) {
        this.server = server;
        this.port = port;
        this.poolSize = poolSize;
        init();
    }

    /**
     * Synchronized, so concurrent failing calls create at most one new pool. A pool that is still
     * open is kept, so an ordinary error does not reconnect.
     */
    private synchronized void init() {
        if (jedisPool == null || jedisPool.isClosed())
            jedisPool = new JedisPool(getJedisPoolConfig(poolSize), server, port);
    }

    private JedisPoolConfig getJedisPoolConfig(int poolSize) {
        final JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        // Example: poolSize 5 allows up to 10 connections and tries to keep 5 idle. When all 10
        // are borrowed, getResource waits up to 10 seconds before it throws.
        jedisPoolConfig.setMaxTotal(poolSize * 2);
        jedisPoolConfig.setMinIdle(poolSize);
        jedisPoolConfig.setBlockWhenExhausted(true);
        jedisPoolConfig.setTestOnBorrow(false);
        jedisPoolConfig.setTestWhileIdle(false);
        // The evictor runs every 60 seconds, and with -1 each run examines every idle connection.
        // No check is made on borrow or while idle.
        jedisPoolConfig.setNumTestsPerEvictionRun(-1);
        jedisPoolConfig.setTimeBetweenEvictionRunsMillis(60000L);
        jedisPoolConfig.setMaxWaitMillis(10000L);
        return jedisPoolConfig;
    }

    @Override
    public String get(String key){
        String res = null;
        try (Jedis jedis = getJedisPool().getResource()) {
            res = jedis.get(key);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
            init();
        }
        return res;
    }

    @Override
    public String get(String key, String field) {
        String res = null;
        try (Jedis jedis = getJedisPool().getResource()) {
            res = jedis.hget(key, field);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
            init();
        }
        return res;
    }

    @Override
    public boolean set(String key, String value) {
        try (Jedis jedis = getJedisPool().getResource()) {
            // setnx does not replace an existing value, yet the method still returns true. false
            // means only that the call threw.
            jedis.setnx(key,value);
            return true;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
            init();
            return false;
        }
    }

    @Override
    public boolean set(String key, String field, String value) {
        try (Jedis jedis = getJedisPool().getResource()) {
            jedis.hsetnx(key,field,value);
            return true;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
            init();
            return false;
        }
    }

    @Override
    public boolean del(String key) {
        try (Jedis jedis = getJedisPool().getResource()) {
            // Deleting a key that does not exist still returns true.
            jedis.del(key);
            return true;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
            init();
            return false;
        }
    }

    @Override
    public void close() {
        // After destroy, the next call fails on the closed pool, and its init() builds a new pool.
        if (!getJedisPool().isClosed())
            getJedisPool().destroy();
    }
}
