/*
 * Pairs a PC view with a mobile view, both of the same view type, and names the form class and
 * property map used to convert it to its form. As with the list-view pairing, the map is
 * class-wide and built lazily on first call, and no field mappings are added.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileViewForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图PC端和移动端关系表
 *
 */
public class ModelingPcAndMobileView extends ModelingPcAndMobile {

	//pc视图
	private ModelingAppView pcView;

	//移动视图和pc使用一张表
	private ModelingAppView mobileView;

	/**
	 * Kept apart from the list-view pairing's map, since each class declares its own static field.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	@Override
	public List<ModelingFieldMapping> createFieldMapping() {
		return new ArrayList<ModelingFieldMapping>();
	}

	@Override
	public Class getFormClass() {
		return ModelingPcAndMobileViewForm.class;
	}

	/**
	 * pc视图
	 */
	public ModelingAppView getPcView() {
		return pcView;
	}

	public void setPcView(ModelingAppView pcView) {
		this.pcView = pcView;
	}

	/**
	 * 移动视图
	 */
	public ModelingAppView getMobileView() {
		return mobileView;
	}

	public void setMobileView(ModelingAppView mobileView) {
		this.mobileView = mobileView;
	}
}
