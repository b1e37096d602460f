/*
 * Stores one property value as a string, tied to its template and property definition by id
 * strings rather than object references, together with a sort order and a permission area. The
 * form map adds only the permission area's id and name to the base entries.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.property.forms.SysPropertyValForm;

/**
 * 属性值实体类
 * 
 */
public class SysPropertyVal extends BaseModel implements ISysAuthAreaModel {
	/*
	 * 模板ID
	 */
	protected String fdTemplateId;

	/*
	 * 属性定义ID
	 */
	protected String fdPropertyDefineId;

	/*
	 * 属性值
	 */
	protected String fdPropertyValue;

	/*
	 * 排序
	 */
	protected Integer fdOrder;

	/*
	 * 权限域
	 */
	protected SysAuthArea authArea;

	private static final long serialVersionUID = 1L;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	/**
	 * Only the id is kept; no template object is loaded or checked here, so any string, including
	 * null, is accepted.
	 */
	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdPropertyDefineId() {
		return fdPropertyDefineId;
	}

	public void setFdPropertyDefineId(String fdPropertyDefineId) {
		this.fdPropertyDefineId = fdPropertyDefineId;
	}

	public String getFdPropertyValue() {
		return fdPropertyValue;
	}

	public void setFdPropertyValue(String fdPropertyValue) {
		this.fdPropertyValue = fdPropertyValue;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public SysAuthArea getAuthArea() {
		return authArea;
	}

	/**
	 * 设置权限域
	 * 
	 * @param authArea
	 */
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	public Class getFormClass() {
		return SysPropertyValForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once on the first call and shared by all instances; base entries go in first, so
		// the two area entries extend them.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("authArea.fdId",
					"authAreaId");
			toFormPropertyMap.put("authArea.fdName",
					"authAreaName");
		}
		return toFormPropertyMap;
	}
}
