/*
 * Persistent template model holding a name, one linked SysIassisterItem, a list of SysIassisterPm
 * parameter mappings and a groups string. The framework converts it to SysIassisterTemplateForm
 * through a property map that is built once and then shared by all instances.
 */
package com.selnotix.kmss.sys.iassister.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.iassister.forms.SysIassisterTemplateForm;

import java.util.List;

public class SysIassisterTemplate extends BaseCoreInnerModel {
	
	public SysIassisterTemplate() {
		super();
	}

	/**
	 * The map is static, so every instance uses the same one. It is volatile so that a map
	 * assigned by one thread is visible to the others.
	 */
	private static volatile ModelToFormPropertyMap toFormMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormMap == null) {
			// The map is filled through a local variable and assigned to the static field only
			// after its three entries are added. If two threads both find the field null, each
			// builds a map and the later assignment wins. The linked item's fdName and fdId become
			// the form's checkItemName and checkItemId. The paramsMapping list is converted by
			// ModelConvertor_ModelListToFormList into the form property paramsMapping_Form.
			ModelToFormPropertyMap toFormMap = super.getToFormPropertyMap();
			toFormMap.put("checkItem.fdName", "checkItemName");
			toFormMap.put("checkItem.fdId", "checkItemId");
			toFormMap.put("paramsMapping",
					new ModelConvertor_ModelListToFormList("paramsMapping_Form"));
			SysIassisterTemplate.toFormMap = toFormMap;
		}
		return toFormMap;
	}

	@Override
	public Class getFormClass() {
		return SysIassisterTemplateForm.class;
	}

	/**
	 * 模板名称
	 */
	private String fdName;

	/**
	 * @return 模板名称
	 */
	public String getFdName() {
		return fdName;
	}

	/**
	 * @param fdName 模板名称
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 稽查项
	 */
	private SysIassisterItem checkItem;

	/**
	 * @return 稽查项
	 */
	public SysIassisterItem getCheckItem() {
		return checkItem;
	}

	/**
	 * @param checkItem 稽查项
	 */
	public void setCheckItem(SysIassisterItem checkItem) {
		this.checkItem = checkItem;
	}

	/**
	 * 映射参数
	 * sysIassisterPm
	 */
	private List<SysIassisterPm> paramsMapping;

	/**
	 * @return 映射参数
	 */
	public List<SysIassisterPm> getParamsMapping() {
		return paramsMapping;
	}

	/**
	 * @param paramsMapping 映射参数
	 */
	public void setParamsMapping(List<SysIassisterPm> paramsMapping) {
		this.paramsMapping = paramsMapping;
	}

	private String groups;

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	
}
