/*
 * String-typed form for an application install log. It is paired with
 * ModelingApplicationInstallLog: getModelClass returns that model, and the model's getFormClass
 * returns this form. It carries the application id, install id, source type and id, version at
 * install and a source extension value, plus creation time and creator id and name, all as text.
 * getToModelPropertyMap lazily creates one static FormToModelPropertyMap and puts no entries into
 * it.
 */
package com.selnotix.kmss.sys.modeling.datainit.mall.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.datainit.mall.model.ModelingApplicationInstallLog;

public class ModelingApplicationInstallLogForm extends ExtendForm {
    /**
     * Shared by every instance. It stays null until the first getToModelPropertyMap call creates
     * it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    private String fdApplicationId;
    private String fdInstallId;
    private String fdSourceType;
    private String fdSourceId;
    private String fdCurrentVersion;
    private String fdSourceExtend;

    /**
     * Creation details are held as plain strings. The model declares no matching fields of its own
     * here.
     */
    private String docCreateTime;
    private String docCreatorId;
    private String docCreatorName;

    /**
     * This class and the model's getFormClass point at each other, so renaming or replacing either
     * class means updating both.
     */
    @Override
    public Class getModelClass() {
        return ModelingApplicationInstallLog.class;
    }

    public String getFdApplicationId() {
        return fdApplicationId;
    }

    public void setFdApplicationId(String fdApplicationId) {
        this.fdApplicationId = fdApplicationId;
    }

    public String getFdInstallId() {
        return fdInstallId;
    }

    public void setFdInstallId(String fdInstallId) {
        this.fdInstallId = fdInstallId;
    }

    public String getFdSourceType() {
        return fdSourceType;
    }

    public void setFdSourceType(String fdSourceType) {
        this.fdSourceType = fdSourceType;
    }

    public String getFdSourceId() {
        return fdSourceId;
    }

    public void setFdSourceId(String fdSourceId) {
        this.fdSourceId = fdSourceId;
    }

    public String getFdCurrentVersion() {
        return fdCurrentVersion;
    }

    public void setFdCurrentVersion(String fdCurrentVersion) {
        this.fdCurrentVersion = fdCurrentVersion;
    }

    public String getFdSourceExtend() {
        return fdSourceExtend;
    }

    public void setFdSourceExtend(String fdSourceExtend) {
        this.fdSourceExtend = fdSourceExtend;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Concurrent first calls may each create a map. Each one is empty, so whichever assignment
        // is kept behaves the same.
        if(toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
        }
        return toModelPropertyMap;
    }


    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }
}
