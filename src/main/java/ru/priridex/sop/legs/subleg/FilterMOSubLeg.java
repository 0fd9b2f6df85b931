/*
 * A subscriber leg that passes on only messages whose coordinates lie within the point list from
 * MOPolygon.get(). Each message is parsed into a Ticket and its lat/lon is tested with
 * PolyUtil.containsLocation; matches are re-serialised as FilteredTicket JSON and everything else
 * returns null.
 */
package ru.priridex.sop.legs.subleg;

import com.google.gson.Gson;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.priridex.sop.base.FilteredTicket;
import ru.priridex.sop.base.PubSubBridge;
import ru.priridex.sop.base.Ticket;
import ru.priridex.sop.utils.LatLng;
import ru.priridex.sop.utils.MOPolygon;
import ru.priridex.sop.utils.PolyUtil;

public final class FilterMOSubLeg extends FilterSimpleSubLeg {

	private static Logger log = LoggerFactory.getLogger(FilterMOSubLeg.class);

	/**
	 * Loaded once for the class and shared by every instance.
	 */
	private static final List<LatLng> LL = MOPolygon.get();

	public FilterMOSubLeg(Integer cliPort, String cliServer, Integer busPort, String busServer, String channel, PubSubBridge bridge) {
		super(cliPort, cliServer, busPort, busServer, channel, bridge);
	}

	// filtering messages by region
	public String messageHandler(String msg) {
		// A cheap prefix check before parsing: the text must begin exactly with {"unitId", with no
		// leading whitespace, or null is returned.
		if (null == msg || !msg.startsWith("{\"unitId\"")) {
			return null;
		}
		Gson gson = new Gson();

		try {
			Ticket ticket = gson.fromJson(msg, Ticket.class);
			LatLng latLng = new LatLng(ticket.getLat(), ticket.getLon());
			if (PolyUtil.containsLocation(latLng, LL, true)) {
				FilteredTicket filteredMsg = new FilteredTicket(ticket);
				// Only matching tickets are rewritten, into the FilteredTicket form.
				msg = gson.toJson(filteredMsg);
				filteredMsg = null;
			} else {
				msg = null;
			}
		} catch (Exception e) {
			// Malformed JSON or a failing accessor is logged and yields null.
			log.error(e.getLocalizedMessage(), e);
			return null;
		}

		gson = null;
		return msg;
	}

}
