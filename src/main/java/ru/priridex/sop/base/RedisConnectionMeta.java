/*
 * Value holder for one Redis connection: server host, port, bus name and pool size, set once in
 * the constructor and only read afterwards.
 */
package ru.priridex.sop.base;

public class RedisConnectionMeta {
    private String redis_server;
    private int redis_port;
    private String redis_bus;
    /**
     * Nothing here checks that the pool size is positive or the server non-null.
     */
    private int redis_pool;

    public RedisConnectionMeta(String redis_server, int redis_port, String redis_bus, int redis_pool) {
        this.redis_server = redis_server;
        this.redis_port = redis_port;
        this.redis_bus = redis_bus;
        this.redis_pool = redis_pool;
    }

    public String getRedis_server() {
        return redis_server;
    }

    public int getRedis_port() {
        return redis_port;
    }

    public String getRedis_bus() {
        return redis_bus;
    }

    public int getRedis_pool() {
        return redis_pool;
    }
}
