/*
 * Runs subscriber legs between a Redis channel and a LineServer. A forwarding leg, under both its
 * own filter name and an unknown one, must send each published message as a line ending in CRLF,
 * reconnect after the server drops it, and stop once it is removed. The region leg must forward
 * only tickets inside its outline, rewritten to six fields. Each case uses its own channel and
 * server, so the subscriber counts and lines of one case cannot reach another.
 */
package ru.priridex.sop.legs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.priridex.sop.TestSupport.publish;
import static ru.priridex.sop.TestSupport.subscribers;
import static ru.priridex.sop.TestSupport.waitFor;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ru.priridex.sop.TestSupport;
import ru.priridex.sop.TestSupport.LineServer;
import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.RedisConnectionMeta;

public class SubscriberLegsTest {

    /** Adds the leg as Starter does for a sub_legs row and waits until it subscribed and connected. */
    private static void addLeg(int id, LineServer server, String filter, String channel) throws Exception {
        LegsProcessor.addFilteredSubscriber(id, "127.0.0.1", server.port(), filter, new PubSubBridge(),
                new RedisConnectionMeta(TestSupport.REDIS_HOST, TestSupport.REDIS_PORT, channel, 1));
        // Redis pub/sub keeps nothing for absent subscribers, so publishing before the
        // subscription is live would lose the message.
        assertTrue("subscribed", waitFor(5000, () -> subscribers(channel) == 1));
        assertTrue("connected", waitFor(5000, () -> server.current != null));
    }

    @Test
    public void forwardingLegSendsCrlfLinesReconnectsAndStopsOnRemoval() throws Exception {
        // The loop gives the two cases ids 9101 and 9102.
        int id = 9100;
        // a name that is no loadable leg class falls back to the forwarding leg
        for (String filter : Arrays.asList("FilterSimpleSubLeg", "FilterNoSuch")) {
            String channel = "sop-test-" + filter;
            try (LineServer server = new LineServer()) {
                addLeg(++id, server, filter, channel);
                publish(channel, "one");
                publish(channel, "two");
                assertEquals("one\r\n", server.next(5));
                assertEquals("two\r\n", server.next(5));

                // the server drops the connection: a message after the leg has seen the loss makes
                // it connect again
                Socket lost = server.current;
                lost.close();
                // Publishes on each 100 ms poll so that the leg keeps sending and notices the
                // loss; the wait ends once the server has accepted a new socket, or after 15 s.
                assertTrue("reconnected", waitFor(15000, () -> {
                    publish(channel, "while lost");
                    return server.current != lost;
                }));
                publish(channel, "again");
                String line;
                // Skips the "while lost" lines that reached the new connection before "again". A 5
                // s timeout gives null, which ends the loop and fails the assertion.
                do {
                    line = server.next(5);
                } while (line != null && !line.equals("again\r\n"));
                assertEquals("again\r\n", line);

                LegsProcessor.delSubscriber(id);
                // Waits until Redis shows no subscriber, so the removal has taken effect before
                // the test checks that nothing more arrives.
                assertTrue("unsubscribed", waitFor(5000, () -> subscribers(channel) == 0));
                publish(channel, "after removal");
                assertNull(server.next(2));
            }
        }
    }

    @Test
    public void regionLegForwardsOnlyTicketsInsideTheOutlineAsFilteredTickets() throws Exception {
        String channel = "sop-test-region";
        try (LineServer server = new LineServer()) {
            addLeg(9200, server, "FilterMOSubLeg", channel);
            publish(channel, "{\"unitId\":\"spb\",\"received\":1600000000,\"lat\":59.94,\"lon\":30.31,\"speed\":7,\"course\":1}");
            publish(channel, "not a ticket");
            // received is 1600000000 here, while the expected pTime is the one for 1600000000000
            // ms, so the leg is expected to take it as seconds. sat is not among the forwarded
            // fields.
            publish(channel, "{\"unitId\":\"moscow\",\"received\":1600000000,\"lat\":55.75,\"lon\":37.62,\"speed\":40,\"course\":90,\"sat\":9}");

            String line = server.next(5);
            assertTrue(line.endsWith("\r\n"));
            // trim removes the CRLF before the line is parsed as JSON.
            JsonObject json = JsonParser.parseString(line.trim()).getAsJsonObject();
            Map<String, String> fields = json.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getAsString()));
            assertEquals(new HashSet<>(Arrays.asList("unitId", "lat", "lon", "speed", "pTime", "course")), fields.keySet());
            assertEquals("moscow", fields.get("unitId"));
            assertEquals(55.75, json.get("lat").getAsDouble(), 1e-5);
            assertEquals(37.62, json.get("lon").getAsDouble(), 1e-5);
            assertEquals("40", fields.get("speed"));
            assertEquals("90", fields.get("course"));
            // The format uses the default time zone, so the expected text follows the machine the
            // test runs on.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1600000000000L)), fields.get("pTime"));
            // the two messages before it were dropped
            assertNull(server.next(1));
        } finally {
            // Removing the leg in finally keeps a failed assertion from leaving it subscribed.
            LegsProcessor.delSubscriber(9200);
        }
    }
}
