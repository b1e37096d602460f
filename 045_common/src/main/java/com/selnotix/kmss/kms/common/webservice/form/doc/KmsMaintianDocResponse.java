/*
 * Holds the outcome of a maintain call, which is a result string and a list of WranEntity items,
 * and returns both exactly as they were set.
 */
package com.selnotix.kmss.kms.common.webservice.form.doc;

import com.selnotix.kmss.kms.common.webservice.form.WranEntity;

import java.util.List;

public class KmsMaintianDocResponse {
	private String result;
	private List<WranEntity> wranEntites;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<WranEntity> getWranEntites() {
		return wranEntites;
	}

	public void setWranEntites(List<WranEntity> wranEntites) {
		this.wranEntites = wranEntites;
	}
}
