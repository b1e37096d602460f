/*
 * Holds one execution record of a simulation plan: the id of the plan it belongs to, the execution
 * date, and total, success and failure counts, plus creator, creation time and a delete flag. The
 * constructor fills in the id, creator, creation time and delete flag, so a new record is ready to
 * save once the caller sets the plan id, date and counts. toJson flattens the record into a
 * JSONObject for IModelToJson consumers, formatting its two dates with different patterns.
 * getToFormPropertyMap reuses the inherited model-to-form mapping through one map shared by all
 * instances.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmSimulationPlanRecordForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IModelToJson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.Date;

import net.sf.json.JSONObject;

public class LbpmSimulationPlanRecord extends BaseModel implements InterceptFieldEnabled, IModelToJson {
    /**
     * 关联模拟计划fdId
     */
    private String fdPlanId;
    /**
     * 执行日期
     */
    private Date fdExecDate;

    /**
     * 总数量
     */
    private Integer fdTotal;

    /**
     * 成功数量
     */
    private Integer fdSuccess;

    /**
     * 失败数量
     */
    private Integer fdFail;

    private String fdCreatorId;

    private Date fdCreateTime;

    private Boolean fdDeleteFlag;



    /**
     * Each new instance gets a freshly generated id, the creator id "System", the current time and
     * fdDeleteFlag false. Code that loads or copies an existing record must overwrite these values
     * rather than keep them.
     */
    public LbpmSimulationPlanRecord() {
        setFdId(IDGenerator.generateID());
        setFdCreatorId("System");
        setFdCreateTime(new Date());
        setFdDeleteFlag(false);
    }

    public String getFdPlanId() {
        return fdPlanId;
    }

    public void setFdPlanId(String fdPlanId) {
        this.fdPlanId = fdPlanId;
    }

    public Date getFdExecDate() {
        return fdExecDate;
    }

    public void setFdExecDate(Date fdExecDate) {
        this.fdExecDate = fdExecDate;
    }

    public Integer getFdTotal() {
        return fdTotal;
    }

    public void setFdTotal(Integer fdTotal) {
        this.fdTotal = fdTotal;
    }

    public Integer getFdSuccess() {
        return fdSuccess;
    }

    public void setFdSuccess(Integer fdSuccess) {
        this.fdSuccess = fdSuccess;
    }

    public Integer getFdFail() {
        return fdFail;
    }

    public void setFdFail(Integer fdFail) {
        this.fdFail = fdFail;
    }

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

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

    @Override
    public Class<LbpmSimulationPlanRecordForm> getFormClass() {
        return LbpmSimulationPlanRecordForm.class;
    }

    /**
     * Static, so one map serves every instance; it stays null until the first call to
     * getToFormPropertyMap builds it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on first use and filled only from the parent map, so this class adds no property
        // pairs of its own; later calls return the same map object.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        // Counts and the delete flag go in unformatted, in the same key names as the fields.
        result.put("fdId", this.getFdId());
        result.put("fdPlanId", this.getFdPlanId());
        result.put("fdTotal", this.getFdTotal());
        result.put("fdSuccess", this.getFdSuccess());
        result.put("fdFail", this.getFdFail());
        // fdExecDate uses PATTERN_DATETIME and keeps the time of day, while fdCreateTime on the
        // next line uses PATTERN_DATE, so the JSON shows only the creation date.
        result.put("fdExecDate", DateUtil.convertDateToString(this.getFdExecDate(), DateUtil.PATTERN_DATETIME));
        result.put("fdCreateTime", DateUtil.convertDateToString(this.getFdCreateTime(), DateUtil.PATTERN_DATE));
        result.put("fdCreatorId", this.getFdCreatorId());
        result.put("fdDeleteFlag", this.getFdDeleteFlag());
        return result;
    }
}
