/*
 * An in-memory NoSqlProvider backed by a ConcurrentHashMap. A plain key is stored only once,
 * because set never overwrites an existing key. The field-level calls store nothing: they return
 * null or false. close empties the map.
 */
package ru.priridex.sop.nosql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.priridex.sop.base.NoSqlProvider;

public class LocalCach implements NoSqlProvider {
    private final Map<String, String> cash;

    public LocalCach() {
        cash = new ConcurrentHashMap<>();
    }

    @Override
    public String get(String key){
        // A null key throws NullPointerException, because ConcurrentHashMap rejects null keys.
        return cash.get(key);
    }

    @Override
    public String get(String key, String field) {
        return null;
    }

    @Override
    public boolean set(String key, String value) {
        // When the key already exists, the call returns false and the first value stays, the same
        // as setnx in RedisProvider.
        if(!cash.containsKey(key)) {
            cash.put(key, value);
            return true;
        }
        return false;
    }

    @Override
    public boolean set(String key, String field, String value) {
        return false;
    }

    @Override
    public boolean del(String key) {
        cash.remove(key);
        return true;
    }

    @Override
    public void close() {
        cash.clear();
    }
}
