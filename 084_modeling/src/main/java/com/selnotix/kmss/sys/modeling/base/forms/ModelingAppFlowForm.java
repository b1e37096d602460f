/*
 * Carries an app flow record as strings: name, validity flag, model id, reader flags and
 * mobile-approval flag. It also holds a keyed map of workflow template sub-forms, which is exposed
 * through the ISysWfTemplateForm getter. It maps to ModelingAppFlow, and a conversion map built
 * once and shared turns fdModelId into the fdModel reference. reset empties the template map and
 * restores the field defaults before calling the superclass reset.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppFlowForm extends ExtendAuthTmpForm implements
        ISysWfTemplateForm {

    private String fdName;
    /**
     * Defaults to "true", and reset puts the same value back, so a new or reset form reads as
     * valid unless the request sets it otherwise.
     */
    private String fdValid = "true";
    private String fdModelId;
    private String authReaderFlag;
    private String authNotReaderFlag;
    private String fdIsMobileApprove;

    public String getFdIsMobileApprove() {
		return fdIsMobileApprove;
	}

	public void setFdIsMobileApprove(String fdIsMobileApprove) {
		this.fdIsMobileApprove = fdIsMobileApprove;
	}

	public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdValid() {
        return fdValid;
    }

    public void setFdValid(String fdValid) {
        this.fdValid = fdValid;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getAuthReaderFlag() {
        return authReaderFlag;
    }

    public void setAuthReaderFlag(String authReaderFlag) {
        this.authReaderFlag = authReaderFlag;
    }

    public String getAuthNotReaderFlag() {
        return authNotReaderFlag;
    }

    public void setAuthNotReaderFlag(String authNotReaderFlag) {
        this.authNotReaderFlag = authNotReaderFlag;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears the existing map in place rather than replacing it, so a caller already holding
        // the reference from getSysWfTemplateForms sees it empty.
        sysWfTemplateForms.clear();
        fdName = "";
        fdValid = "true";
        fdModelId = "";
        // Unlike the other fields this one goes back to null, not an empty string. authReaderFlag
        // and authNotReaderFlag are not touched here.
        fdIsMobileApprove=null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return ModelingAppFlow.class;
    }

    /**
     * Created per instance with SysWfTemplateForm.class, and returned as-is by
     * getSysWfTemplateForms until setSysWfTemplateForms swaps it.
     */
    private AutoHashMap sysWfTemplateForms = new AutoHashMap(
            SysWfTemplateForm.class);

    @Override
    public AutoHashMap getSysWfTemplateForms() {
        return sysWfTemplateForms;
    }

    public void setSysWfTemplateForms(AutoHashMap sysWfTemplateForms) {
        this.sysWfTemplateForms = sysWfTemplateForms;
    }

    /**
     * Static, so one map is shared by every instance and built on first use.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Filled on first call from the superclass entries plus the fdModelId-to-fdModel
        // conversion. The finished map is written to the volatile field only once it is complete.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            map.put("fdModelId",
                    new FormConvertor_IDToModel("fdModel",
                            ModelingAppModel.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

}
