/*
 * Holds one extra score entry for a person as text: when it was added, score, riches, reason,
 * type, and the person's id and name. reset nulls each field before the superclass reset, and
 * getModelClass pairs the form with KmsIntegralOtherDetail. getToModelPropertyMap adds a convertor
 * for the person id to the superclass entries, in a static map built on first use.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralOtherDetail;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 *  积分其它明细表单
 * 
 */
public class KmsIntegralOtherDetailForm extends ExtendForm {
	
	/**
	 * 加分时间
	 */
	protected String docCreateTime = null;
	public String getDocCreateTime() {
		return this.docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	/**
	 * 积分
	 */
	protected String fdScore = null;
	/**
	 * Score and riches are plain strings, so no sign, number or range check happens in this form.
	 */
	public String getFdScore() {
		return this.fdScore;
	}
	public void setFdScore(String fdScore) {
		this.fdScore = fdScore;
	}
	
	/**
	 * 财富
	 */
	protected String fdRiches = null;
	public String getFdRiches() {
		return this.fdRiches;
	}
	public void setFdRiches(String fdRiches) {
		this.fdRiches = fdRiches;
	}
	
	/**
	 * 加分原因
	 */
	protected String fdReason = null;
	public String getFdReason() {
		return this.fdReason;
	}
	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}
	
	/**
	 * 积分类型
	 */
	protected String fdType = null;
	/**
	 * The type is stored as given; this form does not limit it to any set of values.
	 */
	public String getFdType() {
		return this.fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	
	/**
	 * 用户Id
	 */
	protected String fdPersonId = null;
	public String getFdPersonId() {
		return this.fdPersonId;
	}
	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}
	
	/**
	 * 用户
	 */
	protected String fdPersonName = null;
	public String getFdPersonName() {
		return this.fdPersonName;
	}
	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null so that values from an earlier use of this form instance
		// do not remain.
		docCreateTime = null;
		fdScore = null;
		fdRiches = null;
		fdReason = null;
		fdType = null;
		fdPersonId = null;
		fdPersonName = null;
		super.reset(mapping, request);
	}
	public Class getModelClass() {
		return KmsIntegralOtherDetail.class;
	}

	/**
	 * Static, so the map built on first use is shared by every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// The person id is paired with the model property fdPerson and the type SysOrgElement;
			// the name field has no entry of its own.
			toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel(
					"fdPerson", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

}
