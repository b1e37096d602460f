/*
 * Web form that carries one free-text configuration value for a resource panel. It binds to
 * ModelingResourcePanel as its model class.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingResourcePanelForm extends ModelingBusinessAbstractForm {


    @Override
    public Class<ModelingResourcePanel> getModelClass() {
        return ModelingResourcePanel.class;
    }

    private String fdConfig;

    public String getFdConfig() {
        return fdConfig;
    }

    public void setFdConfig(String fdConfig) {
        this.fdConfig = fdConfig;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Cleared before the parent reset runs, so a value from an earlier binding cannot carry
        // over into the next one.
        fdConfig = null;
        super.reset(mapping, request);
    }
}
