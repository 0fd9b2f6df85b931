/*
 * A Redis provider that also copies every plain-key write and delete into a LocalCach. When Redis
 * returns nothing for a get, it reads the local copy and writes that value back to Redis. The
 * field-level calls are inherited unchanged, so they never touch the local copy.
 */
package ru.priridex.sop.nosql;

import ru.priridex.sop.base.NoSqlProvider;

public class NoSqlWithReserveLocalCash extends RedisProvider {
    private final NoSqlProvider localCash;

    public NoSqlWithReserveLocalCash(String server, Integer port, int poolSize) {
        super(server, port, poolSize);
        localCash = new LocalCach();
    }

    @Override
    public String get(String key) {
        // super.get returns null both for a missing key and after a Redis error, so either case
        // falls back to the local map.
        String res = super.get(key);
        if(res == null) {
            res = localCash.get(key);
            if(res != null) super.set(key, res);
        }
        return res;
    }

    @Override
    public boolean set(String key, String value) {
        localCash.set(key, value);
        // The local result is ignored, so only the Redis outcome is reported.
        return super.set(key, value);
    }

    @Override
    public boolean del(String key) {
        localCash.del(key);
        return super.del(key);
    }

    @Override
    public void close() {
        localCash.close();
        super.close();
    }
}
