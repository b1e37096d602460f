/*
 * Stores a JSON configuration string tied to one app model and one app flow, and tells form
 * conversion how to turn those two links into id and name fields of SysModelingRightConfigForm.
 */
package com.selnotix.kmss.sys.modeling.auth.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingRightConfigForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.io.Serializable;

/**
 * 建模权限表
 *
 */
public class SysModelingRightConfig extends BaseModel implements InterceptFieldEnabled, Serializable {

    private static final long serialVersionUID = 9168087928088211788L;

    private ModelingAppModel fdModelingAppModel;

    private ModelingAppFlow fdModelingAppFlow;

    private String fdJson;

    public ModelingAppModel getFdModelingAppModel() {
        return fdModelingAppModel;
    }

    public void setFdModelingAppModel(ModelingAppModel fdModelingAppModel) {
        this.fdModelingAppModel = fdModelingAppModel;
    }

    public ModelingAppFlow getFdModelingAppFlow() {
        return fdModelingAppFlow;
    }

    public void setFdModelingAppFlow(ModelingAppFlow fdModelingAppFlow) {
        this.fdModelingAppFlow = fdModelingAppFlow;
    }

    public String getFdJson() {
        // Reads through the base model's lazy-field hook under the name "fdJson", the same way
        // SysModelingAuthRole handles its script and extension JSON; the setter stores whatever
        // writeLazyField returns.
        return (String) readLazyField("fdJson", this.fdJson);
    }

    public void setFdJson(String fdJson) {
        this.fdJson = (String) writeLazyField("fdJson", this.fdJson, fdJson);
    }

    @Override
    public Class<?> getFormClass() {
        return SysModelingRightConfigForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on the first call and shared by all instances; it holds four entries, two for each
        // link, e.g. fdModelingAppFlow.fdId becomes fdModelingAppFlowId.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.put("fdModelingAppModel.fdId", "fdModelingAppModelId");
            toFormPropertyMap.put("fdModelingAppModel.fdName", "fdModelingAppModelName");

            toFormPropertyMap.put("fdModelingAppFlow.fdId", "fdModelingAppFlowId");
            toFormPropertyMap.put("fdModelingAppFlow.fdName", "fdModelingAppFlowName");


        }
        return toFormPropertyMap;
    }

}
