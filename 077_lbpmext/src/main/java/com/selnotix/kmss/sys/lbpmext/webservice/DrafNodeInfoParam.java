/*
 * Holds the one fdTemplateId value that the draft-node check reads from each request item.
 */
package com.selnotix.kmss.sys.lbpmext.webservice;

public class DrafNodeInfoParam {
	private String fdTemplateId;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

}
