/*
 * Subscribes to the bus and hands each message through bufForSub to e_capa ShardeRouter workers,
 * which also get the RoutingMap and a Redis-backed NoSqlProvider. The executor has one thread per
 * router plus one for this leg's own run loop, which resubscribes while sw is true. onMessage
 * blocks when the queue is full. stop clears sw, unsubscribes, closes the provider, empties the
 * queue and shuts the executor down.
 */
package ru.priridex.sop.legs.subleg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.NoSqlProvider;
import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.RoutingMap;
import ru.priridex.sop.nosql.RedisProvider;
import ru.priridex.sop.routers.ShardeRouter;

public final class DbSharderRoutingSubLeg extends FilterSubLeg {

	private static Logger log = LoggerFactory.getLogger(DbSharderRoutingSubLeg.class);

	private final NoSqlProvider nosql;

	private final RoutingMap routingMap;

	private final int e_capa;

	public DbSharderRoutingSubLeg(Integer nosqlPort, String nosqlServer, Integer busPort, String busServer, String channel, PubSubBridge bridge
			, RoutingMap routingMap, Integer e_capa) {
		// e_capa + 1 threads: for example, an e_capa of 4 gives 5 threads, four for routers and
		// one for run.
		super(busPort, busServer, channel, bridge, e_capa + 1);
		// The host and port passed in the cli position are used for the NoSQL server, with e_capa
		// + 4 as the provider's third argument.
		this.nosql = new RedisProvider(nosqlServer, nosqlPort, e_capa + 4);
		this.routingMap = routingMap;
		this.e_capa = e_capa;
	}

	@Override
	public void start() {
		for (int i = e_capa; i > 0; i--) {
			executor.submit(new ShardeRouter(bufForSub, sw, this, routingMap, nosql));
		}
		executor.submit(this);
	}

	@Override
	public void stop() {
		sw.set(false);
		subscriber.unSubscribe();
		nosql.close();
		bufForSub.clear();
		executor.shutdown();
	}

	@Override
	public void run() {
		while (sw.get()) {
			try {
				// Whenever subscribe returns or throws, the loop subscribes again while sw is
				// true, pausing three seconds after an error.
				subscriber.subscribe(this);
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					log.error(e1.getLocalizedMessage(), e1);
				}
			}
		}
	}

	@Override
	public void onMessage(String msg) {
		try {
			// put blocks the subscriber callback while bufForSub holds CAPA messages, whereas
			// FilterSimpleSubLeg drops the message instead.
			bufForSub.put(msg);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public String messageHandler(String msg) {
		return msg;
	}
}
