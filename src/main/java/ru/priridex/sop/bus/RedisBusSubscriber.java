/*
 * Subscribes to one Redis channel on its own Jedis connection and hands each message payload,
 * without the channel name, to a BusSubscriberHandler. subscribe blocks inside the Jedis subscribe
 * call, so the calling thread stays there until another thread calls unSubscribe, which ends the
 * subscription and closes the connection.
 */
package ru.priridex.sop.bus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class RedisBusSubscriber implements BusSubscriber {
    private static Logger log = LoggerFactory.getLogger(RedisBusSubscriber.class);
    private String channel;
    private String server;
    private int port;
    private Jedis jedis;
    private JedisPubSub pubSub;

    public RedisBusSubscriber(String channel, String server, int port) {
        this.channel = channel;
        this.server = server;
        this.port = port;
    }

    private void init() {
        // Closing the previous connection keeps a repeated subscribe from leaving the old one
        // open.
        if (jedis != null) {
            jedis.close();
        }
        jedis = new Jedis(server, port);
    }

    @Override
    public void subscribe(BusSubscriberHandler subscriber) throws Exception {
        init();
        pubSub = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                subscriber.onMessage(message);
            }
        };
        // Blocks here while messages are dispatched to the handler on this thread.
        jedis.subscribe(pubSub, channel);
    }

    @Override
    public void unSubscribe() {
        // Both checks let unSubscribe run before subscribe without failing.
        if (pubSub != null) {
            pubSub.unsubscribe();
        }
        if (jedis != null) {
            jedis.close();
        }
        log.info("Subscriber closed");
    }
}
