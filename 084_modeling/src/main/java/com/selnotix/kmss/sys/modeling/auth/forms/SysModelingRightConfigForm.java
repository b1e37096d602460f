/*
 * Request-bound form for a rights configuration tied to one modeling app model and one app flow,
 * with the settings themselves carried as a JSON string in fdJson. reset clears these fields
 * before binding, getModelClass names SysModelingRightConfig as the target, and
 * getToModelPropertyMap turns the two ids into model references. The name fields are display
 * values only and have no converter entry.
 */
package com.selnotix.kmss.sys.modeling.auth.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysModelingRightConfigForm extends ExtendForm {

    private static final long serialVersionUID = -2258157825905703337L;

    /**
     * The model and flow ids are the only fields converted to references. fdJson passes to the
     * model as a plain string.
     */
    private String fdModelingAppModelId;
    private String fdModelingAppModelName;
    private String fdModelingAppFlowId;
    private String fdModelingAppFlowName;
    private String fdJson;

    public String getFdModelingAppModelId() {
        return fdModelingAppModelId;
    }

    public void setFdModelingAppModelId(String fdModelingAppModelId) {
        this.fdModelingAppModelId = fdModelingAppModelId;
    }

    public String getFdModelingAppModelName() {
        return fdModelingAppModelName;
    }

    public void setFdModelingAppModelName(String fdModelingAppModelName) {
        this.fdModelingAppModelName = fdModelingAppModelName;
    }

    public String getFdModelingAppFlowId() {
        return fdModelingAppFlowId;
    }

    public void setFdModelingAppFlowId(String fdModelingAppFlowId) {
        this.fdModelingAppFlowId = fdModelingAppFlowId;
    }

    public String getFdModelingAppFlowName() {
        return fdModelingAppFlowName;
    }

    public void setFdModelingAppFlowName(String fdModelingAppFlowName) {
        this.fdModelingAppFlowName = fdModelingAppFlowName;
    }

    public String getFdJson() {
        return fdJson;
    }

    public void setFdJson(String fdJson) {
        this.fdJson = fdJson;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears all five fields, so a reused form instance carries nothing over into the next
        // binding.
        this.fdModelingAppModelId = null;
        this.fdModelingAppModelName = null;
        this.fdModelingAppFlowId = null;
        this.fdModelingAppFlowName = null;
        this.fdJson = null;
        // The parent reset runs after the fields are cleared.
        super.reset(mapping, request);
    }

    @Override
    public Class<?> getModelClass() {
        return SysModelingRightConfig.class;
    }

    /**
     * Shared by every instance and created lazily on the first call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Only the two id mappings are added here. Each one names the model property it fills and
        // the class the id is looked up as.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();

            // fdModelingAppModelId fills the "fdModelingAppModel" property as a ModelingAppModel,
            // and fdModelingAppFlowId fills "fdModelingAppFlow" as a ModelingAppFlow.
            toModelPropertyMap.put("fdModelingAppModelId",
                    new FormConvertor_IDToModel("fdModelingAppModel",
                            ModelingAppModel.class));

            toModelPropertyMap.put("fdModelingAppFlowId",
                    new FormConvertor_IDToModel("fdModelingAppFlow",
                            ModelingAppFlow.class));
        }
        return toModelPropertyMap;
    }
}
