package ru.priridex.sop.legs.subleg;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.RoutingMap;
import ru.priridex.sop.base.SubLeg;
import ru.priridex.sop.sopdb.DbSharder;

/**
 * Same flow as the JDBC variant, but with a fixed five workers. Connection pool sizes stay at the
 * data source defaults.
 */
public final class DbSharderPoiSubLeg implements SubLeg {

	private static final int EXECUTOR_CAPA = 5;

	private static Logger log = LoggerFactory.getLogger(DbSharderPoiSubLeg.class);

	private static final int CAPA = 1000000;

	private final AtomicBoolean sw = new AtomicBoolean(true);

	private final PubSubBridge bridge;

	private final String cliServer;
	private final int cliPort;

	private final BlockingQueue<String> buffer;

	private final ComboPooledDataSource cpds;

	private final RoutingMap routingMap;

	private final ExecutorService executor = Executors.newFixedThreadPool(EXECUTOR_CAPA);

	/**
	 * The eight-argument form LegsProcessor looks up for names starting with "DbSharder"; e_capa is
	 * taken but not used, the leg keeps its five fixed workers.
	 */
	public DbSharderPoiSubLeg(Integer cliPort, String cliServer, Integer busPort, String busServer, String channel, PubSubBridge bridge
			, RoutingMap routingMap, Integer e_capa) {
		this.bridge = bridge;
		this.cliServer = cliServer;
		this.cliPort = cliPort;
		this.buffer = new LinkedBlockingQueue<>(CAPA);
		this.routingMap = routingMap;
		this.cpds = new ComboPooledDataSource();
		this.cpds.setJdbcUrl("jdbc:postgresql:"+cliServer);
	}

	@Override
	public void start() {
		// Registered before the workers start, so routed messages queue up at once. The buffer
		// holds at most 1,000,000 messages.
		routingMap.putQ(cliServer  , buffer);
		for (int i = EXECUTOR_CAPA; i > 0; i--) {
			executor.submit(new DbSharder(buffer, sw, this, cpds));
		}
	}

	@Override
	public void stop() {
		// Order matters: unregister, stop the workers, then drop whatever is still queued. Once the
		// workers are done, their threads and pooled connections are released.
		routingMap.delQ(cliServer);
		sw.set(false);
		buffer.clear();
		executor.shutdown();
		try {
			executor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error(e.getLocalizedMessage(), e);
		}
		cpds.close();
	}

	@Override
	public String messageHandler(String msg) {
		return msg;
	}
}
