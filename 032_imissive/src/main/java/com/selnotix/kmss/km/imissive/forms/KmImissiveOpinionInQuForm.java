/*
 * Carries a KmImissiveOpinionInQu record between the web layer and its model as plain fields with
 * no conversion logic of its own. The property map copies the inherited entries once and keeps
 * them in a static field.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionInQu;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveOpinionInQuForm extends ExtendForm {
	protected String docSubject = null;
	/**
	 * 业务Id
	 */
	protected String fdBizId = null;
	/**
	 * 业务请求类型
	 */
	protected String fdReqType = null;
	private String docCreateTime = null;
	/**
	 * 错误次数
	 */
	private Integer fdErrorTimes = 0;
	/**
	 * 错误信息
	 */
	private String fdErrorMsg = null;
	protected String fdStatus = null;


	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
	}

	static private FormToModelPropertyMap toModelPropertyMap;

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

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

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

	
	/**
	 * Clears every field of this class to null before running the superclass reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.docSubject = null;
		this.fdBizId = null;
		this.fdReqType = null;
		this.docCreateTime = null;
		this.fdErrorTimes = null;
		this.fdErrorMsg = null;
		this.fdStatus = null;
		super.reset(mapping, request);
	}

	@Override
    public Class getModelClass() {
		return KmImissiveOpinionInQu.class;
	}

	/**
	 * Builds the map on the first call by copying the superclass entries only; this class adds no
	 * converters of its own, then returns the same map on every later call.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}

		return toModelPropertyMap;
	}

}
