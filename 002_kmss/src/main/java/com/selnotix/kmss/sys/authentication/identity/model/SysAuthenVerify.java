/*
 * Model for activating or changing a user's security verification. It holds the verification type,
 * request time, status, a password, the user id, fdVerifyQpwd, a phone number, and a freeze reason
 * with a freeze end time. Values pass through plain accessors. Conversion to SysAuthenVerifyForm
 * uses the parent's property map plus date conversions for both time fields, built once and shared
 * by all instances.
 */
package com.selnotix.kmss.sys.authentication.identity.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenVerifyForm;

import java.util.Date;

/**
 * 统一身份验证激活或修改
 * 
 * 
 */
public class SysAuthenVerify extends BaseModel {
	/**
	 * 密保类别
	 */
	private String fdVerifyType;
	/**
	 * 请求时间
	 */
	private Date fdRequestTime;
	/**
	 * 密保状态
	 */ 
	private String fdStatus;
	/**
	 *密码
	 */
	private String fdVerifyPwd ;
	/**
	 *用户标识
	 */
	private String fdUserId;
	
	/**
	 * Has no comment of its own and gets no special convertor, so it is copied to the form like
	 * any other plain property.
	 */
	private String fdVerifyQpwd;
	
	/**
	 *手机号码
	 */
	private String fdVerifyNumber;
	/**
	 *冻结原因
	 */
	private String fdDongJie;
	
	public String getFdDongJie() {
		return fdDongJie;
	}

	public void setFdDongJie(String fdDongJie) {
		this.fdDongJie = fdDongJie;
	}

	/**
	 * 冻结结束时间
	 */
	private Date fdEffeiceTime;
	
	public Date getFdEffeiceTime() {
		return fdEffeiceTime;
	}

	public void setFdEffeiceTime(Date fdEffeiceTime) {
		this.fdEffeiceTime = fdEffeiceTime;
	}

	public String getFdVerifyNumber() {
		return fdVerifyNumber;
	}

	public void setFdVerifyNumber(String fdVerifyNumber) {
		this.fdVerifyNumber = fdVerifyNumber;
	}

	public String getFdVerifyQpwd() {
		return fdVerifyQpwd;
	}

	public void setFdVerifyQpwd(String fdVerifyQpwd) {
		this.fdVerifyQpwd = fdVerifyQpwd;
	}

	@Override
	public Class<SysAuthenVerifyForm> getFormClass() {
		return SysAuthenVerifyForm.class;
	}

	/**
	 * Static map shared by every instance; it is created on the first call to
	 * getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Filled only while null, so the parent's entries and the two date convertors below are
		// added once and then reused.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both fdRequestTime and fdEffeiceTime get date-time type "date"; no other property is
			// overridden here.
			toFormPropertyMap.put("fdRequestTime",
			        new ModelConvertor_Common("fdRequestTime").setDateTimeType("date"));
			toFormPropertyMap.put("fdEffeiceTime",
			        new ModelConvertor_Common("fdEffeiceTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Only delegates to the parent; nothing in this model is recalculated.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	
	
	public String getFdVerifyType() {
		return fdVerifyType;
	}

	public void setFdVerifyType(String fdVerifyType) {
		this.fdVerifyType = fdVerifyType;
	}

	public Date getFdRequestTime() {
		return fdRequestTime;
	}

	public void setFdRequestTime(Date fdRequestTime) {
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

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	
}
