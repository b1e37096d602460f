/*
 * Holds one person's score totals as text, split into document, experience and other parts for
 * both score and riches, along with a creator and the id of the filter the row belongs to. reset
 * nulls every field before the superclass reset, and getModelClass pairs the form with
 * KmsIntegralPersonCount. getToModelPropertyMap builds, once, a static map shared by all
 * instances, with convertors for the creator id and the filter id added to the superclass entries.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonCount;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分统计表单
 * 
 */
public class KmsIntegralPersonCountForm extends ExtendForm {

	/**
	 * 积分
	 */
	protected String fdTotalScore = null;

	/**
	 * Totals and parts are separate strings, so nothing here checks that the total equals the sum
	 * of the document, experience and other values.
	 */
	public String getFdTotalScore() {
		return this.fdTotalScore;
	}

	public void setFdTotalScore(String fdTotalScore) {
		this.fdTotalScore = fdTotalScore;
	}

	/**
	 * 文档积分
	 */
	protected String fdDocScore = null;

	public String getFdDocScore() {
		return this.fdDocScore;
	}

	public void setFdDocScore(String fdDocScore) {
		this.fdDocScore = fdDocScore;
	}

	/**
	 * 经验积分
	 */
	protected String fdExpScore = null;

	public String getFdExpScore() {
		return this.fdExpScore;
	}

	public void setFdExpScore(String fdExpScore) {
		this.fdExpScore = fdExpScore;
	}

	/**
	 * 其他积分
	 */
	protected String fdOtherScore = null;

	public String getFdOtherScore() {
		return this.fdOtherScore;
	}

	public void setFdOtherScore(String fdOtherScore) {
		this.fdOtherScore = fdOtherScore;
	}

	/**
	 * 财富
	 */
	protected String fdTotalRiches = null;

	public String getFdTotalRiches() {
		return this.fdTotalRiches;
	}

	public void setFdTotalRiches(String fdTotalRiches) {
		this.fdTotalRiches = fdTotalRiches;
	}

	/**
	 * 文档财富
	 */
	protected String fdDocRiches = null;

	public String getFdDocRiches() {
		return this.fdDocRiches;
	}

	public void setFdDocRiches(String fdDocRiches) {
		this.fdDocRiches = fdDocRiches;
	}

	/**
	 * 经验财富
	 */
	protected String fdExpRiches = null;

	public String getFdExpRiches() {
		return this.fdExpRiches;
	}

	public void setFdExpRiches(String fdExpRiches) {
		this.fdExpRiches = fdExpRiches;
	}

	/**
	 * 其他财富
	 */
	protected String fdOtherRiches = null;

	public String getFdOtherRiches() {
		return this.fdOtherRiches;
	}

	public void setFdOtherRiches(String fdOtherRiches) {
		this.fdOtherRiches = fdOtherRiches;
	}

	/**
	 * 创建者
	 */
	protected String fdCreatorId = null;

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	/**
	 * 创建者
	 */
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	/**
	 * 筛选器
	 */
	protected String fdPersonalFilterId = null;

	/**
	 * Links this row to its filter; the convertor below maps the id to fdPersonalFilter of type
	 * KmsIntegralPersonFilter.
	 */
	public String getFdPersonalFilterId() {
		return fdPersonalFilterId;
	}

	public void setFdPersonalFilterId(String fdPersonalFilterId) {
		this.fdPersonalFilterId = fdPersonalFilterId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field goes back to null so that values from an earlier use of this form instance
		// do not remain.
		fdTotalScore = null;
		fdDocScore = null;
		fdExpScore = null;
		fdOtherScore = null;
		fdTotalRiches = null;
		fdDocRiches = null;
		fdExpRiches = null;
		fdOtherRiches = null;
		fdCreatorId = null;
		fdCreatorName = null;
		fdPersonalFilterId = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmsIntegralPersonCount.class;
	}

	/**
	 * Static, so one map serves every instance; it stays null until getToModelPropertyMap is first
	 * called.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built only on the first call and reused afterwards, so an entry added here
		// applies to every instance.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The superclass entries are copied in first, and the two id convertors are added
			// after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// The creator id is paired with the model property fdCreator and the type
			// SysOrgElement; fdCreatorName has no entry of its own.
			toModelPropertyMap.put("fdCreatorId",
					new FormConvertor_IDToModel("fdCreator",
							SysOrgElement.class));
			toModelPropertyMap.put("fdPersonalFilterId",
					new FormConvertor_IDToModel("fdPersonalFilter",
							KmsIntegralPersonFilter.class));
		}
		return toModelPropertyMap;
	}

}
