/*
 * Records one simulation test run, linked by id and title to the example it ran and by
 * fdPlanRecordId to a plan record. Both constructors assign a fresh generated id, the creator
 * "System", the current time and a false delete flag. The second constructor also copies the
 * example's id and title. toJson writes out these fields with a date-only creation time.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmSimulationLogForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IModelToJson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * 设计器-模拟测试日志记录 Model类
 */
public class LbpmSimulationLog extends BaseModel
        implements InterceptFieldEnabled, IModelToJson {
    
    /**
     * Sets the id and the system defaults; the example and plan fields stay null until they are
     * set.
     */
    public LbpmSimulationLog() {
        setFdId(IDGenerator.generateID());
        setFdCreatorId("System");
        setFdCreateTime(new Date());
        setFdDeleteFlag(false);
    }
    
    /**
     * Takes the example's id and title as they are at construction; later changes to the example
     * do not reach this log. The example must not be null.
     */
    public LbpmSimulationLog(
            LbpmSimulationExample lbpmSimulationExample, String fdPlanRecordId) {
        this.setFdExampleId(lbpmSimulationExample.getFdId());
        this.setFdExampleTitle(lbpmSimulationExample.getFdTitle());
        this.setFdPlanRecordId(fdPlanRecordId);
        setFdId(IDGenerator.generateID());
        setFdCreatorId("System");
        setFdCreateTime(new Date());
        setFdDeleteFlag(false);
    }
    
	private String fdExampleId;

    private String fdExampleTitle;

    private String fdPlanRecordId;

    public String getFdPlanRecordId() {
        return fdPlanRecordId;
    }

	public void setFdPlanRecordId(String fdPlanRecordId) {
        this.fdPlanRecordId = fdPlanRecordId;
    }
	
	/**
	 * Integer run type, passed to the JSON unchanged; it has no default, so it is null unless it
	 * is set.
	 */
	private Integer fdType;

	public Integer getFdType() {
        return fdType;
    }

	public void setFdType(Integer fdType) {
        this.fdType = fdType;
    }
	
	private String fdCreatorId;
	
	private Date fdCreateTime;
	
	private Boolean fdDeleteFlag;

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
	public Class<LbpmSimulationLogForm> getFormClass() {
		return LbpmSimulationLogForm.class;
	}

    public String getFdExampleTitle() {
        return fdExampleTitle;
    }

	public void setFdExampleTitle(String fdExampleTitle) {
        this.fdExampleTitle = fdExampleTitle;
    }

    public String getFdExampleId() {
        return fdExampleId;
    }

	public void setFdExampleId(String fdExampleId) {
        this.fdExampleId = fdExampleId;
    }

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Builds the map on first use from the base mapping alone; this class adds no mappings of
		// its own.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	/**
	 * toJson方法
	 */
	@Override
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		result.put("fdId", getFdId());
		result.put("fdPlanRecordId", getFdPlanRecordId());
		result.put("fdExampleId", getFdExampleId());
		// The title is written under the key "fdExampleTtile", spelled that way, so readers of
		// this JSON must use that key.
		result.put("fdExampleTtile", getFdExampleTitle());
        result.put("fdType", getFdType());
		result.put("fdCreatorId", getFdCreatorId());
		// Creation time in date-only form, so the time of day is dropped.
		result.put("fdCreateTime", DateUtil.convertDateToString(getFdCreateTime(), DateUtil.PATTERN_DATE));
		result.put("fdDeleteFlag", getFdDeleteFlag());
		return result;
	}

}
