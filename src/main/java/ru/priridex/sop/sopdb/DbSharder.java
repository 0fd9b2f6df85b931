/*
 * A worker that takes SQL strings from its shard queue, passes them through the SubLeg handler,
 * and runs each one on a single connection borrowed from the given c3p0 pool. A statement whose
 * executeUpdate fails is logged and dropped. Any other exception leaves the inner loop and puts
 * the unfinished statement back on the queue. The connection is then closed and, after one second,
 * a new one is taken while sw stays true.
 */
package ru.priridex.sop.sopdb;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.SubLeg;

public class DbSharder implements Runnable {
    private static Logger log = LoggerFactory.getLogger(DbSharder.class);
    private static final AtomicInteger class_couter = new AtomicInteger();
    private final BlockingQueue<String> bufToDb;
    private final AtomicBoolean sw;
    private final SubLeg msgHandler;
    private final ComboPooledDataSource cpds;
    private final int class_no;

    public DbSharder(BlockingQueue<String> bufToDb, AtomicBoolean sw, SubLeg msgHandler, ComboPooledDataSource cpds) {
        this.bufToDb = bufToDb;
        this.sw = sw;
        this.msgHandler = msgHandler;
        this.cpds = cpds;
        this.class_no = class_couter.incrementAndGet();
    }

    @Override
    public void run() {
        log.info("DbSharder["+class_no+"] is starting.");
        Connection conn = null;
        String q = null;
        // Counts handled statements across reconnects. Example: at the 5000th, 10000th, and so on,
        // the remaining queue size is logged.
        long j = 0;

        while(sw.get()) {
            try {
                conn = cpds.getConnection();
                log.info("DbSharder["+class_no+"] connected!");
                while (sw.get()) {
                    String msg = bufToDb.poll(300L, TimeUnit.MILLISECONDS);
                    msg = msgHandler.messageHandler(msg);

                    if (msg == null) continue;
                    j++;
                    if((j % 5000)==0) log.info("DbSharder["+class_no+"] buf_s="+ bufToDb.size());
                    // Kept until finally clears it, so the outer catch can tell a statement that
                    // never ran from one that did.
                    q = msg;
                    // The message itself is the SQL text, and no parameters are bound.
                    PreparedStatement st = conn.prepareStatement(msg);
                    try {
                        st.executeUpdate();
                    } catch (SQLException e) {
                        log.error(e.getLocalizedMessage(),e);
                    } finally {
                        q = null;
                        st.close();
                        st = null;
                    }
                }
             } catch (Exception e) {
                log.error(e.getMessage(),e);
                // return the interrupted query to the queue for a retry after reconnecting
                if (q != null) {
                    bufToDb.add(q);
                    q = null;
                }
            } finally {
                try {
                    if(conn!=null) { conn.close(); }
                    log.info("DbSharder["+class_no+"] was closed!");
                    // The one-second pause stops a failing database from being retried in a tight
                    // loop. It also runs once on a normal shutdown.
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    log.error(e.getMessage(),e);
                }
            }
        }
    }
}
