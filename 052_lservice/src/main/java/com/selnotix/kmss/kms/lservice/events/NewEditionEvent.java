/*
 * Marker subtype of AbstractEvent that ProducerListener routes to its newEdition hook.
 */
package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

/**
 * 任务迭代事件
 * 
 * 
 */
public class NewEditionEvent extends AbstractEvent {

	public NewEditionEvent(Object source, JSONObject others) {
		super(source, others);
	}
}
