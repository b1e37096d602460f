/*
 * Serializable bean with a fault message and fault code, returned by
 * KmsFaultException.getFaultInfo.
 */
package com.selnotix.kmss.kms.common.webservice.exception;

import java.io.Serializable;

public class KmsFault implements Serializable {

	private static final long serialVersionUID = 4903274114802410066L;

	private String kmsFaultMessage;

	/**
	 * The code is stored as text, so an int from ErrorCode such as 4000 becomes "4000".
	 */
	private String kmsFaultCode;

	public String getKmsFaultMessage() {
		return kmsFaultMessage;
	}

	public void setKmsFaultMessage(String kmsFaultMessage) {
		this.kmsFaultMessage = kmsFaultMessage;
	}

	public String getKmsFaultCode() {
		return kmsFaultCode;
	}

	public void setKmsFaultCode(String kmsFaultCode) {
		this.kmsFaultCode = kmsFaultCode;
	}

}
