/*
 * Links one model record to an automatic-fill configuration within an app model, backing the
 * ModelingAutomaticFillMapping model. Unlike the other two forms it extends BaseAuthForm, and its
 * property map adds a converter only for modelMainId.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFillMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAutomaticFillMappingForm extends BaseAuthForm {

    @Override
    public Class<ModelingAutomaticFillMapping> getModelClass() {
        return ModelingAutomaticFillMapping.class;
    }

    private String fdModelRecordId;

    private String fdAutomaticFillId;

    private String modelMainId;

    public String getFdModelRecordId() {
        return fdModelRecordId;
    }

    public void setFdModelRecordId(String fdModelRecordId) {
        this.fdModelRecordId = fdModelRecordId;
    }

    public String getFdAutomaticFillId() {
        return fdAutomaticFillId;
    }

    public void setFdAutomaticFillId(String fdAutomaticFillId) {
        this.fdAutomaticFillId = fdAutomaticFillId;
    }

    public String getModelMainId() {
        return modelMainId;
    }

    public void setModelMainId(String modelMainId) {
        this.modelMainId = modelMainId;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // All three IDs become null, so a reused form carries no link left over from an earlier
        // request.
        this.fdModelRecordId = null;
        this.fdAutomaticFillId = null;
        this.modelMainId = null;
        super.reset(mapping, request);
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built on the first call and cached in a static field shared by all instances.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // modelMainId is turned into a ModelingAppModel on modelMain, while fdModelRecordId
            // and fdAutomaticFillId stay plain strings here.
            toModelPropertyMap.put("modelMainId", new FormConvertor_IDToModel("modelMain" , ModelingAppModel.class));
        }
        return toModelPropertyMap;
    }
}
