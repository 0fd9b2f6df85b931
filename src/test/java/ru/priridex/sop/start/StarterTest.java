/*
 * Runs Starter.main on a daemon thread against the config database. A config.pub_legs row must
 * open a TCP listener on its port, each line received there must be published on the row's Redis
 * channel without its line ending, and setting is_available to false must close the listener. The
 * table is renamed away for the first pass, so Starter has to get through a pass that finds no
 * table.
 */
package ru.priridex.sop.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.priridex.sop.TestSupport.update;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ru.priridex.sop.TestSupport;
import ru.priridex.sop.properties.PropertiesLoader;
import ru.priridex.sop.sopdb.DbProvider;

public class StarterTest {

    private static final int ID = 9001;
    private static final String CHANNEL = "sop-test-starter";

    /**
     * A successful connection means the port is listening; any exception counts as not listening.
     */
    private static boolean accepts(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void publisherRowOpensListenerPublishesLinesAndClosesWhenUnavailable() throws Exception {
        // the settings file gives the config database, as Starter.main reads it first
        PropertiesLoader.loadAnotherProperties();
        // two pooled connections, the test's and Starter's: one that a failed pass kept would stall
        // every later pass
        System.setProperty("c3p0.maxPoolSize", "2");
        int port = TestSupport.freePort();
        Connection conn = DbProvider.getConnection();
        update(conn, "DELETE FROM config.pub_legs WHERE id_pub = ?", ID);
        // The values follow the table's column order: id, port, availability, Redis host, Redis
        // port and channel.
        update(conn, "INSERT INTO config.pub_legs VALUES (?, ?, true, ?, ?, ?, 1)",
                ID, port, TestSupport.REDIS_HOST, TestSupport.REDIS_PORT, CHANNEL);
        // the first pass finds no publisher table, the next finds the row
        update(conn, "ALTER TABLE config.pub_legs RENAME TO pub_legs_away");
        try {
            BlockingQueue<String> bus = TestSupport.listen(CHANNEL);
            Thread starter = new Thread(() -> Starter.main(new String[0]));
            starter.setDaemon(true);
            starter.start();
            // the first pass is over within 5 s, the next comes 10 s after it
            Thread.sleep(5000);
            update(conn, "ALTER TABLE config.pub_legs_away RENAME TO pub_legs");

            assertTrue("listener opened", TestSupport.waitFor(20000, () -> accepts(port)));
            try (Socket s = new Socket("127.0.0.1", port); OutputStream out = s.getOutputStream()) {
                // One line ends in CRLF and the other in a bare LF, and both must arrive without
                // their ending.
                out.write("first line\r\nsecond line\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                assertEquals("first line", bus.poll(10, TimeUnit.SECONDS));
                assertEquals("second line", bus.poll(10, TimeUnit.SECONDS));
            }

            update(conn, "UPDATE config.pub_legs SET is_available = false WHERE id_pub = ?", ID);
            // 25 s allows more than two 10 s gaps between passes, so a pass can see the change and
            // close the listener.
            assertTrue("listener closed", TestSupport.waitFor(25000, () -> !accepts(port)));
        } finally {
            // IF EXISTS restores the table name when the test failed before renaming it back, and
            // does nothing otherwise.
            update(conn, "ALTER TABLE IF EXISTS config.pub_legs_away RENAME TO pub_legs");
            update(conn, "DELETE FROM config.pub_legs WHERE id_pub = ?", ID);
            conn.close();
        }
    }
}
