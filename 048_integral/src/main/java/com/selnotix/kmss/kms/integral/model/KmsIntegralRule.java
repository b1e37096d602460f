/*
 * Describes one points rule. It holds a name, an on/off status, an experience value and a riches
 * value, and a second pair of object experience and riches values. It also holds the model and
 * operation names it applies to, a module key and a category. Fields are reached only through
 * plain accessors. getToFormPropertyMap flattens the category into id and name form fields and
 * builds its static table on first use.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralRuleForm;

import java.util.Date;

/**
 * 积分规则
 */
@SuppressWarnings("serial")
public class KmsIntegralRule extends BaseModel {
	/**
	 * 规则名称
	 */
	/**
	 * 规则名称
	 */
	protected String fdName;

	/**
	 * 规则名称
	 *
	 * @return
	 */
	public String getFdName() {
		return fdName;
	}

	/**
	 * 规则名称
	 *
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 状态
	 */
	/**
	 * 状态
	 */
	protected Boolean fdStatus;

	/**
	 * 状态
	 *
	 * @return
	 */
	public Boolean getFdStatus() {
		// A Boolean wrapper, so it is null on a new rule besides true or false; unboxing it in a
		// plain if throws NullPointerException while it is null.
		return fdStatus;
	}

	/**
	 * 状态
	 *
	 */
	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * 更新时间
	 */
	protected Date fdUpdateTime;

	public Date getFdUpdateTime() {
		// A mutable java.util.Date, and the getter hands back the stored instance itself.
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	/**
	 * 经验值
	 */
	/**
	 * 经验值
	 */
	protected Integer fdExpValue;

	/**
	 * 经验值
	 *
	 * @return
	 */
	public Integer getFdExpValue() {
		// Both values are Integer wrappers with no default, so a rule read before they are set
		// returns null, not 0.
		return fdExpValue;
	}

	/**
	 * 经验值
	 *
	 */
	public void setFdExpValue(Integer fdExpValue) {
		this.fdExpValue = fdExpValue;
	}

	/**
	 * 财富值
	 */
	/**
	 * 财富值
	 */
	protected Integer fdRichesValue;

	/**
	 * 财富值
	 *
	 * @return
	 */
	public Integer getFdRichesValue() {
		return fdRichesValue;
	}

	/**
	 * 财富值
	 *
	 */
	public void setFdRichesValue(Integer fdRichesValue) {
		this.fdRichesValue = fdRichesValue;
	}

	/**
	 * 被对象加的经验值
	 */
	/**
	 * 被对象加的经验值
	 */
	protected Integer fdObjectExpValue;

	/**
	 * 被对象加的经验值
	 *
	 * @return
	 */
	public Integer getFdObjectExpValue() {
		// The object pair is held apart from fdExpValue and fdRichesValue; this class does not
		// derive one pair from the other.
		return fdObjectExpValue;
	}

	/**
	 * 被对象加的经验值
	 *
	 */
	public void setFdObjectExpValue(Integer fdObjectExpValue) {
		this.fdObjectExpValue = fdObjectExpValue;
	}

	/**
	 * 被对象加的财富值
	 */
	/**
	 * 被对象加的财富值
	 */
	protected Integer fdObjectRichesValue;

	/**
	 * 被对象加的财富值
	 *
	 * @return
	 */
	public Integer getFdObjectRichesValue() {
		return fdObjectRichesValue;
	}

	/**
	 * 被对象加的财富值
	 *
	 */
	public void setFdObjectRichesValue(Integer fdObjectRichesValue) {
		this.fdObjectRichesValue = fdObjectRichesValue;
	}

	/**
	 * 模块对应模型名
	 */
	/**
	 * 模块对应模型名
	 */
	protected String fdModelName;

	/**
	 * 模块对应模型名
	 *
	 * @return
	 */
	public String getFdModelName() {
		// Model name, operation name and module key are free strings; nothing in this class checks
		// them against any list of modules.
		return fdModelName;
	}

	/**
	 * 模块对应模型名
	 *
	 */
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 操作名称
	 */
	/**
	 * 操作名称
	 */
	protected String fdOperateName;

	/**
	 * 操作名称
	 *
	 * @return
	 */
	public String getFdOperateName() {
		return fdOperateName;
	}

	/**
	 * 操作名称
	 *
	 */
	public void setFdOperateName(String fdOperateName) {
		this.fdOperateName = fdOperateName;
	}

	/**
	 * 规则模块分类
	 */
	/**
	 * 规则模块分类
	 */
	protected KmsIntegralCategory fdCategory;

	/**
	 * 规则模块分类
	 *
	 * @return
	 */
	public KmsIntegralCategory getFdCategory() {
		// Returns the linked category object; its fdId and fdName feed the form mapping.
		return fdCategory;
	}

	/**
	 * 规则模块分类
	 *
	 */
	public void setFdCategory(KmsIntegralCategory fdCategory) {
		this.fdCategory = fdCategory;
	}

	protected String fdModuleKey;

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	public Class getFormClass() {
		return KmsIntegralRuleForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once per class, on the first call; later calls from any rule instance get the same
		// table.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Maps the nested path fdCategory.fdId to the form name fdCategoryId; the next line
			// pairs the category name the same way.
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");

		}
		return toFormPropertyMap;
	}

}
