/*
 * Links one property definition to one property template and carries settings for that link:
 * display name, type, required flag, show-all flag, inline flag and sort order. Model fields are
 * copied to SysPropertyReferenceForm through the map from getToFormPropertyMap. That map flattens
 * the define, template and parent associations into id and name form fields. The map is static, so
 * one instance is built on the first call and shared by every reference object afterward.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.property.forms.SysPropertyReferenceForm;

/**
 * 通过引用关联属性定义到属性模板
 * 
 */
public class SysPropertyReference extends BaseModel {

	private static final long serialVersionUID = 2678642987368354580L;

	/**
	 * 显示名称
	 */
	protected String fdDisplayName;

	/**
	 * 类型
	 */
	protected String fdType;

	public String getFdDisplayName() {
		return fdDisplayName;
	}

	/**
	 * 设置显示名称
	 * 
	 * @param fdDisplayName
	 */
	public void setFdDisplayName(String fdDisplayName) {
		this.fdDisplayName = fdDisplayName;
	}

	public String getFdType() {
		return fdType;
	}

	/**
	 * 设置类型
	 * 
	 * @param fdType
	 */
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 是否必填
	 */
	protected Boolean fdIsNotNull = Boolean.FALSE;

	public Boolean getFdIsNotNull() {
		return fdIsNotNull;
	}

	/**
	 * 设置是否必填
	 * 
	 * @param fdIsNotNull
	 */
	public void setFdIsNotNull(Boolean fdIsNotNull) {
		this.fdIsNotNull = fdIsNotNull;
	}

	/**
	 * 是否显示全部，未设置时视为true
	 */
	protected Boolean fdIsShowAll = true;

	public Boolean getFdIsShowAll() {
		// A null field, as after setFdIsShowAll(null), reads back as TRUE, so callers never get
		// null here even though the stored field stays null.
		if (fdIsShowAll == null) {
			return Boolean.TRUE;
		}
		return fdIsShowAll;
	}

	/**
	 * 设置是否显示全部
	 * 
	 * @param fdIsShowAll
	 */
	public void setFdIsShowAll(Boolean fdIsShowAll) {
		this.fdIsShowAll = fdIsShowAll;
	}

	/**
	 * 是否行内显示
	 */
	protected Boolean fdDisplayInLine = Boolean.FALSE;

	/**
	 * 属性定义，参考SysPropertyDefine.java
	 */
	protected SysPropertyDefine fdDefine;

	/**
	 * 属性模板，参考SysPropertyTemplate.java
	 */
	protected SysPropertyTemplate fdTemplate;

	/**
	 * 排序值
	 */
	protected Integer fdOrder;

	/**
	 * 父对象，参考IBaseModel.java
	 */
	private IBaseModel hbmParent;

	public Boolean getFdDisplayInLine() {
		return fdDisplayInLine;
	}

	/**
	 * 设置是否行内显示
	 * 
	 * @param fdDisplayInLine
	 */
	public void setFdDisplayInLine(Boolean fdDisplayInLine) {
		this.fdDisplayInLine = fdDisplayInLine;
	}

	public SysPropertyDefine getFdDefine() {
		return fdDefine;
	}

	/**
	 * 设置属性定义
	 * 
	 * @param fdDefine
	 */
	public void setFdDefine(SysPropertyDefine fdDefine) {
		this.fdDefine = fdDefine;
	}

	public SysPropertyTemplate getFdTemplate() {
		return fdTemplate;
	}

	/**
	 * 设置属性模板
	 * 
	 * @param fdTemplate
	 */
	public void setFdTemplate(SysPropertyTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	/**
	 * 设置顺序号
	 * 
	 * @param fdOrder
	 */
	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * The form map below exposes this parent's fdId and fdDisplayName as the form fields
	 * fdParentId and fdParentName.
	 */
	public IBaseModel getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(IBaseModel parent) {
		this.hbmParent = parent;
	}

	public Class<?> getFormClass() {
		return SysPropertyReferenceForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base entries are copied first, so the puts below add to them and replace any base
			// entry that has the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// Keys are dotted model paths and values are form field names; for example, the id of
			// the linked SysPropertyDefine becomes the form's fdDefineId.
			toFormPropertyMap.put("fdDefine.fdId",
					"fdDefineId");
			toFormPropertyMap.put("fdDefine.fdName",
					"fdDefineName");
			toFormPropertyMap.put("fdTemplate.fdId",
					"fdTemplateId");
			toFormPropertyMap.put("fdTemplate.fdName",
					"fdTemplateName");
			toFormPropertyMap.put("hbmParent.fdId",
					"fdParentId");
			toFormPropertyMap.put("hbmParent.fdDisplayName",
					"fdParentName");
		}
		return toFormPropertyMap;
	}
}
