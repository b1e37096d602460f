package com.selnotix.kmss.kms.expert.webservice.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the expert web service: the experts found, in the order they were added.
 */
public class KmsExpertResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Expert> expertList = new ArrayList<Expert>();

	public List<Expert> getExpertList() {
		return expertList;
	}

	public void setExpertList(List<Expert> expertList) {
		this.expertList = expertList;
	}
}
