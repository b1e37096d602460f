/*
 * Holds one persisted record with a document subject, an opinion id, a request type, status and
 * creation time, plus an error counter and error message. The counter starts at zero and changes
 * only through its setter. The model maps to KmImissiveOpinionOutQuForm. getToFormPropertyMap
 * lazily builds one static map that copies the base class mappings and adds none of its own.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveOpinionOutQuForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.util.Date;

public class KmImissiveOpinionOutQu extends BaseModel implements InterceptFieldEnabled {
	
	protected String docSubject;
	
	protected String fdOpinionId;
	
	protected String fdReqType;
	
	/**
	 * 出错次数
	 */
	private Integer fdErrorTimes = 0;
	
	/**
	 * No default; null until setFdErrorMsg is called.
	 */
	private String fdErrorMsg;
	
    /**
	 * 状态
	 */
	protected String fdStatus;
	
	private Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date createTime) {
		this.docCreateTime = createTime;
	}

	public String getFdOpinionId() {
		return fdOpinionId;
	}

	public void setFdOpinionId(String fdOpinionId) {
		this.fdOpinionId = fdOpinionId;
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
	 * Returns 0 for a new instance from the field initializer, and null only if the setter was
	 * given null.
	 */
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

	@Override
	public Class getFormClass() {
		return KmImissiveOpinionOutQuForm.class;
	}

	/**
	 * Shared by every instance of this class, not one per object.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call only; later callers get the same map, so changes to it affect
		// all instances.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
