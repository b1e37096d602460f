/*
 * Persistent model for one module entry belonging to a YworkSystem, with a name, a path, two
 * model-name fields, three Boolean flags, a creation time and a list of categories. When the entry
 * is converted to YworkModuleConfigForm, the static property map flattens fdSystem into id and
 * name fields and turns the category list into joined form strings.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.third.ywork.forms.YworkModuleConfigForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 协同办公模块配置
 * 
 *
 */
public class YworkModuleConfig extends BaseModel {

	// 模块名称
	protected String fdName;

	// 模块默认地址
	protected String fdPath;

	// 临时模块名称
	protected String fdTempModelName;

	// 真实模块名称
	protected String fdModelName;

	// 是否启用
	protected Boolean fdIsAvai;

	// 是否分类
	protected Boolean fdIsCategory;

	// 是否禁用
	protected Boolean fdIsDisabled;

	// 创建时间
	protected Date docCreateTime;

	// 产品
	protected YworkSystem fdSystem;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPath() {
		return fdPath;
	}

	public void setFdPath(String fdPath) {
		this.fdPath = fdPath;
	}

	public String getFdTempModelName() {
		return fdTempModelName;
	}

	public void setFdTempModelName(String fdTempModelName) {
		this.fdTempModelName = fdTempModelName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * The three flags are Boolean objects, so each can be null as well as true or false, and
	 * unboxing a null one throws.
	 */
	public Boolean getFdIsAvai() {
		return fdIsAvai;
	}

	public void setFdIsAvai(Boolean fdIsAvai) {
		this.fdIsAvai = fdIsAvai;
	}

	public Boolean getFdIsCategory() {
		return fdIsCategory;
	}

	public void setFdIsCategory(Boolean fdIsCategory) {
		this.fdIsCategory = fdIsCategory;
	}

	public Boolean getFdIsDisabled() {
		return fdIsDisabled;
	}

	public void setFdIsDisabled(Boolean fdIsDisabled) {
		this.fdIsDisabled = fdIsDisabled;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public YworkSystem getFdSystem() {
		return fdSystem;
	}

	public void setFdSystem(YworkSystem fdSystem) {
		this.fdSystem = fdSystem;
	}

	@Override
	public Class getFormClass() {
		return YworkModuleConfigForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once on the first call and shared by every instance; the inherited mappings are
		// copied before the module-specific ones are added.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdSystem.fdId", "fdSystemId");
			toFormPropertyMap.put("fdSystem.fdName", "fdSystemName");
			// The arguments pair form properties with element properties in order: fdCategorysIds
			// takes each category's fdModelId, and fdCategorysNames takes its fdName.
			toFormPropertyMap.put("fdCategorys",
					new ModelConvertor_ModelListToString("fdCategorysIds:fdCategorysNames",
							"fdModelId:fdName"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Starts as an empty list, so a new object returns an empty list rather than null until
	 * setFdCategorys replaces it.
	 */
	private List fdCategorys = new ArrayList();

	public List getFdCategorys() {
		return fdCategorys;
	}

	public void setFdCategorys(List fdCategorys) {
		this.fdCategorys = fdCategorys;
	}

}
