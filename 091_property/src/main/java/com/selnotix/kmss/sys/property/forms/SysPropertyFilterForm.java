/*
 * Web form for one filter condition. It links a template, a filter setting, a property definition
 * id and a parent filter, with ids and names held as strings. reset clears every field to null and
 * then runs the parent reset. getToModelPropertyMap builds one static map on first use. In it, the
 * template, filter setting and parent ids are converted to references to the matching model
 * objects.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysPropertyFilterForm extends ExtendForm {
	
	private static final long serialVersionUID = -521672381163712572L;
	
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
	public String getFdOrder() {
		return this.fdOrder;
	}
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}
	/**
	 * 模板
	 */
	protected String fdTemplateId = null;
	public String getFdTemplateId() {
		return this.fdTemplateId;
	}
	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}
	
	protected String fdTemplateName = null;
	public String getFdTemplateName() {
		return this.fdTemplateName;
	}
	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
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
	
	protected String fdFilterSettingName = null;
	public String getFdFilterSettingName() {
		return this.fdFilterSettingName;
	}
	public void setFdFilterSettingName(String fdFilterSettingName) {
		this.fdFilterSettingName = fdFilterSettingName;
	}
	
	/**
	 *属性时必填：属性ID 
	 */
	protected String fdDefineId = null;

	public String getFdDefineId() {
		return fdDefineId;
	}
	public void setFdDefineId(String fdDefineId) {
		this.fdDefineId = fdDefineId;
	}
	


	/**
	 * The parent id and parent name are stored in private fields declared at the end of the class;
	 * reset clears both.
	 */
	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		this.fdOrder = null;
		this.fdTemplateId = null;
		this.fdTemplateName = null;
		this.fdFilterSettingId = null;
		this.fdFilterSettingName = null;
		this.fdDefineId = null;
		this.fdParentId = null;
		this.fdParentName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return SysPropertyFilter.class;
	}
	
	private static FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built on the first call and kept in a static field, so later calls from any
		// instance return the same map.
		if (SysPropertyFilterForm.toModelPropertyMap == null) {
			SysPropertyFilterForm.toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's mappings are copied before the entries below are added.
			SysPropertyFilterForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdTemplateId feeds model property fdTemplate, of type SysPropertyTemplate.
			SysPropertyFilterForm.toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel("fdTemplate", SysPropertyTemplate.class));
			SysPropertyFilterForm.toModelPropertyMap.put("fdFilterSettingId", new FormConvertor_IDToModel("fdFilterSetting", SysPropertyFilterSetting.class));
			// The parent id feeds model property hbmParent rather than fdParent. Its type is
			// SysPropertyFilter itself, so a filter can point to another filter as its parent.
			SysPropertyFilterForm.toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel("hbmParent", SysPropertyFilter.class));
		}
		return SysPropertyFilterForm.toModelPropertyMap;
	}

	/**
	 * These fields back the fdParentId and fdParentName getters and setters declared above.
	 */
	private String fdParentId;

	private String fdParentName;
}
