/*
 * Checked exception marked as a JAX-WS web fault named KmsFault. Both constructors store a
 * KmsFault detail next to the message, and getFaultInfo returns that detail as the fault body.
 */
package com.selnotix.kmss.kms.common.webservice.exception;

import javax.xml.ws.WebFault;

@WebFault(name = "KmsFault")
public class KmsFaultException extends Exception {

	private static final long serialVersionUID = -5545605984189438678L;

	private KmsFault faultInfo;

	public KmsFaultException(String message, KmsFault faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public KmsFaultException(String message, KmsFault faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	public KmsFault getFaultInfo() {
		return faultInfo;
	}

}
