/*
 * Carries a timeout strategy between the web layer and the ModelingAutoTimeoutStrategy model.
 * Request values fill the fields, reset clears them before the form is reused, and the property
 * map tells the convertor how to turn form fields into model properties. The map is built once and
 * cached in a static field that every instance shares.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutoTimeoutStrategy;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAutoTimeoutStrategyForm extends ExtendForm{

    private String fdAutomaticFillId;

    private String fdName;

    /**
     * This is a nullable Long, so an absent value stays null instead of defaulting to zero, and
     * reset puts it back to null.
     */
    private Long fdTimeoutStamp;

    /**
     * This field is nullable, and reset sets it to null rather than to one of the action codes.
     */
    private Integer fdActionType;

    private String fdActionJson;

    private String docCreateTime;

    private String docCreatorName;

    private String docCreatorId;

    private String modelMainId;

    public String getFdAutomaticFillId() {
        return fdAutomaticFillId;
    }

    public void setFdAutomaticFillId(String fdAutomaticFillId) {
        this.fdAutomaticFillId = fdAutomaticFillId;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public Long getFdTimeoutStamp() {
        return fdTimeoutStamp;
    }

    public void setFdTimeoutStamp(Long fdTimeoutStamp) {
        this.fdTimeoutStamp = fdTimeoutStamp;
    }

    public Integer getFdActionType() {
        return fdActionType;
    }

    public void setFdActionType(Integer fdActionType) {
        this.fdActionType = fdActionType;
    }

    public String getFdActionJson() {
        return fdActionJson;
    }

    public void setFdActionJson(String fdActionJson) {
        this.fdActionJson = fdActionJson;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getModelMainId() {
        return modelMainId;
    }

    public void setModelMainId(String modelMainId) {
        this.modelMainId = modelMainId;
    }

    @Override
    public Class getModelClass() {
        return ModelingAutoTimeoutStrategy.class;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Text fields are cleared to empty strings, while the numeric fields and modelMainId
        // become null. The creator and creation-time fields are not touched here.
        this.fdAutomaticFillId = "";
        this.fdName = "";
        this.fdTimeoutStamp = null;
        this.fdActionType = null;
        this.fdActionJson = "";
        this.modelMainId = null;
        super.reset(mapping, request);
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built lazily on the first call and then reused, so later changes to the
        // parent's map are not picked up.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // modelMainId is looked up by ID as a ModelingAppModel and set on the model's
            // modelMain property. fdAutomaticFillId gets no converter entry here.
            toModelPropertyMap.put("modelMainId", new FormConvertor_IDToModel("modelMain" , ModelingAppModel.class));
        }
        return toModelPropertyMap;
    }
}
