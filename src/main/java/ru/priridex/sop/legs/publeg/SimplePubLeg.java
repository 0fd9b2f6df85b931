/*
 * Takes messages from a TCP listener and publishes them to the bus. A PubLegTcpServer on
 * listenPort feeds a bounded queue, and poolSize worker threads drain it by calling publish from
 * PubLeg. The shared flag sw keeps both the server and the workers running; stop clears it and
 * shuts the executor down. Workers stay idle while the bridge returns false, and they requeue any
 * message that publish rejects.
 */
package ru.priridex.sop.legs.publeg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.PubLeg;
import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.tcpserver.PubLegTcpServer;

public class SimplePubLeg extends PubLeg {

	private static Logger log = LoggerFactory.getLogger(SimplePubLeg.class);

	/**
	 * Upper bound on queued messages; once the queue reaches it, the requeue put in a worker
	 * blocks until space frees.
	 */
	private static final int CAPA = 1000000;

	private final ExecutorService executor;
	private final BlockingQueue<String> bufTcpHan = new LinkedBlockingQueue<String>(CAPA);

	private final int port;

	private AtomicBoolean sw;

	private PubSubBridge bridge;

	/**
	 * Static, so the count is shared by every SimplePubLeg instance, and the progress line is
	 * logged once per 30000 messages across all of them.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	public SimplePubLeg(int listenPort, int busPort, String busServer, String channel, int poolSize,  PubSubBridge bridge) {
		super(channel, busServer, busPort, poolSize);
		this.port = listenPort;
		// The server and the poolSize workers take poolSize + 1 of these threads.
		this.executor = Executors.newFixedThreadPool(this.poolSize + 2);
		this.sw = new AtomicBoolean(true);
		this.bridge = bridge;
	}

	@Override
	public void start() {
		log.info("PubServer starting on port " + port);
		executor.submit(new PubLegTcpServer(port, bufTcpHan, sw));
		for (int i = 0; i < poolSize; i++) {
			executor.submit(new Runnable() {

				@Override
				public void run() {
					while (sw.get()) {
						try {
							// While the bridge returns false, the worker sleeps one second and
							// rechecks sw, so queued messages stay in place.
							if (!bridge.get()) {
								Thread.sleep(1000L);
								continue;
							}
							// The timed poll lets an idle worker see sw turn false within about a
							// second.
							String msg = bufTcpHan.poll(1, TimeUnit.SECONDS);
							if (msg == null) {
								continue;
							}
							if(counter.incrementAndGet() % 30000 == 0) {
								log.info("msg cnt:" + counter.get() + " buf_for_publish=" + bufTcpHan.size());
							}
							// The requeued message goes to the tail, so it is retried after the
							// messages already waiting.
							if (!publish(msg)) {
								bufTcpHan.put(msg); // сообщение не ушло в шину, вернем в буфер для повтора
								log.warn("Cannot publish messages");
							}
							msg = null;
						} catch (Exception e) {
							log.error(e.getLocalizedMessage(), e);
							// A full queue is reported here because the requeue put blocks at
							// capacity.
							if (bufTcpHan.remainingCapacity() == 0) {
								log.warn("pub bufTcpHan is blocked!");
							}
						}
					}
					// Every worker clears the queue on exit, so messages not yet published are
					// dropped after stop.
					bufTcpHan.clear();
					log.info("bufTcpHan handler of port " + port + " was closed");
				}
			});
		}
	}

	@Override
	public void stop() {
		// Signals; workers finish after their current poll or publish, then the pool's threads end.
		sw.set(false);
		executor.shutdown();
	}

}
