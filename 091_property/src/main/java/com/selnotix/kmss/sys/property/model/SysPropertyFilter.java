/*
 * Model for a custom filter attached to a property template. It gives the filter a name and an
 * order, links it to a template and a SysPropertyFilterSetting, and holds a generic hbmParent
 * model. getToFormPropertyMap builds the mapping to SysPropertyFilterForm fresh on each call,
 * because its fdDefineId entry depends on this instance's setting.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.property.forms.SysPropertyFilterForm;
import com.selnotix.kmss.util.StringUtil;

/**
 * 自定义过滤器 DO
 */
public class SysPropertyFilter extends BaseModel {

	private static final long serialVersionUID = -7965968155144709737L;

	/**
	 * 过滤器名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 排序号
	 */
	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 模板
	 */
	protected SysPropertyTemplate fdTemplate;

	public SysPropertyTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(SysPropertyTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	/**
	 * 过滤器设置
	 */
	protected SysPropertyFilterSetting fdFilterSetting;

	public SysPropertyFilterSetting getFdFilterSetting() {
		return fdFilterSetting;
	}

	public void setFdFilterSetting(SysPropertyFilterSetting fdFilterSetting) {
		this.fdFilterSetting = fdFilterSetting;
	}

	/**
	 * Typed as IBaseModel so any model can act as the parent; its id and name map to fdParentId
	 * and fdParentName.
	 */
	private IBaseModel hbmParent;

	public IBaseModel getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(IBaseModel parent) {
		hbmParent = parent;
	}

	public Class<?> getFormClass() {
		return SysPropertyFilterForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
		toFormPropertyMap.putAll(super.getToFormPropertyMap());
		toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
		toFormPropertyMap.put("fdTemplate.fdName", "fdTemplateName");
		toFormPropertyMap.put("fdFilterSetting.fdId", "fdFilterSettingId");
		toFormPropertyMap.put("fdFilterSetting.fdName", "fdFilterSettingName");
		toFormPropertyMap.put("hbmParent.fdId", "fdParentId");
		toFormPropertyMap.put("hbmParent.fdName", "fdParentName");

		// Picks the source of fdDefineId: a non-empty property name on the setting wins, otherwise
		// the linked define's id is used. With neither, the form gets no fdDefineId mapping.
		// fdFilterSetting must be set before this is called, because it is dereferenced without a
		// check.
		if (StringUtil.isNotNull(this.getFdFilterSetting().getFdPropertyName())) {
			toFormPropertyMap.put("fdFilterSetting.fdPropertyName", "fdDefineId");
		} else if (this.getFdFilterSetting().getFdDefine() != null) {
			toFormPropertyMap.put("fdFilterSetting.fdDefine.fdId", "fdDefineId");
		}
		return toFormPropertyMap;
	}
}
