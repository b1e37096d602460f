/*
 * Carries the outcome of an IFileUploadAware upload callback: messages in a KmssMessages object
 * and a free-form map of business results. Both fields start as new empty instances, and the
 * setters can replace them.
 */
package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.util.KmssMessages;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FileUploadReturn implements Serializable {

	private KmssMessages kmssMessages = new KmssMessages();

	private Map bussinessReturn = new HashMap();

	public Map getBussinessReturn() {
		return bussinessReturn;
	}

	public void setBussinessReturn(Map bussinessReturn) {
		this.bussinessReturn = bussinessReturn;
	}

	public KmssMessages getKmssMessages() {
		return kmssMessages;
	}

	public void setKmssMessages(KmssMessages kmssMessages) {
		this.kmssMessages = kmssMessages;
	}

}
