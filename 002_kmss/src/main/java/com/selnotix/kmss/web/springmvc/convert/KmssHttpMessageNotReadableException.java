/*
 * Unreadable-body exception that can carry an extra object, set at construction or later, and
 * appends it to its message text.
 */
package com.selnotix.kmss.web.springmvc.convert;

import org.springframework.http.converter.HttpMessageNotReadableException;

public class KmssHttpMessageNotReadableException
		extends HttpMessageNotReadableException {

	private static final long serialVersionUID = 8237482348293823L;

	/**
	 * Mutable after construction. MappingJackson2HttpMessageConverter stores the target JavaType
	 * here.
	 */
	private Object additionalInfo;


	public KmssHttpMessageNotReadableException(String msg) {
		super(msg);
	}

	public KmssHttpMessageNotReadableException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public KmssHttpMessageNotReadableException(String msg, Throwable cause,
			Object additionalInfo) {
		super(msg, cause);
		this.additionalInfo = additionalInfo;
	}


	public void setAdditionalInfo(Object additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public Object getAdditionalInfo() {
		return this.additionalInfo;
	}

	@Override
	public String getMessage() {
		 // String concatenation renders an unset value as null, for example "bad, additionalInfo:
		 // [null]".
		 return super.getMessage() + ", additionalInfo: [" + this.additionalInfo
	                + "]";
	}
}
