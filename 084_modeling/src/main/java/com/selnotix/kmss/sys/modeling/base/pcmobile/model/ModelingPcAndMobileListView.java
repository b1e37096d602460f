/*
 * Holds one PC list view paired with a mobile list view, which uses its own mobile list type, and
 * supplies the form class and property map used when converting the model to its form. The
 * property map is built once per class and shared by all instances, and createFieldMapping adds no
 * field mappings.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileListViewForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表视图PC端和移动端关系表
 *
 */
public class ModelingPcAndMobileListView extends ModelingPcAndMobile {

	//pc视图
	private ModelingAppListview pcView;

	//移动列表需要自定义一张表
	private ModelingAppMobileListView mobileView;

	/**
	 * Shared by every instance of this class and filled on first use.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Only the first call copies the parent's entries; later calls return this same map
		// without copying again.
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
		return ModelingPcAndMobileListViewForm.class;
	}

	public void setPcView(ModelingAppListview modelingAppListview) {
		this.pcView = modelingAppListview;
	}

	public void setMobileView(ModelingAppMobileListView modelingAppMobileListView) {
		this.mobileView = modelingAppMobileListView;
	}

	public ModelingAppListview getPcView() {
		return pcView;
	}

	public ModelingAppMobileListView getMobileView() {
		return mobileView;
	}
}
