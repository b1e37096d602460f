/*
 * Stores the result of one node during a simulation test run: the node's id, name and type, its
 * handlers, a message, an approval status and a warning value. The node constructor fills the node
 * fields from a NodeDefinition and sets the id and system defaults. The no-argument constructor
 * leaves every field unset. toJson writes most of these fields, with the creation time down to the
 * second. fdNodeType is stored but not written to the JSON.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmSimulationNodeTestLogForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.IModelToJson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * 设计器-模拟测试节点运行日志 Model类
 */
public class LbpmSimulationNodeTestLog extends BaseModel
        implements InterceptFieldEnabled, IModelToJson {

    /**
     * Id of a run log; the node constructor does not set it, so the caller must set it after
     * building the entry.
     */
    private String fdLogId;

    /**
     * The node constructor starts it at true; it stays true unless the caller changes it.
     */
    private Boolean fdApprovalStatus;

    /**
     * Integer warning value, written to the JSON as fdIsWarn; it has no default.
     */
    private Integer fdIsWarn;

	public Integer getFdIsWarn() {
        return fdIsWarn;
    }

	public void setFdIsWarn(Integer fdIsWarn) {
        this.fdIsWarn = fdIsWarn;
    }

	public Boolean getFdApprovalStatus() {
        return fdApprovalStatus;
    }

	public void setFdApprovalStatus(Boolean fdApprovalStatus) {
        this.fdApprovalStatus = fdApprovalStatus;
    }


	private String fdNodeId;

	private String fdNodeName;

	private String fdNodeType;

	/**
	 * Single handler name, held apart from the fdHandlerNames text below; both are written to the
	 * JSON.
	 */
	private String fdHandlerName;

	private String fdHandlerNames;

	private String fdLogMessage;

	private String fdCreatorId;

	private Date fdCreateTime;

	private Boolean fdDeleteFlag;

    public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	public String getFdNodeName() {
		return fdNodeName;
	}

	public void setFdNodeName(String fdNodeName) {
		this.fdNodeName = fdNodeName;
	}

	public String getFdNodeType() {
		return fdNodeType;
	}

	public void setFdNodeType(String fdNodeType) {
		this.fdNodeType = fdNodeType;
	}

	public String getFdHandlerName() {
		return fdHandlerName;
	}

	public void setFdHandlerName(String fdHandlerName) {
		this.fdHandlerName = fdHandlerName;
	}

	public String getFdHandlerNames() {
		return fdHandlerNames;
	}

	public void setFdHandlerNames(String fdHandlerNames) {
		this.fdHandlerNames = fdHandlerNames;
	}

	public String getFdLogMessage() {
		return fdLogMessage;
	}

	public void setFdLogMessage(String fdLogMessage) {
		this.fdLogMessage = fdLogMessage;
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

    public String getFdLogId() {
        return fdLogId;
    }

    public void setFdLogId(String fdLogId) {
        this.fdLogId = fdLogId;
    }


    /**
     * Leaves all fields null, including fdId, fdCreateTime and fdApprovalStatus; only the node
     * constructor assigns the id and the defaults.
     */
    public LbpmSimulationNodeTestLog() {

    }

    /**
     * Copies the id, name and type from the definition when it is built. fdLogId, the handlers,
     * the message and fdIsWarn must still be set by the caller.
     */
    public LbpmSimulationNodeTestLog(NodeDefinition nodeDefinition) {
        setFdId(IDGenerator.generateID());
        setFdApprovalStatus(true);
        setFdNodeId(nodeDefinition.getId());
        setFdNodeName(nodeDefinition.getName());
        setFdNodeType(nodeDefinition.getType());
        setFdCreatorId("System");
        setFdCreateTime(new Date());
        setFdDeleteFlag(false);
    }

	/**
	 * toJson方法
	 */
	@Override
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		result.put("fdId", getFdId());
		result.put("fdLogId", getFdLogId());
		result.put("fdNodeId", getFdNodeId());
		result.put("fdNodeName", getFdNodeName());
		result.put("fdApprovalStatus", getFdApprovalStatus());
		result.put("fdHandlerName", getFdHandlerName());
		result.put("fdHandlerNames", getFdHandlerNames());
		result.put("fdLogMessage", getFdLogMessage());
		// Unlike the other simulation models, which give only a date, this uses the full time down
		// to seconds, so entries from the same day keep their order.
		result.put("fdCreateTime",
		        DateUtil.convertDateToString(getFdCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		result.put("fdCreatorId", getFdCreatorId());
		result.put("fdDeleteFlag", getFdDeleteFlag());
		result.put("fdIsWarn", getFdIsWarn());
		return result;
	}

	@Override
	public Class<LbpmSimulationNodeTestLogForm> getFormClass() {
		return LbpmSimulationNodeTestLogForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Builds the map on first use from the base mapping alone.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

}
