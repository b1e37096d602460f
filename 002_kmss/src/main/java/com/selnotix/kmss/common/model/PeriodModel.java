package com.selnotix.kmss.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One period (a month, a quarter, ...): its id (see PeriodTypeModel), its name, its first moment
 * and the first moment after it.
 */
public class PeriodModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long fdId;

	private String fdName;

	private Date fdStart;

	private Date fdEnd;

	public PeriodModel(Long fdId, String fdName, Date fdStart, Date fdEnd) {
		this.fdId = fdId;
		this.fdName = fdName;
		this.fdStart = fdStart;
		this.fdEnd = fdEnd;
	}

	public Long getFdId() {
		return fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public Date getFdStart() {
		return fdStart;
	}

	/** the first moment after the period */
	public Date getFdEnd() {
		return fdEnd;
	}
}
