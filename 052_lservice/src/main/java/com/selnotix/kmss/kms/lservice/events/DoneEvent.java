/*
 * Marker subtype of AbstractEvent that ProducerListener routes to its done hook.
 */
package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

/**
 * 完成学习任务事件
 * 
 * 
 */
public class DoneEvent extends AbstractEvent {

	public DoneEvent(Object source, JSONObject others) {
		super(source, others);
	}
}
