/*
 * Model of one common opinion with its text, multi-language JSON, two flags and creator data.
 * Conversion to LbpmUsageForm uses a static property map built on first use and shared by all
 * instances.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmUsageForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * A common opinion (usage) a handler can pick when approving; fdIsSysSetup marks the ones the
 * administrator set up for everybody, the others belong to their creator. fdIsAppend tells whether
 * a picked opinion is appended to the text already typed.
 */
public class LbpmUsage extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 常用审批意见 */
	private String fdUsageContent;

	/** 多语言内容 */
	private String fdLangJson;

	/** 是否系统设置 */
	private Boolean fdIsSysSetup = Boolean.FALSE;

	/** 选择时是否追加 */
	private Boolean fdIsAppend = Boolean.TRUE;

	private Date fdCreateTime;

	private SysOrgElement fdCreator;

	public String getFdUsageContent() {
		return fdUsageContent;
	}

	public void setFdUsageContent(String fdUsageContent) {
		this.fdUsageContent = fdUsageContent;
	}

	/**
	 * Holds the per-language texts as JSON beside the plain fdUsageContent; this class does not
	 * parse it.
	 */
	public String getFdLangJson() {
		return fdLangJson;
	}

	public void setFdLangJson(String fdLangJson) {
		this.fdLangJson = fdLangJson;
	}

	/**
	 * Defaults to FALSE, so an opinion created without setting it counts as a personal one of its
	 * creator.
	 */
	public Boolean getFdIsSysSetup() {
		return fdIsSysSetup;
	}

	public void setFdIsSysSetup(Boolean fdIsSysSetup) {
		this.fdIsSysSetup = fdIsSysSetup;
	}

	/**
	 * Defaults to TRUE: unless changed, a picked opinion is appended to the text already typed.
	 */
	public Boolean getFdIsAppend() {
		return fdIsAppend;
	}

	public void setFdIsAppend(Boolean fdIsAppend) {
		this.fdIsAppend = fdIsAppend;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Creator id and name are flattened onto the form, and the creation time below is
			// converted as a datetime value.
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmUsageForm.class;
	}
}
