/*
 * Forwards bus messages unchanged to a TCP client. onMessage queues each message from the bus
 * subscription, and a SubLegTcpClient drains the same queue toward cliServer:cliPort, calling back
 * into this leg. run resubscribes while sw is true; stop clears sw, unsubscribes, drops queued
 * messages and shuts down the two-thread executor.
 */
package ru.priridex.sop.legs.subleg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.tcpclient.SubLegTcpClient;

public class FilterSimpleSubLeg extends FilterSubLeg {

	private static Logger log = LoggerFactory.getLogger(FilterSimpleSubLeg.class);

	private final String cliServer;
	private final int cliPort;

	public FilterSimpleSubLeg(Integer cliPort, String cliServer, Integer busPort, String busServer, String channel, PubSubBridge bridge) {
		super(busPort, busServer, channel, bridge);
		this.cliServer = cliServer;
		this.cliPort = cliPort;
	}

	@Override
	public void start() {
		// Uses both executor threads, one for the client and one for this leg's run loop.
		executor.submit(new SubLegTcpClient(cliServer, cliPort, bufForSub, sw, this));
		executor.submit(this);
	}

	@Override
	public void stop() {
		sw.set(false);
		subscriber.unSubscribe();
		bufForSub.clear();
		executor.shutdown();
	}

	@Override
	public void run() {
		// Resubscribes at once after subscribe returns or throws, with no pause between attempts.
		while (sw.get()) {
			try {
				subscriber.subscribe(this);
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public void onMessage(String msg) {
		try {
			// message is dropped when the buffer is full
			if(!bufForSub.offer(msg)){
			}
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		}
	}

	// dummy handler - subLeg without filtering / transformations
	public String messageHandler(String msg) {
		return msg;
	}

}
