/*
 * A subscriber leg that writes to a database rather than a socket. start registers its bounded
 * queue in the shared RoutingMap under cliServer, then e_capa DbSharder workers drain that queue
 * using a c3p0 connection pool. Nothing in this class puts messages into the queue; they arrive
 * only through the registered RoutingMap entry. messageHandler passes messages through unchanged.
 */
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

public final class DbSharderJdbcSubLeg implements SubLeg {

	private static Logger log = LoggerFactory.getLogger(DbSharderJdbcSubLeg.class);

	private static final int CAPA = 1000000;

	private final ExecutorService executor;

	private final AtomicBoolean sw;

	private final PubSubBridge bridge;

	private final String cliServer;
	private final int cliPort;

	private final BlockingQueue<String> bufToDb;

	private final ComboPooledDataSource cpds;

	private final RoutingMap routingMap;

	private final int e_capa;

	public DbSharderJdbcSubLeg(Integer cliPort, String cliServer, Integer busPort, String busServer, String channel, PubSubBridge bridge
			, RoutingMap routingMap, Integer e_capa) {
		// One thread per DbSharder worker; e_capa must be positive, or newFixedThreadPool throws
		// IllegalArgumentException.
		this.executor = Executors.newFixedThreadPool(e_capa);
		this.sw = new AtomicBoolean(true);
		this.bridge = bridge;
		this.cliServer = cliServer;
		this.cliPort = cliPort;
		this.bufToDb = new LinkedBlockingQueue<String>(CAPA);
		this.routingMap = routingMap;
		this.e_capa = e_capa;
		this.cpds = new ComboPooledDataSource();
		// cliServer is appended after "jdbc:postgresql:", so it must be the rest of a PostgreSQL
		// JDBC URL, such as "//host:5432/db".
		this.cpds.setJdbcUrl("jdbc:postgresql:"+cliServer);
		// The pool holds between e_capa and twice e_capa connections; for example, 4 workers give
		// 4 to 8 connections.
		this.cpds.setMinPoolSize(e_capa);
		this.cpds.setMaxPoolSize(e_capa*2);
	}

	@Override
	public void start() {
		// Registered before the workers start, keyed by the same string that names the JDBC
		// target.
		routingMap.putQ(cliServer  ,bufToDb);
			for (int i = e_capa; i > 0; i--) {
				// Each worker gets the shared queue, the stop flag, this leg and the connection
				// pool.
				executor.submit(new DbSharder(bufToDb, sw, this, cpds));
			}
	}

	@Override
	public void stop() {
		// Unregistered first so no new messages are routed here. Then the workers are signalled
		// and pending messages dropped; once the workers are done, their threads and pooled
		// connections are released.
		routingMap.delQ(cliServer);
		sw.set(false);
		bufToDb.clear();
		executor.shutdown();
		try {
			// Waits at most ten seconds; close runs after the wait returns, whether or not every
			// worker has finished.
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
