/*
 * Form for the SysAuthenValidateLog model holding nine string fields. reset nulls every one of
 * them before delegating to ExtendForm. getModelClass names the model to convert to.
 * getToModelPropertyMap starts from the inherited mappings and registers a date convertor for
 * fdRequesttime, so only that field is parsed as a date when the form is turned into a model,
 * while the other eight fields keep the default mappings.
 */
package com.selnotix.kmss.sys.authentication.identity.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenValidateLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class SysAuthenValidateLogForm extends ExtendForm {

	/**
	 * Static, so all instances share one map, created on the first call to getToModelPropertyMap
	 * and reused afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Text form of the request time; the date convertor in getToModelPropertyMap turns it into the
	 * model's date value.
	 */
	private String fdRequesttime;

	private String fdClientip;

	private String fdUseragent;

	private String fdValidateType;

	private String fdUserId;

	private String fdUserName;

	private String fdResult;

	private String fdPhone;

	private String fdEmail;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each of the nine fields is cleared here; a field added later must be cleared too or its
		// value would survive a reset.
		fdRequesttime = null;
		fdClientip = null;
		fdUseragent = null;
		fdValidateType = null;
		fdUserId = null;
		fdUserName = null;
		fdResult = null;
		fdPhone = null;
		fdEmail = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysAuthenValidateLog> getModelClass() {
		return SysAuthenValidateLog.class;
	}

	@Override
	@SuppressWarnings("unchecked")
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only when still null, so every later call returns the same map without rebuilding
		// it.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copying the inherited mappings first lets the following put override any default
			// entry keyed fdRequesttime.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The date type makes the convertor treat the string as a date rather than copying it
			// as text.
			toModelPropertyMap.put("fdRequesttime",
					new FormConvertor_Common("fdRequesttime").setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	public String getFdRequesttime() {
		return fdRequesttime;
	}

	public void setFdRequesttime(String fdRequesttime) {
		this.fdRequesttime = fdRequesttime;
	}

	public String getFdClientip() {
		return fdClientip;
	}

	public void setFdClientip(String fdClientip) {
		this.fdClientip = fdClientip;
	}

	public String getFdUseragent() {
		return fdUseragent;
	}

	public void setFdUseragent(String fdUseragent) {
		this.fdUseragent = fdUseragent;
	}

	public String getFdValidateType() {
		return fdValidateType;
	}

	public void setFdValidateType(String fdValidateType) {
		this.fdValidateType = fdValidateType;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	public String getFdResult() {
		return fdResult;
	}

	public void setFdResult(String fdResult) {
		this.fdResult = fdResult;
	}

	public String getFdPhone() {
		return fdPhone;
	}

	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}

	public String getFdEmail() {
		return fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}
}
