/*
 * Returns a circulation opinion style string set through setContent; getStyleHTML yields null
 * until it is set.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionStyleService;

public class CirculationOpinionStyleCustom implements
		ISysCirculationOpinionStyleService {

	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	public String getStyleHTML() {
		return content;
	}

}
