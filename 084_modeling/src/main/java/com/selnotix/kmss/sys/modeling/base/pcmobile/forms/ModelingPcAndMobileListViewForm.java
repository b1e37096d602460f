/*
 * Form for a PC-and-mobile list-view pair, whose model class is ModelingPcAndMobileListView. It
 * extends the base mapping so that the PC list view and the mobile list view can come either from
 * ids or from nested forms.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileListViewForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;

public class ModelingPcAndMobileListViewForm extends ModelingPcAndMobileForm {
	@Override
	public Class getModelClass() {
		return ModelingPcAndMobileListView.class;
	}

	/**
	 * Nested forms for the two views, which the mapping below converts into the same properties
	 * that pcViewId and mobileViewId fill.
	 */
	private ModelingAppListviewForm pcViewForm;
	private ModelingAppMobileListViewForm mobileViewForm;

	/**
	 * This class's own cache, separate from the parent's private one; it wraps a copy of the
	 * parent's entries.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// pcViewId resolves to a ModelingAppListview and mobileViewId to a
			// ModelingAppMobileListView. The nested-form entries below target the same pcView and
			// mobileView properties.
			toModelPropertyMap.put("pcViewId", new FormConvertor_IDToModel(
					"pcView", ModelingAppListview.class));
			toModelPropertyMap.put("mobileViewId",
					new FormConvertor_IDToModel("mobileView",
							ModelingAppMobileListView.class));
			toModelPropertyMap.put("pcViewForm", new FormConvertor_FormToModel(
					"pcView"));
			toModelPropertyMap.put("mobileViewForm", new FormConvertor_FormToModel(
					"mobileView"));
		}
		return toModelPropertyMap;
	}

	public ModelingAppListviewForm getPcViewForm() {
		return pcViewForm;
	}

	public void setPcViewForm(ModelingAppListviewForm pcViewForm) {
		this.pcViewForm = pcViewForm;
	}

	public ModelingAppMobileListViewForm getMobileViewForm() {
		return mobileViewForm;
	}

	public void setMobileViewForm(ModelingAppMobileListViewForm mobileViewForm) {
		this.mobileViewForm = mobileViewForm;
	}

}
