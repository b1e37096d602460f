package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

/**
 * 初始化学习任务事件
 * 
 * 
 */
public class TodoEvent extends AbstractEvent {

	public TodoEvent(Object source, JSONObject others) {
		super(source, others);
	}

}
