package com.selnotix.kmss.kms.lservice.model;

import java.util.Date;

/**
 * One entry of the knowledge prefecture portlet: a record's id, name, type and time.
 */
public class KmsLserviceKnowledgePrefecture {

	private String fdId;

	private String fdName;

	private String fdType;

	private Date time;

	public KmsLserviceKnowledgePrefecture(String fdId, String fdName,
			String fdType, Date time) {
		this.fdId = fdId;
		this.fdName = fdName;
		this.fdType = fdType;
		this.time = time;
	}

	public String getFdId() {
		return fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public Date getTime() {
		return time;
	}
}
