/*
 * AbstractEvent subtype that also carries the id and model name of a deleted record, both settable
 * after construction.
 */
package com.selnotix.kmss.kms.lservice.events;

import net.sf.json.JSONObject;

/**
 * 删除服务的时候触发的事件
 * 
 * 
 */
public class DeleteEvent extends AbstractEvent {

	public String getFdDelId() {
		return fdDelId;
	}

	public void setFdDelId(String fdDelId) {
		this.fdDelId = fdDelId;
	}

	public String getFdDelModelName() {
		return fdDelModelName;
	}

	public void setFdDelModelName(String fdDelModelName) {
		this.fdDelModelName = fdDelModelName;
	}

	private String fdDelId;
	private String fdDelModelName;

	/**
	 * ProducerListener.listen has no branch for this type, so it never reaches a hook there.
	 */
	public DeleteEvent(Object source, JSONObject others, String fdDelId,
			String fdDelModelName) {
		super(source, others);
		this.fdDelId = fdDelId;
		this.fdDelModelName = fdDelModelName;
	}
}
