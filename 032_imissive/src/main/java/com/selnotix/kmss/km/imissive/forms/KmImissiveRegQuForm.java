/*
 * Carries the fields of a query raised about an incoming-document registration and pairs them with
 * the KmImissiveRegQu model. The fields are the registration ID, subject, query type and detail,
 * send time, error count and message, status and range. reset clears the query fields before
 * ExtendForm resets its own state. getToModelPropertyMap reuses the parent's mappings without
 * adding any, built once into a static map that every instance shares.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegQu;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 登记签收质询表单对象
 */
public class KmImissiveRegQuForm extends ExtendForm {

	/**
	 * 收文登记ID
	 */
	protected String fdRegId = null;

	/**
	 * 公文标题
	 */
	protected String docSubject = null;

	/**
	 * 质询类型
	 */
	protected String fdType = null;

	/**
	 * 质询详情
	 */
	protected String fdDetail = null;

	/**
	 * 发送时间
	 */
	private String docCreateTime = null;

	/**
	 * 错误次数
	 */
	private Integer fdErrorTimes = 0;

	/**
	 * 错误信息
	 */
	private String fdErrorMsg = null;

	/**
	 * 状态
	 */
	protected String fdStatus = null;
	
	/**
	 * 范围
	 */
	protected String fdRange;

	/**
	 * fdRange starts null, and reset does not clear it, so it keeps any earlier value.
	 */
	public String getFdRange() {
		return fdRange;
	}

	public void setFdRange(String fdRange) {
		this.fdRange = fdRange;
	}

	/**
	 * 收文登记ID
	 */
	public String getFdRegId() {
		return this.fdRegId;
	}

	/**
	 * 收文登记ID
	 */
	public void setFdRegId(String fdRegId) {
		this.fdRegId = fdRegId;
	}

	/**
	 * 公文标题
	 */
	public String getDocSubject() {
		return this.docSubject;
	}

	/**
	 * 公文标题
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 质询类型
	 */
	public String getFdType() {
		return this.fdType;
	}

	/**
	 * 质询类型
	 */
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 质询详情
	 */
	public String getFdDetail() {
		return this.fdDetail;
	}

	/**
	 * 质询详情
	 */
	public void setFdDetail(String fdDetail) {
		this.fdDetail = fdDetail;
	}

	/**
	 * 发送时间
	 */
	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	/**
	 * 发送时间
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 错误次数
	 */
	public Integer getFdErrorTimes() {
		// Returns 0 on a new form but null after reset, because reset overwrites the initial
		// value. Callers must therefore allow for a null count.
		return this.fdErrorTimes;
	}

	/**
	 * 错误次数
	 */
	public void setFdErrorTimes(Integer fdErrorTimes) {
		this.fdErrorTimes = fdErrorTimes;
	}

	/**
	 * 错误信息
	 */
	public String getFdErrorMsg() {
		return this.fdErrorMsg;
	}

	/**
	 * 错误信息
	 */
	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	/**
	 * 状态
	 */
	public String getFdStatus() {
		return this.fdStatus;
	}

	/**
	 * 状态
	 */
	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * Clears every query field except fdRange, then lets ExtendForm reset its own state.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// 收文登记ID
		fdRegId = null;
		// 公文标题
		docSubject = null;
		// 质询类型
		fdType = null;
		// 发送时间
		docCreateTime = null;
		// 错误次数
		fdErrorTimes = null;
		// 错误信息
		fdErrorMsg = null;
		// 状态
		fdStatus = null;
		// 质询详情
		fdDetail = null;

		super.reset(mapping, request);
	}

	/**
	 * Names KmImissiveRegQu as the model class that this form is paired with.
	 */
	public Class getModelClass() {
		return KmImissiveRegQu.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// On the first call the map is built from the parent's mappings with nothing added. Every
		// later call, on any instance, returns that same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}

	/**
	 * Shared by all instances of this form, and null until the first call of
	 * getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
}
