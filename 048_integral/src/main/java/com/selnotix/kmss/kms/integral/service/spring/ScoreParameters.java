/*
 * Groups the inputs for one score computation: the integral info, the department and person ID
 * lists, a start time, the integral type and whether scoring is per person. The fields are
 * package-private and mutable through setters, and the constructor stores the given lists as
 * references without copying them.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.kms.integral.constant.IntegralTypes;
import com.selnotix.kmss.kms.integral.model.KmsIntegralInfo;

import java.util.Date;
import java.util.List;

//vo
public class ScoreParameters {
	KmsIntegralInfo info;
	List<String> departIds;
	List<String> personIds;
	Date startTime;
	IntegralTypes type;
	
	public ScoreParameters(KmsIntegralInfo info, List<String> departIds,
			List<String> personIds, Date startTime, IntegralTypes type,boolean isPerson) {
		this.info = info;
		this.departIds = departIds;
		this.personIds = personIds;
		this.startTime = startTime;
		this.type = type;
		this.isPerson = isPerson;
	}

	/**
	 * The default of true only matters for code that bypasses the constructor, because the
	 * constructor always sets this from its argument.
	 */
	boolean isPerson = true;
	public KmsIntegralInfo getInfo() {
		return info;
	}
	public void setInfo(KmsIntegralInfo info) {
		this.info = info;
	}
	public List<String> getDepartIds() {
		return departIds;
	}
	public void setDepartIds(List<String> departIds) {
		this.departIds = departIds;
	}
	public List<String> getPersonIds() {
		return personIds;
	}
	public void setPersonIds(List<String> personIds) {
		this.personIds = personIds;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public IntegralTypes getType() {
		return type;
	}
	public void setType(IntegralTypes type) {
		this.type = type;
	}
	public boolean isPerson() {
		return isPerson;
	}
	public void setPerson(boolean isPerson) {
		this.isPerson = isPerson;
	}
}
