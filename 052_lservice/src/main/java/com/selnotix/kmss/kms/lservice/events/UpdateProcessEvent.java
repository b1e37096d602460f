/*
 * Marker subtype of AbstractEvent that ProducerListener routes to its updateProcess hook.
 */
package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

/**
 * 学习任务的进度更新事件
 * 
 * 
 */
public class UpdateProcessEvent extends AbstractEvent {
	public UpdateProcessEvent(Object source, JSONObject others) {
		super(source, others);
	}
}
