/*
 * Form bean bound to KmImissiveRegDetailListQu that records one request: the parent record id, a
 * subject, request type, creation time, error count, error message and status. reset nulls all of
 * them. The conversion map adds nothing beyond what the parent form defines.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListQu;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单对象
 */
public class KmImissiveRegDetailListQuForm extends ExtendForm {
	/**
	 * 主表id
	 */
	protected String fdBizId = null;

	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
	}

	/**
	 * 标题
	 */
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 请求类型
	 */
	protected String fdReqType = null;

	public String getFdReqType() {
		return fdReqType;
	}

	public void setFdReqType(String fdReqType) {
		this.fdReqType = fdReqType;
	}

	/**
	 * 请求时间
	 */
	private String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 尝试次数
	 */
	private Integer fdErrorTimes = 0;

	/**
	 * A new form starts at 0, but reset sets this to null, so callers of this getter can receive
	 * either value.
	 */
	public Integer getFdErrorTimes() {
		return fdErrorTimes;
	}

	public void setFdErrorTimes(Integer fdErrorTimes) {
		this.fdErrorTimes = fdErrorTimes;
	}

	/**
	 * 错误消息
	 */
	private String fdErrorMsg = null;

	public String getFdErrorMsg() {
		return fdErrorMsg;
	}

	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	/**
	 * 状态
	 */
	protected String fdStatus = null;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * fdErrorTimes becomes null here rather than its initial 0; the parent reset runs after the
	 * fields are cleared.
	 */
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

	public Class getModelClass() {
		return KmImissiveRegDetailListQu.class;
	}

	/**
	 * Static, so the copied map is shared by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Only the inherited entries are copied; no field of this form gets its own converter, so
		// every field follows the parent's rules.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
