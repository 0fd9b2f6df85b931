/*
 * Runs the sharding chain against Redis and PostgreSQL. One routing leg reads tickets from a
 * channel and looks up each unit's shard name in config.routes, caching it in the Redis hash "id";
 * writer legs store the ticket as a row in public.points. The test checks the row's point, the
 * cached route, routing from the cache after the database route is gone, the dropping of unknown
 * units and non-JSON messages, and what removing a writer does to its db map queue, its threads
 * and its connections.
 */
package ru.priridex.sop.legs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.priridex.sop.TestSupport.publish;
import static ru.priridex.sop.TestSupport.subscribers;
import static ru.priridex.sop.TestSupport.update;
import static ru.priridex.sop.TestSupport.waitFor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import ru.priridex.sop.TestSupport;
import ru.priridex.sop.base.CommonResources;
import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.RedisConnectionMeta;
import ru.priridex.sop.properties.PropertiesLoader;
import ru.priridex.sop.sopdb.DbProvider;

public class ShardingChainTest {

    // two writer legs on the one shard database of .ci/run, under two cli_server names
    private static final String JDBC_SHARD = "//localhost:5432/sop_shard";
    /**
     * Because the string differs, each writer has its own key in CommonResources.getDbMap and its
     * own route value, although both write to the same table.
     */
    private static final String POI_SHARD = "//127.0.0.1:5432/sop_shard";
    private static final String CHANNEL = "sop-test-sharding";
    /**
     * unit-nowhere never gets a route and is used to check that an unrouted ticket is written
     * nowhere.
     */
    private static final String[] UNITS = {"unit-jdbc", "unit-poi", "unit-nowhere"};

    private Connection config;
    private Connection shard;

    @Before
    public void setUp() throws Exception {
        // Loads the settings file into the System properties; c3p0.user and c3p0.password from it
        // also open the direct shard connection below.
        PropertiesLoader.loadAnotherProperties();
        config = DbProvider.getConnection();
        shard = DriverManager.getConnection("jdbc:postgresql:" + JDBC_SHARD,
                System.getProperty("c3p0.user"), System.getProperty("c3p0.password"));
        // Cleaning before each run as well keeps rows or cached routes left by a failed run from
        // changing the counts.
        clean();
    }

    @After
    public void tearDown() throws Exception {
        // Removes all three legs even when the test stopped partway, so none is still subscribed
        // during the next run.
        for (int id = 9301; id <= 9303; id++) LegsProcessor.delSubscriber(id);
        clean();
        config.close();
        shard.close();
    }

    private void clean() throws SQLException {
        try (Jedis jedis = new Jedis(TestSupport.REDIS_HOST, TestSupport.REDIS_PORT)) {
            for (String unit : UNITS) {
                // Route cache entries are keyed by the MD5 hex of the unit name, and removing them
                // keeps an earlier run's route from bypassing config.routes.
                jedis.hdel("id", md5(unit));
                update(config, "DELETE FROM config.routes WHERE unit_id = md5(?)::uuid", unit);
                update(shard, "DELETE FROM public.points WHERE id_md5 = md5(?)::uuid", unit);
            }
        }
    }

    /**
     * The database computes the MD5, so the key matches the one the uuid columns and the cache are
     * compared against.
     */
    private String md5(String unit) throws SQLException {
        return query(config, "SELECT md5(?)", unit);
    }

