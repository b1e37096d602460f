/*
 * Model for a filter placed on a filter main document, pairing a name and an order with a
 * SysPropertyFilterMain and a SysPropertyFilterSetting. Its form mapping follows that of
 * SysPropertyFilter, but without the template and parent entries. It is rebuilt on every call
 * because the source of fdDefineId depends on the setting.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.property.forms.SysPropertyFilterRefForm;
import com.selnotix.kmss.util.StringUtil;

/**
 * 自定义过滤器 DO
 */
public class SysPropertyFilterRef extends BaseModel {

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
	 * 主文档
	 */
	protected SysPropertyFilterMain fdMain;

	public SysPropertyFilterMain getFdMain() {
		return fdMain;
	}

	public void setFdMain(SysPropertyFilterMain fdMain) {
		this.fdMain = fdMain;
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

	public Class<?> getFormClass() {
		return SysPropertyFilterRefForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
		toFormPropertyMap.putAll(super.getToFormPropertyMap());
		toFormPropertyMap.put("fdMain.fdId", "fdMainId");
		toFormPropertyMap.put("fdMain.fdName", "fdMainName");
		toFormPropertyMap.put("fdFilterSetting.fdId", "fdFilterSettingId");
		toFormPropertyMap.put("fdFilterSetting.fdName", "fdFilterSettingName");

		// A setting with a non-empty fdPropertyName maps that name to fdDefineId; otherwise a
		// linked define supplies its id; with neither, fdDefineId is left unmapped.
		// fdFilterSetting must be non-null here.
		if (StringUtil.isNotNull(this.getFdFilterSetting().getFdPropertyName())) {
			toFormPropertyMap.put("fdFilterSetting.fdPropertyName", "fdDefineId");
		} else if (this.getFdFilterSetting().getFdDefine() != null) {
			toFormPropertyMap.put("fdFilterSetting.fdDefine.fdId", "fdDefineId");
		}
		return toFormPropertyMap;
	}
}
