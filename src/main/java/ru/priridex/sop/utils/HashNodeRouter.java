package ru.priridex.sop.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import redis.clients.util.SafeEncoder;

/**
 * Класс распределения ключей по шардам.
 * Основано на простом консистентном хешировании
 */

public class HashNodeRouter {

    public static TreeMap<Long, Integer> nodes; // TreeMap это аналог красно-черного дерева
    /**
     * One digest per thread, because a MessageDigest keeps state between update and digest and
     * cannot be shared.
     */
    public static ThreadLocal<MessageDigest> md5Holder = new ThreadLocal<MessageDigest>();

    /**
     * Берем хеш от строк вида "SHARD-"+i+"-NODE-"+n, где
     * i - от 0 до shardsCount,
     * n - от 0 до количеcтва точек на шарде
     */
    public static void buildShardMap(int shardsCount) {
        nodes = new TreeMap<Long, Integer>();
        // Each shard gets 160 points on the ring. Three shards give up to 480 entries, or fewer if
        // two labels hash alike, because the later put wins.
        int POINTS_ON_SHARD = 160;

        for (int i = 0; i < shardsCount; i++) {
            for (int n = 0; n < POINTS_ON_SHARD; n++) {
                nodes.put(hash("SHARD-" + i + "-NODE-" + n), i);
            }
        }
    }

    /**
     * Возвращает хеш от строки, используем алгоритм MD5
     */
    public static long hash(String key) {
        try {
            if (md5Holder.get() == null) {
                md5Holder.set(MessageDigest.getInstance("MD5"));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("no md5 algorythm found");
        }

        MessageDigest md5 = md5Holder.get();


        md5.reset();
        md5.update(SafeEncoder.encode(key));
        byte[] bKey = md5.digest();
        // первые четыре байта дайджеста в порядке little-endian
        // Only four bytes are used, so the value lies in 0..4294967295 and is never negative.
        return ((long) (bKey[3] & 0xFF) << 24) | ((long) (bKey[2] & 0xFF) << 16) |
                ((long) (bKey[1] & 0xFF) << 8) | (long) (bKey[0] & 0xFF);
    }

    /**
     * возвращает номер шарда по ключу
     */
    public static int getShardNumber(String key) {
        // buildShardMap must have run with at least one shard first. A hash above the last point
        // wraps around to the first point.
        SortedMap<Long, Integer> tail = nodes.tailMap(hash(key));
        if (tail.isEmpty()) {
            return nodes.get(nodes.firstKey());
        }
        return tail.get(tail.firstKey());
    }
}
