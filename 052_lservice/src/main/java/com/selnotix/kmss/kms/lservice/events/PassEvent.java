/*
 * AbstractEvent subtype handled by SourceListener.pass; ProducerListener ignores it.
 */
package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

/**
 * 任务接受监听事件
 * 
 * 
 */
public class PassEvent extends AbstractEvent {

	public PassEvent(Object source, JSONObject others) {
		super(source, others);
		this.setOthers(others);
	}

}
