/*
 * Web form for a link between a filter main record and a filter setting, with a name and an order,
 * all held as strings. reset clears the fields before binding and then runs the parent reset.
 * getToModelPropertyMap builds one static map on first use. That map converts the main id into
 * model property fdMain and the filter setting id into fdFilterSetting.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterMain;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterRef;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysPropertyFilterRefForm extends ExtendForm {
	
	private static final long serialVersionUID = 4043166843897357651L;
	/**
	 * 条件名称
	 */
	protected String fdName = null;
	public String getFdName() {
		return this.fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	/**
	 * 条件顺序
	 */
	protected String fdOrder = null;
	/**
	 * The order is kept as a string; any conversion to a number happens outside this form.
	 */
	public String getFdOrder() {
		return this.fdOrder;
	}
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}
	/**
	 * 主表Id
	 */
	protected String fdMainId = null;
	public String getFdMainId() {
		return this.fdMainId;
	}
	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}
	/**
	 * 主表名称
	 */
	protected String fdMainName = null;
	public String getFdMainName() {
		return this.fdMainName;
	}
	public void setFdMainName(String fdMainName) {
		this.fdMainName = fdMainName;
	}
	/**
	 * 过滤器
	 */
	protected String fdFilterSettingId = null;
	public String getFdFilterSettingId() {
		return this.fdFilterSettingId;
	}
	public void setFdFilterSettingId(String fdFilterSettingId) {
		this.fdFilterSettingId = fdFilterSettingId;
	}
	/**
	 * 过滤器名称
	 */
	protected String fdFilterSettingName = null;
	public String getFdFilterSettingName() {
		return this.fdFilterSettingName;
	}
	public void setFdFilterSettingName(String fdFilterSettingName) {
		this.fdFilterSettingName = fdFilterSettingName;
	}
	
	
	/**
	 * Every own field ends up null before the parent reset runs.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		this.fdOrder = null;
		this.fdMainId = null;
		this.fdFilterSettingId = null;
		this.fdMainId = null;
		this.fdFilterSettingName = null;
		this.fdMainName = null;
		super.reset(mapping, request);
	}
	
	
	@Override
	public Class<?> getModelClass() {
		return SysPropertyFilterRef.class;
	}
	
	private static FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built on the first call and then shared by every instance of this form.
		if (SysPropertyFilterRefForm.toModelPropertyMap == null) {
			SysPropertyFilterRefForm.toModelPropertyMap = new FormToModelPropertyMap();
			SysPropertyFilterRefForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdMainId feeds model property fdMain, of type SysPropertyFilterMain; the name fields
			// get no converter entry.
			SysPropertyFilterRefForm.toModelPropertyMap.put("fdMainId", new FormConvertor_IDToModel("fdMain", SysPropertyFilterMain.class));
			// fdFilterSettingId feeds model property fdFilterSetting, of type
			// SysPropertyFilterSetting.
			SysPropertyFilterRefForm.toModelPropertyMap.put("fdFilterSettingId", new FormConvertor_IDToModel("fdFilterSetting", SysPropertyFilterSetting.class));
		}
		return SysPropertyFilterRefForm.toModelPropertyMap;
	}
}
