/*
 * Marker subtype of AbstractEvent that ProducerListener routes to its doing hook.
 */
package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

/**
 * 老师检查学习任务中事件
 * 
 * 
 */
public class DoingEvent extends AbstractEvent {

	public DoingEvent(Object source, JSONObject others) {
		super(source, others);
	}
}
