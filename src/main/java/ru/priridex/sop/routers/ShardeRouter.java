/*
 * A worker that drains a shared string queue and passes each item through the SubLeg handler. It
 * parses messages that begin with {"unitId" as Ticket JSON and sends an INSERT statement for each
 * ticket to a per-shard queue. The shard name is read from the provider hash "id", keyed by the
 * MD5 of the unit id. On a miss, the name is looked up in the database, stored in the provider,
 * and then read back from the provider. The loop runs while sw is true. Messages with no route, or
 * with a route missing from routingMap, are dropped.
 */
package ru.priridex.sop.routers;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.NoSqlProvider;
import ru.priridex.sop.base.RoutingMap;
import ru.priridex.sop.base.SubLeg;
import ru.priridex.sop.base.Ticket;
import ru.priridex.sop.sopdb.DbProvider;
import ru.priridex.sop.utils.Ut;

public class ShardeRouter implements Runnable {
    private static Logger log = LoggerFactory.getLogger(ShardeRouter.class);
    /**
     * Shared by all instances, so each router gets its own number, starting at 1, for its log
     * lines.
     */
    private static final AtomicInteger class_couter = new AtomicInteger();
    public static final String UNIT_CSP = "unit_csp";
    public static final String SIM_CARD = "sim_card";
    public static final String ID = "id";
    public static final String DECODED_CODE = "decoded_code";
    public static final String COBJ_OBJECT_NO = "cobj_object_no";
    public static final String BLOCK_NO = "block_no";
    private final BlockingQueue<String> bufForSub;
    private final AtomicBoolean sw;
    private final SubLeg msgHandler;
    private final RoutingMap routingMap;
    private final NoSqlProvider nosql;
    private final int class_no;

    public ShardeRouter(BlockingQueue<String> bufForSub, AtomicBoolean sw, SubLeg msgHandler, RoutingMap map, NoSqlProvider nosql) {
        this.bufForSub = bufForSub;
        this.sw = sw;
        this.msgHandler = msgHandler;
        this.routingMap = map;
        this.nosql = nosql;
        class_no = class_couter.incrementAndGet();
    }

    @Override
    public void run()  {
        log.info("ShardeRouter["+class_no+"] is starting.");
        while(sw.get()) {
            try {
                while(sw.get()) {
                    // poll returns null after 300 ms with no item, so sw is rechecked at least
                    // that often. That null is still handed to messageHandler, and only the
                    // handler's result is checked.
                    String msg = bufForSub.poll(300L, TimeUnit.MILLISECONDS);
                    msg = msgHandler.messageHandler(msg);
                    // A prefix test: only JSON whose first key is unitId, with no leading
                    // whitespace, is parsed. Anything else is skipped without logging.
                    if (msg==null || !msg.startsWith("{\"unitId\"")) continue;

                    Gson gson = new Gson();
                    Ticket t = null;
                    try {
                        t = gson.fromJson(msg, Ticket.class);
                    } catch (JsonSyntaxException e) {
                        log.error(e.getMessage(),e);
                        continue;
                    }
                    processRouting(t);
                 }
            } catch (Exception e) {
                // Any other failure, including an interrupted poll or put, is logged, and the
                // outer loop starts the inner loop again while sw is true.
                log.error(e.getMessage(), e);
            }
        }
        log.info("ShardeRouter["+class_no+"] closed.");
    }

    private void processRouting(Ticket t) throws Exception {
        String unitIdMd5 = Ut.getMD5(t.getUnitId());
        // The ticket is changed before the query is built, so toShard sees the hashed id.
        t.setUnitId(unitIdMd5);
        String queryMsg = queryBuildingB(t);

        // Route lookup: hash ID, field is the hashed unit id, value is the queue name in
        // routingMap.
        String q_name = nosql.get(ID,unitIdMd5);
        if(q_name!=null) {
            BlockingQueue<String> bufToDb = routingMap.getQ(q_name);
            // put blocks while the target queue is full, which holds back this router.
            if(bufToDb!=null) bufToDb.put(queryMsg);
        } else {
            q_name = getPathFromDb(unitIdMd5);
            if(q_name!=null) { nosql.set(ID, unitIdMd5, q_name); }

            // The route is read again instead of reusing the database answer. With hsetnx in
            // RedisProvider, a router that stored a route first keeps it, and every router then
            // follows that stored value.
            q_name = nosql.get(ID,unitIdMd5);
            if(q_name!=null) {
                BlockingQueue<String> bufToDb = routingMap.getQ(q_name);
                if(bufToDb!=null) bufToDb.put(queryMsg);
            }
        }
    }

    private String queryBuildingB(Ticket t) {
        // 150 is only the initial capacity, and the builder grows for longer tickets.
        final StringBuilder sb = new StringBuilder( 150);
        sb.append(Ticket.INSERT_HEAD);
        sb.append(t.toShard());
        sb.append(';');
        return sb.toString();
    }

    /**
     * Returns route_server from the last row of config.getroute. It returns null when there are no
     * rows or when a SQLException is logged.
     */
    private String getPathFromDb(String key) {
        ResultSet rs = null;
        String path = null;
        String sql = "select route_server from config.getroute(cast(? as uuid));";
        try (Connection conn = DbProvider.getConnection()) {
            PreparedStatement st = conn.prepareStatement(sql);
            st.setString(1,key);
            try {
                rs = st.executeQuery();
                while (rs.next()) {
                    path = rs.getString("route_server");
                }
            } catch (SQLException e) {
                log.error(e.getSQLState(),e);
            } finally {
                st.close(); if (rs != null) rs.close();
            }
        } catch (SQLException e) {
            log.error(e.getSQLState(),e);
        }
        return path;
    }

    private void setPath(String key, String value)  {
        // Writes a key-to-route pair through the database function insertRoute. Errors are logged
        // and are not reported to the caller.
        String sql = "select * from insertRoute(cast(? as uuid),?);";
        try (Connection conn = DbProvider.getConnection()) {
            PreparedStatement st = conn.prepareStatement(sql);
            st.setString(1,key);
            st.setString(2,value);
            try {
                st.executeQuery();
            } catch (SQLException e) {
                log.error(e.getSQLState(),e);
            } finally {
                st.close();
                st = null;
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
        }
    }
}
