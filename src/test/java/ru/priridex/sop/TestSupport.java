/*
 * Helpers the tests use against a Redis on the local default port and against plain sockets:
 * finding a free port, polling until a condition holds, running parameterised SQL updates, and
 * Redis publish and subscribe. The subscriber count lets a test wait until a subscription is live
 * before it publishes. LineServer is the receiving end of an outbound TCP connection; it records
 * each received line and the socket it is currently reading.
 */
package ru.priridex.sop;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * What the tests share: the loopback Redis, a listener that collects lines, SQL updates and waiting.
 */
public class TestSupport {

    public static final String REDIS_HOST = "127.0.0.1";
    public static final int REDIS_PORT = 6379;

    public static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free port, and the socket is closed again before
        // the port is returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Polls every 100 ms until the deadline and checks once more after it, so a condition that
     * became true during the last sleep is still seen. It returns false on timeout instead of
     * throwing.
     */
    public static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    public static void update(Connection conn, String sql, Object... args) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, which is why args[i] binds to i + 1.
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.executeUpdate();
        }
    }

    public static long subscribers(String channel) {
        try (Jedis jedis = new Jedis(REDIS_HOST, REDIS_PORT)) {
            // PUBSUB NUMSUB gives the count as a string keyed by channel name, so it is parsed
            // here; it counts the subscribers of every client of this Redis.
            return Long.parseLong(jedis.pubsubNumSub(channel).get(channel));
        }
    }

    public static void publish(String channel, String msg) {
        try (Jedis jedis = new Jedis(REDIS_HOST, REDIS_PORT)) {
            jedis.publish(channel, msg);
        }
    }

    /** Collects what is published on the channel, from a thread of its own. */
    public static BlockingQueue<String> listen(String channel) throws InterruptedException {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // subscribe blocks its thread for as long as the subscription lasts, so it runs here on a
        // daemon thread that cannot keep the JVM alive.
        Thread t = new Thread(() -> {
            try (Jedis jedis = new Jedis(REDIS_HOST, REDIS_PORT)) {
                jedis.subscribe(new JedisPubSub() {
                    @Override
                    public void onMessage(String ch, String message) {
                        got.add(message);
                    }
                }, channel);
            }
        });
        t.setDaemon(true);
        t.start();
        // Waits up to 5 s for a subscriber to appear, because messages published before that would
        // be lost. The result is ignored, so on timeout the queue is returned anyway.
        waitFor(5000, () -> subscribers(channel) > 0);
        return got;
    }

    /**
     * A TCP server that accepts connections one after another and queues each line it reads with
     * its terminator; a null entry marks a connection's end.
     */
    public static class LineServer implements AutoCloseable {
        public final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        public final ServerSocket server;
        public volatile Socket current;

        public LineServer() throws IOException {
            server = new ServerSocket(0);
            Thread t = new Thread(this::serve);
            t.setDaemon(true);
            t.start();
        }

        public int port() {
            return server.getLocalPort();
        }

        /**
         * Returns null when no line arrives within the given seconds; tests use this to check that
         * nothing was sent.
         */
        public String next(long seconds) throws InterruptedException {
            return lines.poll(seconds, TimeUnit.SECONDS);
        }

        /**
         * Serves one connection at a time, and further clients wait in the backlog. Bytes are read
         * one by one and each is cast to a char, and a trailing part without \n is dropped when
         * the connection ends.
         */
        private void serve() {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    // Being volatile lets test threads see the newly accepted socket. It is never
                    // cleared, so tests detect a reconnect by comparing it with the earlier
                    // socket.
                    current = s;
                    InputStream in = s.getInputStream();
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = in.read()) != -1) {
                        line.append((char) c);
                        if (c == '\n') {
                            lines.add(line.toString());
                            line.setLength(0);
                        }
                    }
                } catch (IOException e) {
                    // the connection or the server was closed
                }
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the server socket makes a pending accept throw and ends the loop. A
            // connection that is still being read is not closed here.
            server.close();
        }
    }
}
