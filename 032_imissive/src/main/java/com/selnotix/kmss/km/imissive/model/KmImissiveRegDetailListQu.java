/*
 * Holds one persisted record with a subject, a business id, a request type, a creation time, a
 * status, a center code, and an error count and message, all through plain getters and setters.
 * Through BaseModel it plugs into model-to-form conversion: getFormClass names
 * KmImissiveRegDetailListQuForm, and getToFormPropertyMap supplies a mapping that here only reuses
 * the base mappings.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegDetailListQuForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.util.Date;

public class KmImissiveRegDetailListQu extends BaseModel implements InterceptFieldEnabled {

	protected String docSubject;
	protected String fdBizId;
	protected String fdReqType;

	private java.util.Date docCreateTime;

	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(java.util.Date createTime) {
		this.docCreateTime = createTime;
	}

	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdReqType() {
		return fdReqType;
	}

	public void setFdReqType(String fdReqType) {
		this.fdReqType = fdReqType;
	}

	/**
	 * Starts at 0 rather than null, so a freshly built record can be read as an int or incremented
	 * without unboxing null; the setter can still put null back.
	 */
	private Integer fdErrorTimes = Integer.valueOf(0);
	private String fdErrorMsg;
	protected String fdStatus;

	public Integer getFdErrorTimes() {
		return fdErrorTimes;
	}

	public void setFdErrorTimes(Integer fdErrorTimes) {
		this.fdErrorTimes = fdErrorTimes;
	}

	public String getFdErrorMsg() {
		return fdErrorMsg;
	}

	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	private String fdCenterCode;

	public String getFdCenterCode() {
		return fdCenterCode;
	}

	public void setFdCenterCode(String fdCenterCode) {
		this.fdCenterCode = fdCenterCode;
	}

	@Override
    public Class getFormClass() {
		return KmImissiveRegDetailListQuForm.class;
	}

	/**
	 * Static, so one map is shared by every instance of this class; it stays null until the first
	 * call to getToFormPropertyMap fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built lazily: the first call copies every mapping from the base class map into a new
		// map, and later calls return that same object, so a change to the returned map is seen by
		// all instances.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

		}
		return toFormPropertyMap;
	}
}
