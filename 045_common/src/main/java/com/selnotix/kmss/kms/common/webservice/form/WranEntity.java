/*
 * Serializable warning entry, a subject plus detail text, held in the list returned by
 * KmsMaintainCategoryResponse.
 */
package com.selnotix.kmss.kms.common.webservice.form;

import java.io.Serializable;

public class WranEntity implements Serializable {

	private static final long serialVersionUID = 1814742989257711039L;

	private String wranSubject;
	
	/**
	 * Accessors expose this field as the bean property wranInfo, although the field name is
	 * capitalised.
	 */
	private String WranInfo;

	public String getWranSubject() {
		return wranSubject;
	}

	public void setWranSubject(String wranSubject) {
		this.wranSubject = wranSubject;
	}

	public String getWranInfo() {
		return WranInfo;
	}

	public void setWranInfo(String wranInfo) {
		WranInfo = wranInfo;
	}

}
