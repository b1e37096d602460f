/*
 * Marker subtype of AbstractEvent that ProducerListener routes to almostdone.
 */
package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

public class AlmostDoneEvent extends AbstractEvent {

	public AlmostDoneEvent(Object source, JSONObject others) {
		super(source, others);
	}
}
