/*
 * A SysRuleMapping that also links to one SysRuleQuoteInfo, the type whose sysRuleLocalMappings
 * list holds these objects; it returns null as its form class.
 */
package com.selnotix.kmss.sys.rule.model;

public class SysRuleLocalMapping extends SysRuleMapping {

	private SysRuleQuoteInfo sysRuleQuoteInfo;

	public SysRuleQuoteInfo getSysRuleQuoteInfo() {
		return sysRuleQuoteInfo;
	}

	public void setSysRuleQuoteInfo(SysRuleQuoteInfo sysRuleQuoteInfo) {
		this.sysRuleQuoteInfo = sysRuleQuoteInfo;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
