/*
 * Extends ModelingAppViewBase with a description, an availability flag, mobile and PC-plus-mobile
 * flags, a default-view flag and a list of tab entries. getToFormPropertyMap adds a list converter
 * so that listTabs is copied into the form's listTabs_Form. createFieldMapping derives field
 * mappings for this view through MappingViewUtil.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingViewUtil;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;

import java.util.List;

/**
 * 视图管理
 * 
 */
public class ModelingAppView
		extends
			ModelingAppViewBase {
	/**
	 * Static cache shared by all views, built on the first getToFormPropertyMap call.
	 */
	@SuppressWarnings("rawtypes")
	private static ModelToFormPropertyMap toFormPropertyMap;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	private String fdDesc; // 描述

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	private Boolean fdIsAvailable;// 是否生效

	public List<ModelingAppViewtab> getListTabs() {
		return listTabs;
	}

	public void setListTabs(List<ModelingAppViewtab> listTabs) {
		this.listTabs = listTabs;
	}

	private List<ModelingAppViewtab> listTabs;// Tab页签

	protected Boolean fdMobile;// 是否生成手机视图

	protected Boolean fdPcAndMobile;// 是否为pc+移动视图

	public Boolean getFdMobile() {
		return fdMobile;
	}

	public void setFdMobile(Boolean fdMobile) {
		this.fdMobile = fdMobile;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<ModelingAppViewForm> getFormClass() {
		return ModelingAppViewForm.class;
	}
	@SuppressWarnings({ "unchecked" })
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherits the mappings of ModelingAppViewBase before adding the tab list converter.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// tab
			toFormPropertyMap.put("listTabs",
					new ModelConvertor_ModelListToFormList("listTabs_Form"));

		}
		return toFormPropertyMap;
	}

	/**
	 * Adds nothing to the parent's recalculation and only delegates to it.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	public Boolean getFdPcAndMobile() {
		return fdPcAndMobile;
	}

	public void setFdPcAndMobile(Boolean fdPcAndMobile) {
		this.fdPcAndMobile = fdPcAndMobile;
	}
	
    /**
     * Builds a new MappingViewUtil around this view on every call and returns its fieldMappings
     * result.
     */
    public List<ModelingFieldMapping> createFieldMapping() {
		MappingViewUtil mappingListViewUtil=  new MappingViewUtil(this);
		return mappingListViewUtil.fieldMappings();
	}

    protected Boolean fdIsDefault; // 是否默认视图
    
	public Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

}
