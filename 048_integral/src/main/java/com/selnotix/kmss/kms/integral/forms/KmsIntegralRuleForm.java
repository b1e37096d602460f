/*
 * Carries one rule row of a batch edit of integral rules: its name, status, update time, model
 * name, operation name and category. It also holds four values as text, experience and riches for
 * the actor and for the object acted on, along with a reference rule id in attribute. The form
 * maps onto KmsIntegralRule. reset clears each of these fields before the superclass reset.
 * getToModelPropertyMap builds one static map on its first call, copying the inherited entries and
 * adding a convertor from fdCategoryId to the model's fdCategory. Every other field has no
 * convertor entry added here.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralCategory;
import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分规则表单：批量修改规则时的一行
 */
public class KmsIntegralRuleForm extends ExtendForm {

	// 规则名称
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	// 状态
	protected String fdStatus = null;

	/**
	 * Status arrives as text; this form does not check its value.
	 */
	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	// 更新时间
	protected String fdUpdateTime = null;

	/**
	 * Time stays a string in the form; no date parsing happens here.
	 */
	public String getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(String fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	// 经验值
	protected String fdExpValue = null;

	/**
	 * The four score fields are strings, so an empty or non-numeric value passes through this form
	 * unchanged.
	 */
	public String getFdExpValue() {
		return fdExpValue;
	}

	public void setFdExpValue(String fdExpValue) {
		this.fdExpValue = fdExpValue;
	}

	// 财富值
	protected String fdRichesValue = null;

	public String getFdRichesValue() {
		return fdRichesValue;
	}

	public void setFdRichesValue(String fdRichesValue) {
		this.fdRichesValue = fdRichesValue;
	}

	// 被对象加的经验值
	protected String fdObjectExpValue = null;

	public String getFdObjectExpValue() {
		return fdObjectExpValue;
	}

	public void setFdObjectExpValue(String fdObjectExpValue) {
		this.fdObjectExpValue = fdObjectExpValue;
	}

	// 被对象加的财富值
	protected String fdObjectRichesValue = null;

	public String getFdObjectRichesValue() {
		return fdObjectRichesValue;
	}

	public void setFdObjectRichesValue(String fdObjectRichesValue) {
		this.fdObjectRichesValue = fdObjectRichesValue;
	}

	// 模块对应模型名
	protected String fdModelName = null;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	// 操作名称
	protected String fdOperateName = null;

	public String getFdOperateName() {
		return fdOperateName;
	}

	public void setFdOperateName(String fdOperateName) {
		this.fdOperateName = fdOperateName;
	}

	// 规则模块分类
	protected String fdCategoryId = null;

	/**
	 * Only this id gets a convertor: it becomes the model's fdCategory, looked up as a
	 * KmsIntegralCategory.
	 */
	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	// 规则模块分类名称
	protected String fdCategoryName = null;

	/**
	 * Display name only; no convertor entry is added for it.
	 */
	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	// 参照规则ID：不为空时按该规则新增一条规则
	protected String attribute = null;

	/**
	 * Stored as text with no check here; an empty value leaves the reference unset.
	 */
	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field of this form, attribute included, is nulled before super.reset, so a row
		// that omits a field does not keep an earlier value.
		fdName = null;
		fdStatus = null;
		fdUpdateTime = null;
		fdExpValue = null;
		fdRichesValue = null;
		fdObjectExpValue = null;
		fdObjectRichesValue = null;
		fdModelName = null;
		fdOperateName = null;
		fdCategoryId = null;
		fdCategoryName = null;
		attribute = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralRule.class;
	}

	/**
	 * Static and shared by every instance, filled on the first call to getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The block runs only while the map is still null; later calls return the stored map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied before the fdCategoryId entry is put.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdCategoryId", new FormConvertor_IDToModel("fdCategory", KmsIntegralCategory.class));
		}
		return toModelPropertyMap;
	}
}
