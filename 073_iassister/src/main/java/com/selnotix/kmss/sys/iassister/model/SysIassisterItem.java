/*
 * Persistent check item that holds a name, the rule set it applies, a main category, a secondary
 * category property and the check configuration as JSON text. getFormClass returns null, so no
 * form class is mapped to this model.
 */
package com.selnotix.kmss.sys.iassister.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;

/**
 * 稽查项：按规则集检查文档，checkConfig 记录各检查结果（error、success、warning、default）的配置
 */
@SuppressWarnings("serial")
public class SysIassisterItem extends BaseCreateInfoModel {

	/**
	 * 稽查项名称
	 */
	private String fdName;

	/**
	 * 规则集
	 */
	private SysRuleSetDoc rule;

	/**
	 * 所属分类
	 */
	private SysCategoryMain docCategory;

	/**
	 * 辅类别
	 */
	private SysCategoryProperty docProperties;

	/**
	 * 检查配置（JSON）
	 */
	private String checkConfig;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public SysRuleSetDoc getRule() {
		return rule;
	}

	public void setRule(SysRuleSetDoc rule) {
		this.rule = rule;
	}

	public SysCategoryMain getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysCategoryMain docCategory) {
		this.docCategory = docCategory;
	}

	public SysCategoryProperty getDocProperties() {
		return docProperties;
	}

	public void setDocProperties(SysCategoryProperty docProperties) {
		this.docProperties = docProperties;
	}

	/**
	 * The JSON is kept and returned as raw text and is not parsed here.
	 */
	public String getCheckConfig() {
		return checkConfig;
	}

	public void setCheckConfig(String checkConfig) {
		this.checkConfig = checkConfig;
	}

	/**
	 * A null form class: unlike SysIassisterPm, this model names no form.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
