/*
 * Holds the links of one quote record to a SysRuleSetRule, its SysRuleSetDoc and a separately
 * stored version, a SysRuleTemplateEntry and a SysRuleTemplate, plus the local field mappings that
 * belong to it. Mode, type and description are free strings. All state is plain fields behind
 * getters and setters, with no checks or derived values, and the class returns null as its form
 * class.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SysRuleQuoteInfo extends BaseModel {

	// 模式
	private String fdMode;
	private SysRuleSetRule sysRuleSetRule;
	/**
	 * Starts as an empty list so callers can add mappings at once, but the setter accepts any
	 * list, including null, which the getter then returns as is.
	 */
	private List<SysRuleLocalMapping> sysRuleLocalMappings = new ArrayList<>();
	private SysRuleSetDoc sysRuleSetDoc;
	/**
	 * Kept as its own field rather than read from sysRuleSetDoc, so it can hold a value different
	 * from that document's current fdVersion.
	 */
	private Long sysRuleSetDocVersion;
	// 类型
	private String fdType;
	private SysRuleTemplateEntry sysRuleTemplateEntry;
	// 规则介绍描述
	private String fdDesc;
	// 规则模板的法则引用信息
	private SysRuleTemplate sysRuleTemplate;

	public String getFdMode() {
		return fdMode;
	}

	public void setFdMode(String fdMode) {
		this.fdMode = fdMode;
	}

	public SysRuleSetRule getSysRuleSetRule() {
		return sysRuleSetRule;
	}

	public void setSysRuleSetRule(SysRuleSetRule sysRuleSetRule) {
		this.sysRuleSetRule = sysRuleSetRule;
	}

	public List<SysRuleLocalMapping> getSysRuleLocalMappings() {
		return sysRuleLocalMappings;
	}

	public void setSysRuleLocalMappings(List<SysRuleLocalMapping> sysRuleLocalMappings) {
		this.sysRuleLocalMappings = sysRuleLocalMappings;
	}

	public SysRuleSetDoc getSysRuleSetDoc() {
		return sysRuleSetDoc;
	}

	public void setSysRuleSetDoc(SysRuleSetDoc sysRuleSetDoc) {
		this.sysRuleSetDoc = sysRuleSetDoc;
	}

	public Long getSysRuleSetDocVersion() {
		return sysRuleSetDocVersion;
	}

	public void setSysRuleSetDocVersion(Long sysRuleSetDocVersion) {
		this.sysRuleSetDocVersion = sysRuleSetDocVersion;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public SysRuleTemplateEntry getSysRuleTemplateEntry() {
		return sysRuleTemplateEntry;
	}

	public void setSysRuleTemplateEntry(SysRuleTemplateEntry sysRuleTemplateEntry) {
		this.sysRuleTemplateEntry = sysRuleTemplateEntry;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public SysRuleTemplate getSysRuleTemplate() {
		return sysRuleTemplate;
	}

	public void setSysRuleTemplate(SysRuleTemplate sysRuleTemplate) {
		this.sysRuleTemplate = sysRuleTemplate;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
