/*
 * Persistent model for one timeout strategy, linked to an automatic fill task only by the
 * fdAutomaticFillId string and to its owning app through modelMain. It implements ISysQuartzModel.
 * It also supplies the form class and a property map that pairs model paths with form field names.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutoTimeoutStrategyForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

public class ModelingAutoTimeoutStrategy extends BaseCreateInfoModel implements ISysQuartzModel {

    /*`
    *   @fdAutomaticFillId 自动收集任务ID
    * */
    private String fdAutomaticFillId;

    /*`
    *   @fdName 策略名称
    * */
    private String fdName;

    /*`
    *   @fdTimeoutStamp 超期时间
    * */
    private Long fdTimeoutStamp;

    /*`
    *   @fdActionType 动作类型
    * */
    private Integer fdActionType;
    /*`
    *   @fdActionJson 动作Json
    * */
    private String fdActionJson;
    /*`
     *  所属自定义应用
     * */
    private ModelingAppModel modelMain;

    /**
     * Holds a plain id string rather than a ModelingAutomaticFill reference, so nothing here ties
     * the two records together beyond a matching id.
     */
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

    /**
     * The stamp's unit is not fixed here; it is stored as given, like timeoutStamp in
     * AutoTimeoutStrategyJson.
     */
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

    public ModelingAppModel getModelMain() {
        return modelMain;
    }

    public void setModelMain(ModelingAppModel modelMain) {
        this.modelMain = modelMain;
    }

    @Override
    public Class getFormClass() {
        return ModelingAutoTimeoutStrategyForm.class;
    }

    /**
     * The map is static, so every instance shares it, and it is built on the first call.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // The parent's entries are copied first. Then the created time is set as a datetime,
            // and the creator and app are flattened to their name and id form fields.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("modelMain.fdId", "modelMainId");
        }
        return toFormPropertyMap;
    }

}
