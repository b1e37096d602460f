/*
 * Groups one DataMessageHeader, one DataMessageBody and one DataSignature into a single transfer
 * unit. The three references are independent and unchecked, so any of them may be null until set.
 */
package com.selnotix.kmss.km.imissive.dto;

public class DataMessageTransferEnvelope {
	
	protected DataMessageHeader fdMessageHeader;
	
	protected DataMessageBody fdMessageBody;
	
	protected DataSignature fdSignature;

	public DataMessageHeader getFdMessageHeader() {
		return fdMessageHeader;
	}

	public void setFdMessageHeader(DataMessageHeader fdMessageHeader) {
		this.fdMessageHeader = fdMessageHeader;
	}

	public DataMessageBody getFdMessageBody() {
		return fdMessageBody;
	}

	public void setFdMessageBody(DataMessageBody fdMessageBody) {
		this.fdMessageBody = fdMessageBody;
	}

	public DataSignature getFdSignature() {
		return fdSignature;
	}

	public void setFdSignature(DataSignature fdSignature) {
		this.fdSignature = fdSignature;
	}

}
