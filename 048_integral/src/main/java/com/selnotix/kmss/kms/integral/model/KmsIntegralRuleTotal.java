/*
 * Holds one statistics row for points: a change date, total score and total riches as Long values,
 * a rule id kept as a plain string, and references to an organisation element and a points module.
 * Its form mapping flattens the element and the module into id and name fields.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralRuleTotalForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 角色统计
 */
@SuppressWarnings("serial")
public class KmsIntegralRuleTotal extends BaseModel {
	/**
	 * 日期
	 */
	/**
	 * 日期
	 */
	protected Date docAlterTime;

	/**
	 * 日期
	 *
	 * @return
	 */
	public Date getDocAlterTime() {
		return docAlterTime;
	}

	/**
	 * 日期
	 *
	 */
	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 总成长值
	 */
	/**
	 * 总成长值
	 */
	protected Long totalScore;

	/**
	 * 总成长值
	 *
	 * @return
	 */
	public Long getTotalScore() {
		// Long wrappers with no default, unlike the 0L counters of the detail classes, so unset
		// totals read as null.
		return totalScore;
	}

	/**
	 * 总成长值
	 *
	 */
	public void setTotalScore(Long totalScore) {
		this.totalScore = totalScore;
	}

	/**
	 * 总财富值
	 */
	/**
	 * 总财富值
	 */
	protected Long totalRiches;

	/**
	 * 总财富值
	 *
	 * @return
	 */
	public Long getTotalRiches() {
		return totalRiches;
	}

	/**
	 * 总财富值
	 *
	 */
	public void setTotalRiches(Long totalRiches) {
		this.totalRiches = totalRiches;
	}

	/**
	 * 关联规则ID
	 */
	/**
	 * 关联规则ID
	 */
	protected String ruleId;

	/**
	 * 关联规则ID
	 *
	 * @return
	 */
	public String getRuleId() {
		// A bare id string rather than an object link, so the form mapping below has no nested
		// path for it.
		return ruleId;
	}

	/**
	 * 关联规则ID
	 *
	 */
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * 角色ID
	 */
	/**
	 * 角色ID
	 */
	protected SysOrgElement user;

	/**
	 * 角色ID
	 *
	 * @return
	 */
	public SysOrgElement getUser() {
		// The stored value is whatever SysOrgElement was set; its fdId and fdName become the form
		// fields userId and userName.
		return user;
	}

	/**
	 * 角色ID
	 *
	 */
	public void setUser(SysOrgElement user) {
		this.user = user;
	}

	/**
	 * 积分模块ID
	 */
	/**
	 * 积分模块ID
	 */
	protected KmsIntegralModule module;

	/**
	 * 积分模块ID
	 *
	 * @return
	 */
	public KmsIntegralModule getModule() {
		return module;
	}

	/**
	 * 积分模块ID
	 *
	 */
	public void setModule(KmsIntegralModule module) {
		this.module = module;
	}

	public Class getFormClass() {
		return KmsIntegralRuleTotalForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Filled on the first call and then shared by every instance, since the field is static.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("user.fdId", "userId");
			toFormPropertyMap.put("user.fdName", "userName");
			// Module id and name are flattened the same way as the user, into moduleId and
			// moduleName.
			toFormPropertyMap.put("module.fdId", "moduleId");
			toFormPropertyMap.put("module.fdName", "moduleName");

		}
		return toFormPropertyMap;
	}

}
