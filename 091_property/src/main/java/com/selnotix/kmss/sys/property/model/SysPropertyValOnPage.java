/*
 * Carries one property value to and from the page in a plain class that does not extend BaseModel.
 * It pairs each template id and definition id with a display name, and adds the current value, an
 * identifier and an edit flag.
 */
package com.selnotix.kmss.sys.property.model;

/**
 * 页面属性值实体类，不对应数据库表，用于在页面传递属性值信息
 */
public class SysPropertyValOnPage {
	// 属性值中对应的属性模板id
	protected String fdTemplateId;
	// 属性值中对应的属性模板name(显示用)
	protected String fdTemplateName;
	// 属性定义id
	protected String fdPropertyDefineId;
	// 属性定义name(显示用)
	protected String fdPropertyDefineName;
	// 目前的属性值
	protected String fdPropertyValue;
	// 唯一标识值
	protected String fdId;
	// 是否可编辑
	protected Boolean fdEdit;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getFdPropertyDefineId() {
		return fdPropertyDefineId;
	}

	public void setFdPropertyDefineId(String fdPropertyDefineId) {
		this.fdPropertyDefineId = fdPropertyDefineId;
	}

	public String getFdPropertyDefineName() {
		return fdPropertyDefineName;
	}

	public void setFdPropertyDefineName(String fdPropertyDefineName) {
		this.fdPropertyDefineName = fdPropertyDefineName;
	}

	public String getFdPropertyValue() {
		return fdPropertyValue;
	}

	public void setFdPropertyValue(String fdPropertyValue) {
		this.fdPropertyValue = fdPropertyValue;
	}

	/**
	 * fdEdit has no default, so it stays null until set; callers that treat it as a boolean must
	 * handle that case.
	 */
	public Boolean getFdEdit() {
		return fdEdit;
	}

	public void setFdEdit(Boolean fdEdit) {
		this.fdEdit = fdEdit;
	}

	/**
	 * fdId is set separately from the template and definition ids; nothing here links it to them.
	 */
	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

}
