/*
 * Defines a simulation test plan with a name, a start and end date, a repeat type and a use flag,
 * and implements ISysQuartzModel. The constructor sets a generated id, the current user as
 * creator, the current time and a false delete flag. toJson writes the start and end dates as
 * date-time values and the creation time as a date, plus only the creator's id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmSimulationPlanForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IModelToJson;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * 设计器-模拟测试方案管理 Model类
 */

public class LbpmSimulationPlan extends BaseModel
        implements InterceptFieldEnabled, IModelToJson, ISysQuartzModel {

    public LbpmSimulationPlan() {
        setFdId(IDGenerator.generateID());
        // Takes the creator from UserUtil.getUser() when the plan is built, so the creator is
        // whoever is the current user at that time.
        setDocCreator(UserUtil.getUser());
        setFdCreateTime(new Date());
        setFdDeleteFlag(false);
    }

    private String fdPlanName;

    private Date fdBeginDate;

    private Date fdEndDate;

    /**
     * Repeat setting kept as a string and passed to the JSON unchanged.
     */
    private String fdRepeatType;

    /**
     * Use flag; it is stored but not written by toJson.
     */
    private Boolean fdUseType;

    public String getFdPlanName() {
        return fdPlanName;
    }

    public void setFdPlanName(String fdPlanName) {
        this.fdPlanName = fdPlanName;
    }

    public Date getFdBeginDate() {
        return fdBeginDate;
    }

    public void setFdBeginDate(Date fdBeginDate) {
        this.fdBeginDate = fdBeginDate;
    }

    public Date getFdEndDate() {
        return fdEndDate;
    }

    public void setFdEndDate(Date fdEndDate) {
        this.fdEndDate = fdEndDate;
    }

    public String getFdRepeatType() {
        return fdRepeatType;
    }

    public void setFdRepeatType(String fdRepeatType) {
        this.fdRepeatType = fdRepeatType;
    }

    private SysOrgPerson docCreator;

    private Date fdCreateTime;

    private Boolean fdDeleteFlag;

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public Boolean getFdDeleteFlag() {
        return fdDeleteFlag;
    }

    public void setFdDeleteFlag(Boolean fdDeleteFlag) {
        this.fdDeleteFlag = fdDeleteFlag;
    }

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    public Boolean getFdUseType() {
        return fdUseType;
    }

    public void setFdUseType(Boolean fdUseType) {
        this.fdUseType = fdUseType;
    }

    @Override
    public Class<LbpmSimulationPlanForm> getFormClass() {
        return LbpmSimulationPlanForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // On first use, adds the creator id and name mappings on top of the base mapping.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
        }
        return toFormPropertyMap;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        result.put("fdId", getFdId());
        result.put("fdPlanName", getFdPlanName());
        // The start and end dates keep their time of day, while the creation time below is cut to
        // the date.
        result.put("fdBeginDate",
                DateUtil.convertDateToString(getFdBeginDate(), DateUtil.PATTERN_DATETIME));
        result.put("fdEndDate",
                DateUtil.convertDateToString(getFdEndDate(), DateUtil.PATTERN_DATETIME));
        result.put("fdRepeatType", getFdRepeatType());
        result.put("fdCreateTime",
                DateUtil.convertDateToString(getFdCreateTime(), DateUtil.PATTERN_DATE));
        // Writes only the creator's id, not the name. docCreator is dereferenced with no null
        // check, so it must be set before this is called.
        result.put("docCreator", getDocCreator().getFdId());
        result.put("fdDeleteFlag", getFdDeleteFlag());
        return result;
    }

}
