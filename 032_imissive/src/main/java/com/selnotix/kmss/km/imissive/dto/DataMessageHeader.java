/*
 * Holds the routing and security metadata for a transfer envelope: a message id, a property
 * string, one sender and a list of receivers as DataUnitOrg, the send time, the cipher algorithm
 * choice, a remark and fdTicket. It carries no JAXB annotations, and its setters store the
 * references they are given without copying.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.Date;
import java.util.List;

public class DataMessageHeader {
	
	protected String fdMessageUnid;
	
	protected String fdMessageProp;
	
	protected DataUnitOrg fdSender;
	
	/**
	 * This field stores the caller's own list, so adding to the list the getter returns also
	 * changes this header.
	 */
	protected List<DataUnitOrg> fdReceivers;
	
	/**
	 * The getter returns this same mutable Date, so a caller that changes it also changes the
	 * header's send time.
	 */
	protected Date fdSendTime;
	
	protected DataCipherAlgorithm fdCipherAlgorithm;
	
	protected String fdMessageRemark;
	
	protected String fdTicket;

	public String getFdMessageUnid() {
		return fdMessageUnid;
	}

	public void setFdMessageUnid(String fdMessageUnid) {
		this.fdMessageUnid = fdMessageUnid;
	}

	public String getFdMessageProp() {
		return fdMessageProp;
	}

	public void setFdMessageProp(String fdMessageProp) {
		this.fdMessageProp = fdMessageProp;
	}

	public DataUnitOrg getFdSender() {
		return fdSender;
	}

	public void setFdSender(DataUnitOrg fdSender) {
		this.fdSender = fdSender;
	}

	public List<DataUnitOrg> getFdReceivers() {
		return fdReceivers;
	}

	public void setFdReceivers(List<DataUnitOrg> fdReceivers) {
		this.fdReceivers = fdReceivers;
	}

	public Date getFdSendTime() {
		return fdSendTime;
	}

	public void setFdSendTime(Date fdSendTime) {
		this.fdSendTime = fdSendTime;
	}

	public DataCipherAlgorithm getFdCipherAlgorithm() {
		return fdCipherAlgorithm;
	}

	public void setFdCipherAlgorithm(DataCipherAlgorithm fdCipherAlgorithm) {
		this.fdCipherAlgorithm = fdCipherAlgorithm;
	}

	public String getFdMessageRemark() {
		return fdMessageRemark;
	}

	public void setFdMessageRemark(String fdMessageRemark) {
		this.fdMessageRemark = fdMessageRemark;
	}

	public String getFdTicket() {
		return fdTicket;
	}

	public void setFdTicket(String fdTicket) {
		this.fdTicket = fdTicket;
	}

}
