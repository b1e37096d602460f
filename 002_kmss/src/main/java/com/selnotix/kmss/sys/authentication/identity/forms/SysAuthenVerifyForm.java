/*
 * Form for the SysAuthenVerify model with ten string fields. reset nulls all ten and then lets
 * ExtendForm reset its own state. getModelClass fixes the target model. getToModelPropertyMap
 * builds, once for the class, a map that copies the inherited mappings and adds date convertors
 * for fdRequestTime and fdEffeiceTime, so those two fields are parsed as dates during
 * form-to-model conversion while all the others use the defaults.
 */
package com.selnotix.kmss.sys.authentication.identity.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenVerify;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class SysAuthenVerifyForm extends ExtendForm {

	/**
	 * Shared by every instance and filled on the first call to getToModelPropertyMap; later calls
	 * return the same map.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String fdVerifyType;

	/**
	 * Stored as text; the convertor registered in getToModelPropertyMap parses it as a date for
	 * the model.
	 */
	private String fdRequestTime;

	private String fdStatus;

	private String fdVerifyPwd;

	private String fdVerifyQpwd;

	private String fdVerifyNumber;

	private String fdUserId;

	private String fdDongJie;

	/**
	 * Like fdRequestTime, this text field is converted to a date through the property map.
	 */
	private String fdEffeiceTime;

	private String fdPhone;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The clearing order differs from the declaration order but covers all ten fields; a new
		// field needs its own line here.
		fdVerifyType = null;
		fdRequestTime = null;
		fdDongJie = null;
		fdEffeiceTime = null;
		fdStatus = null;
		fdVerifyPwd = null;
		fdVerifyQpwd = null;
		fdVerifyNumber = null;
		fdUserId = null;
		fdPhone = null;
		// The superclass reset runs last, after this form's own fields are nulled.
		super.reset(mapping, request);
	}

	@Override
	public Class<SysAuthenVerify> getModelClass() {
		return SysAuthenVerify.class;
	}

	@Override
	@SuppressWarnings("unchecked")
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check makes the map build only once, after which the same instance is returned.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited mappings go in first, so the two puts below replace any default entries
			// for the same keys.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Registers date conversion for the request time; without it the value would be mapped
			// by the inherited rules only.
			toModelPropertyMap.put("fdRequestTime",
					new FormConvertor_Common("fdRequestTime").setDateTimeType("date"));
			// Second date field; both puts are needed, since each key gets its own convertor.
			toModelPropertyMap.put("fdEffeiceTime",
					new FormConvertor_Common("fdEffeiceTime").setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	public String getFdVerifyType() {
		return fdVerifyType;
	}

	public void setFdVerifyType(String fdVerifyType) {
		this.fdVerifyType = fdVerifyType;
	}

	public String getFdRequestTime() {
		return fdRequestTime;
	}

	public void setFdRequestTime(String fdRequestTime) {
		this.fdRequestTime = fdRequestTime;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdVerifyPwd() {
		return fdVerifyPwd;
	}

	public void setFdVerifyPwd(String fdVerifyPwd) {
		this.fdVerifyPwd = fdVerifyPwd;
	}

	public String getFdVerifyQpwd() {
		return fdVerifyQpwd;
	}

	public void setFdVerifyQpwd(String fdVerifyQpwd) {
		this.fdVerifyQpwd = fdVerifyQpwd;
	}

	public String getFdVerifyNumber() {
		return fdVerifyNumber;
	}

	public void setFdVerifyNumber(String fdVerifyNumber) {
		this.fdVerifyNumber = fdVerifyNumber;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdDongJie() {
		return fdDongJie;
	}

	public void setFdDongJie(String fdDongJie) {
		this.fdDongJie = fdDongJie;
	}

	public String getFdEffeiceTime() {
		return fdEffeiceTime;
	}

	public void setFdEffeiceTime(String fdEffeiceTime) {
		this.fdEffeiceTime = fdEffeiceTime;
	}

	public String getFdPhone() {
		return fdPhone;
	}

	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}
}
