/*
 * Publishes strings to a Redis channel through a Jedis pool kept in a static field, so all
 * instances in the JVM share one pool, built from whichever instance first initialises it. The
 * constructor and each failed publish call init, which rebuilds the pool under a class-wide lock
 * only when it is missing or closed. publish borrows one connection per message, returns it
 * through try-with-resources, and reports failure as false instead of throwing.
 */
package ru.priridex.sop.bus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisBusPublisher extends BusPublisher {
    private static Logger log = LoggerFactory.getLogger(RedisBusPublisher.class);
    private String channel;
    private String server;
    private int port;
    private int poolSize;
    private static JedisPool jedisPool;

    public static JedisPool getJedisPool() {
        return jedisPool;
    }

    public RedisBusPublisher(String channel, String server, int port, int poolSize) {
        this.channel = channel;
        this.server = server;
        this.port = port;
        this.poolSize = poolSize;
        init();
    }

    private void init() {
        synchronized (RedisBusPublisher.class) {
            if (jedisPool == null || jedisPool.isClosed()) {
                jedisPool = new JedisPool(getJedisPoolConfig(poolSize), server, port);
                log.info("Jedis pool init");
            }
        }
    }

    private JedisPoolConfig getJedisPoolConfig(int poolSize) {
        final JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();

        // With poolSize 4 the pool allows up to 8 connections and keeps at least 4 idle; borrowers
        // block up to 10 seconds when all are in use.
        jedisPoolConfig.setMaxTotal(poolSize * 2);
        jedisPoolConfig.setMinIdle(poolSize);
        jedisPoolConfig.setBlockWhenExhausted(true);

        jedisPoolConfig.setTestOnBorrow(false);
        jedisPoolConfig.setTestWhileIdle(false);

        jedisPoolConfig.setNumTestsPerEvictionRun(-1);
        jedisPoolConfig.setTimeBetweenEvictionRunsMillis(60_000);

        jedisPoolConfig.setMaxWaitMillis(10_000);

        return jedisPoolConfig;
    }

    @Override
    public boolean publish(String msg) {
        try (Jedis jedis = getJedisPool().getResource()) {
            jedis.publish(channel, msg);
            return true;
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            // init only replaces a missing or closed pool, so an open pool that keeps failing
            // stays in place.
            init();
            return false;
        }
    }

}
