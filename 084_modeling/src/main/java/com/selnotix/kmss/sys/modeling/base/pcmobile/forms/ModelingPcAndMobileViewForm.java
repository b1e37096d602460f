/*
 * Form for a PC-and-mobile view pair, whose model class is ModelingPcAndMobileView. It follows the
 * list-view form, except that the PC view and the mobile view are the same type, ModelingAppView,
 * and both nested forms are ModelingAppViewForm.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;

public class ModelingPcAndMobileViewForm extends ModelingPcAndMobileForm {
    @Override
    public Class getModelClass() {
        return ModelingPcAndMobileView.class;
    }

    private ModelingAppViewForm pcViewForm;
    private ModelingAppViewForm mobileViewForm;

    /**
     * Built on the first call on top of a copy of the base mapping, then reused for this instance.
     */
    private FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Both ids resolve to ModelingAppView, so the PC and mobile sides differ only in the
            // target property, pcView or mobileView. The nested-form entries below fill those same
            // two properties.
            toModelPropertyMap.put("pcViewId", new FormConvertor_IDToModel("pcView", ModelingAppView.class));
            toModelPropertyMap.put("mobileViewId", new FormConvertor_IDToModel("mobileView", ModelingAppView.class));
            toModelPropertyMap.put("pcViewForm", new FormConvertor_FormToModel("pcView"));
            toModelPropertyMap.put("mobileViewForm", new FormConvertor_FormToModel("mobileView"));
        }
        return toModelPropertyMap;
    }

    public ModelingAppViewForm getPcViewForm() {
        return pcViewForm;
    }

    public void setPcViewForm(ModelingAppViewForm pcViewForm) {
        this.pcViewForm = pcViewForm;
    }

    public ModelingAppViewForm getMobileViewForm() {
        return mobileViewForm;
    }

    public void setMobileViewForm(ModelingAppViewForm mobileViewForm) {
        this.mobileViewForm = mobileViewForm;
    }

}
