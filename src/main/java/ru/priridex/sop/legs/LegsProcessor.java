/*
 * Keeps two static registries keyed by integer id, one of publisher legs and one of subscriber
 * legs. Each add method reads bus settings from the connection meta, builds a leg, starts it and
 * records it; each del method stops the leg and removes it. Every access to a registry
 * synchronizes on that map, so adding an id that is already present and deleting an absent id both
 * do nothing. Subscriber legs are picked by filter name: names starting with "Filter" or
 * "DbSharder" are loaded by reflection from the subleg package, and a failure or any other name
 * falls back to FilterSimpleSubLeg.
 */
package ru.priridex.sop.legs;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.CommonResources;
import ru.priridex.sop.base.Key;
import ru.priridex.sop.base.PubLeg;
import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.RedisConnectionMeta;
import ru.priridex.sop.base.RoutingMap;
import ru.priridex.sop.base.SubLeg;
import ru.priridex.sop.legs.publeg.SimplePubLeg;
import ru.priridex.sop.legs.subleg.FilterSimpleSubLeg;

public class LegsProcessor {

	private static Logger log = LoggerFactory.getLogger(LegsProcessor.class);

	/**
	 * Joined with the filter name to give a fully qualified class name; for example, the filter
	 * "FilterMOSubLeg" loads ru.priridex.sop.legs.subleg.FilterMOSubLeg.
	 */
	private static final String FILTER_PKG = "ru.priridex.sop.legs.subleg.";
	
	/**
	 * Publisher legs by id; every read and write happens inside synchronized (pubLegMap).
	 */
	private static final Map<Key, PubLeg> pubLegMap = new HashMap<Key, PubLeg>();

	private static final Map<Key, SubLeg> subLegMap = new HashMap<Key, SubLeg>();

	public static void addPublisher(int id_pub, int listenPort, PubSubBridge bridge, RedisConnectionMeta rm) {
		Key key = new Key(id_pub);
		int busPort=rm.getRedis_port();
		String busServer=rm.getRedis_server();
		String channel=rm.getRedis_bus();
		int poolSize=rm.getRedis_pool();
		PubLeg pubLeg = new SimplePubLeg(listenPort, busPort, busServer, channel, poolSize, bridge);
		synchronized (pubLegMap) {
			if (pubLegMap.containsKey(key)) {
				return;
			}
			// start runs inside the lock, so two calls with the same id cannot both start a leg.
			pubLeg.start();
			pubLegMap.put(key, pubLeg);
		}
	}

	/**
	 * Stops the leg before removing it; an unknown id is ignored.
	 */
	public static void delPublisher(int id_pub) {
		Key key = new Key(id_pub);
		synchronized (pubLegMap) {
			if (pubLegMap.containsKey(key)) {
				PubLeg pubLeg = pubLegMap.get(key);
				pubLeg.stop();
				pubLegMap.remove(key);
			}
		}
	}

	public static void addFilteredSubscriber(int id_sub, String cliServer, int cliPort, String filter, PubSubBridge bridge, RedisConnectionMeta rm) {

		Key key = new Key(id_sub);
		// An early check for a known id skips the reflective construction; the lock is then
		// released so the build runs without holding the map.
		synchronized (subLegMap) {
			if (subLegMap.containsKey(key)) {
				return;
			}
		}

		int busPort=rm.getRedis_port();
		String busServer=rm.getRedis_server();
		String channel=rm.getRedis_bus();
		// The pool-size value becomes the last constructor argument of DbSharder legs.
		int e_capa=rm.getRedis_pool();
		RoutingMap routingMap = CommonResources.getDbMap();

		SubLeg subLeg;
		// The filter must not be null. getDeclaredConstructor matches exact parameter types, so
		// the class needs a constructor taking (Integer, String, Integer, String, String,
		// PubSubBridge); the int arguments are autoboxed for newInstance.
		if(filter.startsWith("Filter")) {
			try {
				Class<?> filterClass = Class.forName(FILTER_PKG + filter);
				subLeg = (SubLeg) filterClass.getDeclaredConstructor(Integer.class, String.class, Integer.class, String.class, String.class, PubSubBridge.class)
						.newInstance(cliPort, cliServer, busPort, busServer, channel, bridge);
			} catch (Exception e) {
				// Any failure is logged and replaced by the plain leg: an unknown class, a missing
				// constructor, a constructor that throws, or a class that is not a SubLeg.
				log.error(e.getLocalizedMessage(), e);
				subLeg = new FilterSimpleSubLeg(cliPort, cliServer, busPort, busServer, channel, bridge);
			}
		} else if(filter.startsWith("DbSharder")) {
			try {
				Class<?> filterClass = Class.forName(FILTER_PKG + filter);
				// Adds RoutingMap and Integer to the signature, matching the constructors of
				// DbSharderJdbcSubLeg, DbSharderPoiSubLeg and DbSharderRoutingSubLeg.
				subLeg = (SubLeg) filterClass.getDeclaredConstructor(Integer.class, String.class, Integer.class, String.class, String.class, PubSubBridge.class, RoutingMap.class, Integer.class)
						.newInstance(cliPort, cliServer, busPort, busServer, channel, bridge, routingMap, e_capa);
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
				subLeg = new FilterSimpleSubLeg(cliPort, cliServer, busPort, busServer, channel, bridge);
			}

		} else {
			// Any other name, including an empty one, gets the leg that does no filtering.
			subLeg = new FilterSimpleSubLeg(cliPort, cliServer, busPort, busServer, channel, bridge);
		}

		synchronized (subLegMap) {
			// Re-checked under the lock because another caller may have registered the id after
			// the first check. The leg built here is then left unstarted.
			if (subLegMap.containsKey(key)) {
				return;
			}
			subLeg.start();
			subLegMap.put(key, subLeg);
		}
	}

	/**
	 * Stops the leg before removing it; an unknown id is ignored.
	 */
	public static void delSubscriber(int id_sub) {
		Key key = new Key(id_sub);
		synchronized (subLegMap) {
			if (subLegMap.containsKey(key)) {
				SubLeg subLeg = subLegMap.get(key);
				subLeg.stop();
				subLegMap.remove(key);
			}
		}
	}

}
