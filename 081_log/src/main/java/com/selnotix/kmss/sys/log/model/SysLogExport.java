/*
 * Records one log export request: who ran it, when it ran, which log type, how many rows, the file
 * produced, its state and when its download expires. In the form view, the export time renders as
 * date-time, the expiry as a date only, and the operator is flattened into name and id fields.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogExportForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class SysLogExport extends BaseModel {

	/**
	 * Built lazily on the first getToFormPropertyMap call and shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public Class<SysLogExportForm> getFormClass() {
		return SysLogExportForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdExportDate",
					new ModelConvertor_Common("fdExportDate").setDateTimeType("datetime"));
			// Uses the date type, so the expiry shows without a time part.
			toFormPropertyMap.put("fdDownloadExpire",
					new ModelConvertor_Common("fdDownloadExpire").setDateTimeType("date"));
			toFormPropertyMap.put("fdOperator.fdName", "fdOperatorName");
			toFormPropertyMap.put("fdOperator.fdId", "fdOperatorId");
		}
		return toFormPropertyMap;
	}

	/**
	 * Only calls the parent; no field here is derived.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	private Date fdExportDate;

	public Date getFdExportDate() {
		return fdExportDate;
	}

	public void setFdExportDate(Date fdExportDate) {
		this.fdExportDate = fdExportDate;
	}

	private Date fdDownloadExpire;

	public Date getFdDownloadExpire() {
		return fdDownloadExpire;
	}

	public void setFdDownloadExpire(Date fdDownloadExpire) {
		this.fdDownloadExpire = fdDownloadExpire;
	}

	private String fdFileName;

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	private Integer fdState;

	public Integer getFdState() {
		return fdState;
	}

	public void setFdState(Integer fdState) {
		this.fdState = fdState;
	}

	/**
	 * Boxed long; null until a count is set.
	 */
	private Long fdCount;

	public Long getFdCount() {
		return fdCount;
	}

	public void setFdCount(Long fdCount) {
		this.fdCount = fdCount;
	}

	private Integer fdLogType;

	public Integer getFdLogType() {
		return fdLogType;
	}

	public void setFdLogType(Integer fdLogType) {
		this.fdLogType = fdLogType;
	}

	/**
	 * The person who started the export; the name and id mappings above read from it.
	 */
	private SysOrgPerson fdOperator;

	public SysOrgPerson getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(SysOrgPerson fdOperator) {
		this.fdOperator = fdOperator;
	}
}
