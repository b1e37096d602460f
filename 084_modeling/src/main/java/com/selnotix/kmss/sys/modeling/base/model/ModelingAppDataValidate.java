/*
 * Persistent entity for a data validation rule that belongs to a model, holding its name, prompt
 * text, error message, configuration and rule script. Only fdCfg passes through the lazy field
 * hooks of InterceptFieldEnabled; the other fields are plain. getToFormPropertyMap builds one
 * static mapping on first use, shared by all instances. createFieldMapping hands this entity to
 * MappingDataValidateUtil and returns the field mappings it produces.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppDataValidateForm;
import com.selnotix.kmss.sys.modeling.base.util.MappingDataValidateUtil;

import java.util.List;

public class ModelingAppDataValidate extends BaseCreateInfoModel
        implements InterceptFieldEnabled {

    //名称
    private String fdName;
    //提示文字
    private String fdDesc;
    //错误提示
    private String fdMsg;
    //配置信息
    private String fdCfg;
    //所属模块
    private ModelingAppModel fdModel;
    //配置JS
    private String fdValidateRule;

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    public String getFdValidateRule() {
        return fdValidateRule;
    }

    public void setFdValidateRule(String fdValidateRule) {
        this.fdValidateRule = fdValidateRule;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public ModelingAppModel getFdModel() {
        return fdModel;
    }

    public void setFdModel(ModelingAppModel fdModel) {
        this.fdModel = fdModel;
    }

    public String getFdMsg() {
        return fdMsg;
    }

    public void setFdMsg(String fdMsg) {
        this.fdMsg = fdMsg;
    }

    /**
     * Read through readLazyField with the stored value, so a lazily loaded configuration is
     * resolved on access instead of being read straight from the field.
     */
    public String getFdCfg() {
        return (String) this.readLazyField("fdCfg", this.fdCfg);
    }

    public void setFdCfg(String fdCfg) {
        // The old and new values both go to writeLazyField, and its return value is what gets
        // stored.
        this.fdCfg = (String) this.writeLazyField("fdCfg", this.fdCfg, fdCfg);
    }

    @Override
    public Class getFormClass() {
        return ModelingAppDataValidateForm.class;
    }

    /**
     * Static, so the map is built once and then reused for every instance of this class.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Starts from the parent's entries and then adds the creation time, formatted as
            // datetime, plus flattened creator and model paths; e.g. fdModel.fdId maps to the form
            // property fdModelId.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("fdModel.fdId", "fdModelId");
            toFormPropertyMap.put("fdModel.fdName", "fdModelName");
        }
        return toFormPropertyMap;
    }

    public List<ModelingFieldMapping> createFieldMapping(){
        // A new helper is created on each call, bound to this entity's current state.
        MappingDataValidateUtil mappingDataValidateUtil = new MappingDataValidateUtil(this);
        return mappingDataValidateUtil.fieldMappings();
    }
}
