/*
 * Holds one log-export record as eight string fields and supplies the rules for copying it into
 * the SysLogExport model. The fields are export date, download expiry, file name, state, log type,
 * count, and operator id and name. getToModelPropertyMap builds a shared static map from the
 * parent's entries. It marks six fields, all but the two operator fields, as no-convert
 * properties.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.log.model.SysLogExport;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogExportForm extends ExtendForm {

	/**
	 * Filled on the first getToModelPropertyMap call and then shared by every instance of this
	 * class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	private String fdExportDate;

	public String getFdExportDate() {
		return fdExportDate;
	}

	public void setFdExportDate(String fdExportDate) {
		this.fdExportDate = fdExportDate;
	}

	private String fdDownloadExpire;

	public String getFdDownloadExpire() {
		return fdDownloadExpire;
	}

	public void setFdDownloadExpire(String fdDownloadExpire) {
		this.fdDownloadExpire = fdDownloadExpire;
	}

	private String fdFileName;

	public String getFdFileName() {
		return fdFileName;
	}

	public void setFdFileName(String fdFileName) {
		this.fdFileName = fdFileName;
	}

	private String fdState;

	public String getFdState() {
		return fdState;
	}

	public void setFdState(String fdState) {
		this.fdState = fdState;
	}

	private String fdLogType;

	public String getFdLogType() {
		return fdLogType;
	}

	public void setFdLogType(String fdLogType) {
		this.fdLogType = fdLogType;
	}

	/**
	 * The count is kept as a string like every other field here, and this class does no numeric
	 * parsing of it.
	 */
	private String fdCount;

	public String getFdCount() {
		return fdCount;
	}

	public void setFdCount(String fdCount) {
		this.fdCount = fdCount;
	}

	private String fdOperatorId;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	private String fdOperatorName;

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	/**
	 * Nulls all eight fields declared here, operator id and name included, then delegates to the
	 * parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdExportDate = null;
		this.fdDownloadExpire = null;
		this.fdFileName = null;
		this.fdState = null;
		this.fdLogType = null;
		this.fdCount = null;
		this.fdOperatorId = null;
		this.fdOperatorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysLogExport> getModelClass() {
		return SysLogExport.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// These names must match the field names above exactly. They are plain strings, so a
			// renamed field would drop out of this list without any compile error.
			toModelPropertyMap.addNoConvertProperty("fdExportDate");
			toModelPropertyMap.addNoConvertProperty("fdDownloadExpire");
			toModelPropertyMap.addNoConvertProperty("fdFileName");
			toModelPropertyMap.addNoConvertProperty("fdState");
			toModelPropertyMap.addNoConvertProperty("fdLogType");
			toModelPropertyMap.addNoConvertProperty("fdCount");
		}
		return toModelPropertyMap;
	}

}
