package ru.priridex.sop.base;

/**
 * Key-value store with plain keys and hash fields; set reports success.
 */
public interface NoSqlProvider {
    //get list return value
    String get(String key);

    //get unordered map return (specific field of item) value
    String get(String key, String field);

    boolean set(String key, String value);

    //set unordered_map value
    boolean set(String key, String field, String value);

    boolean del(String key);

    void close();
}
