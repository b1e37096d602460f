/*
 * Carries an automatic-fill configuration between the web layer and the ModelingAutomaticFill
 * model. It holds the configuration's name, enable flag, notify type, flow, time configuration,
 * target app model, the people who must fill the form in and the strategy that starts it. reset
 * clears most of these before the form is reused. A cached property map turns the model ID into a
 * ModelingAppModel and the filler IDs into a list of organization elements. fdModelName,
 * fdFillerNames and fdStrategyName sit beside their ID fields and have no converter entry.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class ModelingAutomaticFillForm extends ExtendForm{

    private String	fdName;

    /**
     * This is a nullable Integer, so an unset flag is null rather than 0, and reset does not clear
     * it.
     */
    private Integer fdIsEnable;

    private String	fdNotifyType;

    private String	fdFlowId;

    private Integer fdIsJumpFiller;

    /**
     * The form holds the time configuration as plain text and does not check its format; reset
     * sets it to an empty string.
     */
    private String	fdTimeCfg;

    /**
     * The property map converts this ID to fdModel, and reset clears it to an empty string.
     */
    private String fdModelId;

    private String fdModelName;

    private String	docCreateTime;

    private String	docCreatorName;

    private String	docCreatorId;

    //填表人员ID
    private String fdFillerIds;

    //填表人员名称
    private String fdFillerNames;

    //策略配置ID
    private String fdStrategyId;

    //策略配置名称
    private String fdStrategyName;

    //发起时间
    private Date fdStrategyTime;

    //发起方式
    private String fdStrategyWay;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public Integer getFdIsEnable() {
        return fdIsEnable;
    }

    public void setFdIsEnable(Integer fdIsEnable) {
        this.fdIsEnable = fdIsEnable;
    }

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

    public String getFdFlowId() {
        return fdFlowId;
    }

    public void setFdFlowId(String fdFlowId) {
        this.fdFlowId = fdFlowId;
    }

    public Integer getFdIsJumpFiller() {
        return fdIsJumpFiller;
    }

    public void setFdIsJumpFiller(Integer fdIsJumpFiller) {
        this.fdIsJumpFiller = fdIsJumpFiller;
    }

    public String getFdTimeCfg() {
        return fdTimeCfg;
    }

    public void setFdTimeCfg(String fdTimeCfg) {
        this.fdTimeCfg = fdTimeCfg;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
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

    public String getFdFillerIds() {
        return fdFillerIds;
    }

    public void setFdFillerIds(String fdFillerIds) {
        this.fdFillerIds = fdFillerIds;
    }

    public String getFdFillerNames() {
        return fdFillerNames;
    }

    public void setFdFillerNames(String fdFillerNames) {
        this.fdFillerNames = fdFillerNames;
    }

    public String getFdStrategyId() {
        return fdStrategyId;
    }

    public void setFdStrategyId(String fdStrategyId) {
        this.fdStrategyId = fdStrategyId;
    }

    public String getFdStrategyName() {
        return fdStrategyName;
    }

    public void setFdStrategyName(String fdStrategyName) {
        this.fdStrategyName = fdStrategyName;
    }

    /**
     * fdStrategyTime is held as a Date, unlike the String docCreateTime, and reset clears it to
     * null.
     */
    public Date getFdStrategyTime() {
        return fdStrategyTime;
    }

    public void setFdStrategyTime(Date fdStrategyTime) {
        this.fdStrategyTime = fdStrategyTime;
    }

    public String getFdStrategyWay() {
        return fdStrategyWay;
    }

    public void setFdStrategyWay(String fdStrategyWay) {
        this.fdStrategyWay = fdStrategyWay;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Name, model, flow and time configuration become empty strings, while the filler and
        // strategy fields become null. fdIsEnable, fdNotifyType, fdIsJumpFiller and the creator
        // fields are not touched here.
        this.fdName = "";
        this.fdModelId = "";
        this.fdModelName = "";
        this.fdFlowId = "";
        this.fdTimeCfg="";
        this.fdFillerIds = null;
        this.fdFillerNames = null;
        this.fdStrategyId = null;
        this.fdStrategyName = null;
        this.fdStrategyTime = null;
        this.fdStrategyWay = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return ModelingAutomaticFill.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built once on the first call and cached statically, so every instance shares
        // one map and later changes to the parent's map are not seen.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdModelId", new FormConvertor_IDToModel("fdModel" , ModelingAppModel.class));
            // fdFillerIds is one string that holds several IDs, and the converter turns it into a
            // list of SysOrgElement set on fdFillers. fdFillerNames is not mapped.
            toModelPropertyMap.put("fdFillerIds", new FormConvertor_IDsToModelList("fdFillers" , SysOrgElement.class));
        }
        return toModelPropertyMap;
    }
}
