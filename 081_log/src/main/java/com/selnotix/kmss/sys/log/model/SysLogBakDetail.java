/*
 * One step of a log backup job: its type, source, status, begin and end times, the person who
 * started it, a file name and a description. The four-argument constructor fills in time, creator,
 * source and type, and leaves status, end time, file name and description for later. In the form
 * view, both times render as date-time and the creator is flattened into its name and id.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogBakDetailForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class SysLogBakDetail extends BaseModel {
	/**
	 * Built once, on first use, and shared by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public SysLogBakDetail() {

	}

	/**
	 * Each value goes through its setter and is stored exactly as passed, including null.
	 */
	public SysLogBakDetail(Date beginTime, SysOrgPerson org, Integer fdSource, String fdType) {
		this.setFdBeginTime(beginTime);
		this.setFdCreator(org);
		this.setFdSource(fdSource);
		this.setFdType(fdType);
	}

	public Class<SysLogBakDetailForm> getFormClass() {
		return SysLogBakDetailForm.class;
	}

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdBeginTime",
					new ModelConvertor_Common("fdBeginTime").setDateTimeType("datetime"));
			// Flattens the creator into two form fields, fdCreatorName and fdCreatorId.
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdEndTime",
					new ModelConvertor_Common("fdEndTime").setDateTimeType("datetime"));

		}
		return toFormPropertyMap;
	}

	private String fdType;

	public String getFdType() {
		return this.fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	private Integer fdSource;

	public Integer getFdSource() {
		return this.fdSource;
	}

	public void setFdSource(Integer fdSource) {
		this.fdSource = fdSource;
	}

	private Date fdBeginTime;

	public Date getFdBeginTime() {
		return this.fdBeginTime;
	}

	public void setFdBeginTime(Date fdBeginTime) {
		this.fdBeginTime = fdBeginTime;
	}

	private SysOrgPerson fdCreator;

	public SysOrgPerson getFdCreator() {
		return this.fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	private Date fdEndTime;

	public Date getFdEndTime() {
		return this.fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * Status has no default; it stays null until set.
	 */
	private Integer fdStatus;

	public Integer getFdStatus() {
		return this.fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	private String fdDesc;

	public String getFdDesc() {
		return this.fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
		// Caps the stored text at 2000 characters: a 2500-character description keeps its first
		// 2000, while null or shorter values are kept as given.
		if (this.fdDesc != null && this.fdDesc.length() > 2000) {
			this.fdDesc = this.fdDesc.substring(0, 2000);
		}
	}

	private String fdFileName;

	public String getFdFileName() {
		return this.fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

}
