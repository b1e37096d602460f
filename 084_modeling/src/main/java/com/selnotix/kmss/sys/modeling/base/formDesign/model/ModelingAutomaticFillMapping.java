/*
 * Links a collected record id to an automatic fill id, both kept as plain strings, and belongs to
 * an app through modelMain. It extends BaseAuthModel rather than implementing ISysQuartzModel.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutomaticFillMappingForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

public class ModelingAutomaticFillMapping extends BaseAuthModel {
    /*`
    *   @fdModelRecordId 采集记录主键ID
    * */
    private String fdModelRecordId;

    /*`
    *   @fdAutomaticFillId 自动采集主键ID
    * */
    private String fdAutomaticFillId;

    /*`
     *  所属自定义应用
     * */
    private ModelingAppModel modelMain;

    /**
     * The record id is kept as a string, not as a reference to the record model.
     */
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

    public ModelingAppModel getModelMain() {
        return modelMain;
    }

    public void setModelMain(ModelingAppModel modelMain) {
        this.modelMain = modelMain;
    }

    @Override
    public Class getFormClass() {
        return ModelingAutomaticFillMappingForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Unlike the two other models here, this map does not start from the parent's entries. It
        // holds only the four entries set below, built once and shared across instances.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("modelMain.fdId", "modelMainId");
        }
        return toFormPropertyMap;
    }

    /**
     * Always returns null, so this record supplies no subject text.
     */
    public String getDocSubject() {
        return null;
    }
}
