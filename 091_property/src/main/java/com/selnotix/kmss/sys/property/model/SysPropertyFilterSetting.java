/*
 * Model for a reusable filter setting. It names a filter handler bean with its parameter text, and
 * identifies the filtered property either by a property name on a model class or by a linked
 * SysPropertyDefine. It also carries an enable flag, an authorization area and a creator, and
 * getToFormPropertyMap turns the define, area and creator links into id and name form fields.
 * SysPropertyFilter and SysPropertyFilterRef read fdPropertyName and fdDefine from it to choose
 * their fdDefineId mapping.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.forms.SysPropertyFilterSettingForm;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;

/**
 * 自定义过滤器设置 DO
 */
public class SysPropertyFilterSetting extends BaseModel
		implements
			InterceptFieldEnabled,
			ISysAuthAreaModel {

	private static final long serialVersionUID = -5674741213732403295L;

	/**
	 * 设置名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 过滤器handler
	 */
	protected String fdFilterBean;

	public String getFdFilterBean() {
		return fdFilterBean;
	}

	public void setFdFilterBean(String fdFilterBean) {
		this.fdFilterBean = fdFilterBean;
	}

	/**
	 * bean参数
	 */
	protected String fdParams;

	/**
	 * The handler's parameter text goes through the lazy-field hooks, so read it with this getter,
	 * not the field.
	 */
	public String getFdParams() {
		return (String) this.readLazyField("fdParams", fdParams);
	}

	public void setFdParams(String fdParams) {
		this.fdParams = (String) this.writeLazyField("fdParams", this.fdParams,
				fdParams);
	}

	/**
	 * PropertyName
	 */
	protected String fdPropertyName;

	public String getFdPropertyName() {
		return fdPropertyName;
	}

	public void setFdPropertyName(String fdPropertyName) {
		this.fdPropertyName = fdPropertyName;
	}

	/**
	 * ModelName
	 */
	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * Derived, not stored: fdPropertyName and fdModelName are combined through SysPropertyUtil on
	 * every call.
	 */
	public String getFdPropertyText() {
		return SysPropertyUtil.getPropertyText(getFdPropertyName(),
				getFdModelName());
	}

	/**
	 * 属性
	 */
	protected SysPropertyDefine fdDefine;

	public SysPropertyDefine getFdDefine() {
		return fdDefine;
	}

	public void setFdDefine(SysPropertyDefine fdDefine) {
		this.fdDefine = fdDefine;
	}

	/**
	 * 是否可用
	 */
	protected Boolean fdIsEnabled = Boolean.TRUE;

	public Boolean getFdIsEnabled() {
		return fdIsEnabled;
	}

	public void setFdIsEnabled(Boolean fdIsEnabled) {
		this.fdIsEnabled = fdIsEnabled;
	}

	protected SysAuthArea authArea;

	private SysOrgElement docCreator;

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public SysAuthArea getAuthArea() {
		return authArea;
	}

	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	public Class<?> getFormClass() {
		return SysPropertyFilterSettingForm.class;
	}

	/**
	 * Cached in a static field for all instances: built on the first call from the base mapping
	 * plus the define, area and creator id and name pairs, then reused.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdDefine.fdId", "fdDefineId");
			toFormPropertyMap.put("fdDefine.fdName", "fdDefineName");
			toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}
}