    private static String query(Connection conn, String sql, String arg) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, arg);
            try (ResultSet rs = st.executeQuery()) {
                // Assumes one row: md5 and count(*) always return one, and the point query runs
                // only after its row has been seen.
                rs.next();
                return rs.getString(1);
            }
        }
    }

    private int rows(String unit) {
        return count("SELECT count(*) FROM public.points WHERE id_md5 = md5(?)::uuid", unit);
    }

    /**
     * SQLException is wrapped because the BooleanSupplier lambdas given to waitFor cannot throw
     * checked exceptions.
     */
    private int count(String sql, String arg) {
        try {
            return Integer.parseInt(query(shard, sql, arg));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Threads of the legs' executors, which take the default thread names. */
    private static long executorThreads() {
        // "pool-" is the prefix of thread names from the Executors default thread factory. Any
        // such thread in the JVM is counted, so the test compares against a baseline.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    private static String ticket(String unit) {
        return "{\"unitId\":\"" + unit + "\",\"received\":1600000000000,\"lat\":55.75,\"lon\":37.62,\"speed\":40,"
                + "\"course\":90,\"sat\":9,\"valid\":1,\"radius\":5.0,\"date\":1600000000000}";
    }

    @Test
    public void ticketsAreRoutedCachedAndWrittenToTheirShard() throws Exception {
        RedisConnectionMeta rm = new RedisConnectionMeta(TestSupport.REDIS_HOST, TestSupport.REDIS_PORT, CHANNEL, 1);
        PubSubBridge bridge = new PubSubBridge();
        // Baseline taken before any leg exists, so that later counts measure only what the legs
        // add.
        long threadsBefore = executorThreads();
        LegsProcessor.addFilteredSubscriber(9301, JDBC_SHARD, 5432, "DbSharderJdbcSubLeg", bridge, rm);
        LegsProcessor.addFilteredSubscriber(9302, POI_SHARD, 5432, "DbSharderPoiSubLeg", bridge, rm);
        // one router, so the tickets are routed in the order they are published
        LegsProcessor.addFilteredSubscriber(9303, TestSupport.REDIS_HOST, TestSupport.REDIS_PORT, "DbSharderRoutingSubLeg", bridge, rm);
        assertNotNull(CommonResources.getDbMap().getQ(JDBC_SHARD));
        assertNotNull(CommonResources.getDbMap().getQ(POI_SHARD));
        // With three legs added, the count must be exactly one, so the test expects only the
        // router to subscribe to the channel.
        assertTrue("subscribed", waitFor(5000, () -> subscribers(CHANNEL) == 1));
        // Routes are inserted only after the legs have started, so they are read when a ticket is
        // routed rather than at start-up.
        update(config, "INSERT INTO config.routes VALUES (md5(?)::uuid, ?)", "unit-jdbc", JDBC_SHARD);
        update(config, "INSERT INTO config.routes VALUES (md5(?)::uuid, ?)", "unit-poi", POI_SHARD);

        publish(CHANNEL, ticket("unit-jdbc"));
        assertTrue("written", waitFor(10000, () -> rows("unit-jdbc") == 1));
        // WKT lists longitude first, so lon 37.62 and lat 55.75 read as POINT(37.62 55.75), and
        // 4326 is the SRID of WGS 84.
        assertEquals("POINT(37.62 55.75) 4326", query(shard,
                "SELECT ST_AsText(point) || ' ' || ST_SRID(point) FROM public.points WHERE id_md5 = md5(?)::uuid", "unit-jdbc"));
        try (Jedis jedis = new Jedis(TestSupport.REDIS_HOST, TestSupport.REDIS_PORT)) {
            // After the first lookup, the route must be cached under the unit's MD5 hex with the
            // shard name as its value.
            assertEquals(JDBC_SHARD, jedis.hget("id", md5("unit-jdbc")));
        }

        // with its route gone from the database, the unit is still routed through the cache
        update(config, "DELETE FROM config.routes WHERE unit_id = md5(?)::uuid", "unit-jdbc");
        // With one router working in order, the second unit-jdbc row appears only after both of
        // these messages were handled, so the zero count for unit-nowhere is checked after its
        // ticket was processed.
        publish(CHANNEL, ticket("unit-nowhere"));
        publish(CHANNEL, "not a ticket");
        publish(CHANNEL, ticket("unit-jdbc"));
        assertTrue("written through the cache", waitFor(10000, () -> rows("unit-jdbc") == 2));
        assertEquals(0, rows("unit-nowhere"));

        publish(CHANNEL, ticket("unit-poi"));
        assertTrue("written by the poi leg", waitFor(10000, () -> rows("unit-poi") == 1));

        // a removed writer's queue is gone, so its unit's tickets are written nowhere
        LegsProcessor.delSubscriber(9301);
        assertNull(CommonResources.getDbMap().getQ(JDBC_SHARD));
        publish(CHANNEL, ticket("unit-jdbc"));
        publish(CHANNEL, ticket("unit-poi"));
        // The second unit-poi row shows that the unit-jdbc ticket published before it has been
        // handled, so the unchanged count of 2 is not read too early.
        assertTrue(waitFor(10000, () -> rows("unit-poi") == 2));
        assertEquals(2, rows("unit-jdbc"));

        // removed writers end their workers' threads and close their pooled connections; the
        // router's two threads and the test's own connection are left
        LegsProcessor.delSubscriber(9302);
        assertTrue("writer threads ended", waitFor(10000, () -> executorThreads() == threadsBefore + 2));
        // pg_stat_activity has one row per backend connected to the database, so 1 means that only
        // the connection opened in setUp is left.
        assertTrue("writer connections closed", waitFor(10000,
                () -> count("SELECT count(*) FROM pg_stat_activity WHERE datname = ?", "sop_shard") == 1));
    }
}
