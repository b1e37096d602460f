/*
 * Base Spring application event for this service. When its source is an IProducer, it copies the
 * producer id, the model class name and the customer id and name into fields, and it always keeps
 * the extra JSON payload.
 */
package com.selnotix.kmss.kms.lservice.events;

import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.util.ModelUtil;

import net.sf.json.JSONObject;

import org.springframework.context.ApplicationEvent;

public abstract class AbstractEvent extends ApplicationEvent {
	private String producerName;
	private String producerId;
	private String customerId;
	private String customerName;

	public void setOthers(JSONObject others) {
		this.others = others;
	}

	public JSONObject getOthers() {
		return others;
	}

	private JSONObject others;

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getProducerName() {
		return producerName;
	}

	public String getProducerId() {
		return producerId;
	}

	public AbstractEvent(Object source, JSONObject others) {
		super(source);
		init(source, others);
	}

	/**
	 * For any other source the four producer and customer fields stay null. ProducerListener then
	 * skips the event whenever it filters by model class.
	 */
	private void init(Object source, JSONObject others) {
		if (source instanceof IProducer) {
			IProducer model = (IProducer) source;
			producerId = model.getFdId();
			producerName = ModelUtil.getModelClassName(model);
			customerId = model.getFdCustomerId();
			customerName = model.getFdCustomerName();
		}
		this.others = others;
	}
}
