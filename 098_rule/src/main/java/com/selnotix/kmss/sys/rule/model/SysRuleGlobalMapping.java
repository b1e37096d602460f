/*
 * A SysRuleMapping that also links to one SysRuleTemplateEntry; it adds no logic of its own and
 * returns null as its form class.
 */
package com.selnotix.kmss.sys.rule.model;

public class SysRuleGlobalMapping extends SysRuleMapping {

	private SysRuleTemplateEntry sysRuleTemplateEntry;

	public SysRuleTemplateEntry getSysRuleTemplateEntry() {
		return sysRuleTemplateEntry;
	}

	public void setSysRuleTemplateEntry(SysRuleTemplateEntry sysRuleTemplateEntry) {
		this.sysRuleTemplateEntry = sysRuleTemplateEntry;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
