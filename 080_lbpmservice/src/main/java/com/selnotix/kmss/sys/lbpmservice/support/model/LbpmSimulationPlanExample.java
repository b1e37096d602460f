/*
 * Links a simulation plan to an example through their two ids and records who made the link and
 * when. The constructor sets a generated id, the current user as creator, the current time and a
 * false delete flag. toJson writes the two ids, the creation date and the creator's id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IModelToJson;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import net.sf.json.JSONObject;

public class LbpmSimulationPlanExample extends BaseModel implements InterceptFieldEnabled, IModelToJson {

	public LbpmSimulationPlanExample() {
        setFdId(IDGenerator.generateID());
        setDocCreator(UserUtil.getUser());
        setFdCreateTime(new Date());
        setFdDeleteFlag(false);
    }
	
	private Date fdCreateTime;
	
	private Boolean fdDeleteFlag;
	
	/**
	 * Id of the plan this row belongs to; together with fdExampleId it makes the link.
	 */
	private String fdPlanId;
	
	/**
	 * Id of the example that is linked to the plan.
	 */
	private String fdExampleId;
	
	private SysOrgPerson docCreator;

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

	public String getFdPlanId() {
		return fdPlanId;
	}

	public void setFdPlanId(String fdPlanId) {
		this.fdPlanId = fdPlanId;
	}

	public String getFdExampleId() {
		return fdExampleId;
	}

	public void setFdExampleId(String fdExampleId) {
		this.fdExampleId = fdExampleId;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	@Override
	public Class<LbpmSimulationPlanExample> getFormClass() {
		return LbpmSimulationPlanExample.class;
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
		result.put("fdPlanId", getFdPlanId());
		result.put("fdExampleId", getFdExampleId());
		result.put("fdCreateTime",DateUtil.convertDateToString(getFdCreateTime(), DateUtil.PATTERN_DATE));
		// docCreator is dereferenced without a check, so it must not be null, for example after
		// the creator has been cleared.
		result.put("docCreator", getDocCreator().getFdId());
        result.put("fdDeleteFlag", getFdDeleteFlag());
		return result;
	}

}
