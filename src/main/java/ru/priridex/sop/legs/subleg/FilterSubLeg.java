/*
 * Common base for legs that subscribe to the bus. It owns the bounded queue bufForSub, a
 * fixed-size executor, the run flag sw, which starts true, and a Redis bus subscriber for the
 * channel. Subclasses submit their own tasks to the executor and supply start, stop, run and
 * onMessage.
 */
package ru.priridex.sop.legs.subleg;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.SubLeg;
import ru.priridex.sop.bus.BusSubscriber;
import ru.priridex.sop.bus.BusSubscriberHandler;
import ru.priridex.sop.bus.RedisBusSubscriber;

public abstract class FilterSubLeg implements Runnable, BusSubscriberHandler, SubLeg {

	private static Logger log = LoggerFactory.getLogger(FilterSubLeg.class);

	/**
	 * Each instance's queue holds at most this many messages.
	 */
	protected static final int CAPA = 1000000;

	protected final ExecutorService executor;

	protected final BlockingQueue<String> bufForSub = new LinkedBlockingQueue<>(CAPA);

	protected BusSubscriber subscriber;

	protected final AtomicBoolean sw;

	public FilterSubLeg(Integer busPort, String busServer, String channel, PubSubBridge bridge) {
		// Defaults to two executor threads.
		this(busPort, busServer, channel, bridge, 2);
	}

	public FilterSubLeg(Integer busPort, String busServer, String channel, PubSubBridge bridge, Integer executorCapa) {
		// executorCapa sets the thread count and must be at least 1.
		this.executor = Executors.newFixedThreadPool(executorCapa);
		this.sw = new AtomicBoolean(true);
		// Created in the constructor, so subclasses can subscribe or unsubscribe without a null
		// check.
		this.subscriber = new RedisBusSubscriber(channel, busServer, busPort);
	}
}
