/*
 * Models a rule template on top of BaseCoreInnerModel, holding a list of SysRuleTemplateEntry
 * objects, a list of SysRuleQuoteInfo records and a quoteInfo string. Both lists start empty, and
 * the form property map built for SysRuleTemplateForm converts only the entry list.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.rule.forms.SysRuleTemplateForm;

import java.util.ArrayList;
import java.util.List;

public class SysRuleTemplate extends BaseCoreInnerModel {

	/**
	 * Initialized empty, but the setter can replace it with null, which the getter returns
	 * unchanged.
	 */
	private List<SysRuleTemplateEntry> sysRuleTemplateEntrys = new ArrayList<>();

	/**
	 * A plain string kept beside the sysRuleQuoteInfos list; nothing here keeps the two in step.
	 */
	private String quoteInfo;

	private List<SysRuleQuoteInfo> sysRuleQuoteInfos = new ArrayList<>();

	public List<SysRuleQuoteInfo> getSysRuleQuoteInfos() {
		return sysRuleQuoteInfos;
	}

	public void setSysRuleQuoteInfos(List<SysRuleQuoteInfo> sysRuleQuoteInfos) {
		this.sysRuleQuoteInfos = sysRuleQuoteInfos;
	}

	public String getQuoteInfo() {
		return quoteInfo;
	}

	public void setQuoteInfo(String quoteInfo) {
		this.quoteInfo = quoteInfo;
	}

	public List<SysRuleTemplateEntry> getSysRuleTemplateEntrys() {
		return sysRuleTemplateEntrys;
	}

	public void setSysRuleTemplateEntrys(List<SysRuleTemplateEntry> sysRuleTemplateEntrys) {
		this.sysRuleTemplateEntrys = sysRuleTemplateEntrys;
	}

	@Override
	public Class getFormClass() {
		return SysRuleTemplateForm.class;
	}

	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once per instance from the inherited map; the quote info list gets no entry here.
		if (this.toFormPropertyMap == null) {
			this.toFormPropertyMap = new ModelToFormPropertyMap();
			this.toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// 集合参数
			this.toFormPropertyMap.put("sysRuleTemplateEntrys",
					new ModelConvertor_ModelListToFormList("sysRuleTemplateEntrys"));
		}
		return toFormPropertyMap;
	}
}
