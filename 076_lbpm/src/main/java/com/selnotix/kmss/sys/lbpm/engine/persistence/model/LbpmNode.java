/*
 * Runtime node of a process instance, stored through BaseModel and handed to the engine as a
 * NodeInstance. It keeps the node's id, name, language data, status, type, route type and
 * parameter, and links to its LbpmProcess and the work items on the node. Several NodeInstance
 * methods map onto its own fields: the activity id is fdFactNodeId, the activity type is
 * fdNodeType, the node is the object itself, and the process instance id comes from the linked
 * process. The name getter depends on a language-support switch, and a transient map holds scratch
 * data for each object.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmNode extends BaseModel implements NodeInstance {

	private static final long serialVersionUID = 1757245940442858977L;

	/**
	 * Returns null, so no form class is bound to this model.
	 */
	public Class<?> getFormClass() {
		return null;
	}

	/**
	 * 工作流节点ID
	 */
	private String fdFactNodeId;

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	/**
	 * 工作流节点名称
	 */
	private String fdFactNodeName;

	/** 节点状态 */
	private String fdStatus;

	/** 节点启动时间 */
	private Date fdStartDate;

	/** 节点类型 */
	private String fdNodeType;

	/** 路由类型 */
	private String fdRouteType;

	/**
	 * 所属流程
	 */
	private LbpmProcess fdProcess = null;

	/**
	 * 待办记录
	 */
	private List<LbpmWorkitem> fdWorkitems = new ArrayList<LbpmWorkitem>();

	/**
	 * 参数
	 */
	private String fdParameter;

	/**
	 * 所属语言
	 */
	private String fdLangs;

	/**
	 * The setter stores the raw name, but this getter may return something else. When
	 * NodeInstanceUtils reports language support enabled, the result comes from getValueByUserLang
	 * using fdLangs and the stored name. Otherwise the stored name is returned unchanged.
	 */
	public String getFdFactNodeName() {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return NodeInstanceUtils.getValueByUserLang(getFdLangs(),fdFactNodeName);
		} else {
			return fdFactNodeName;
		}
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		this.fdFactNodeName = fdFactNodeName;
	}

	public String getFdLangs() {
		return fdLangs;
	}

	public void setFdLangs(String fdLangs) {
		this.fdLangs = fdLangs;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public String getFdNodeType() {
		return fdNodeType;
	}

	public void setFdNodeType(String fdNodeType) {
		this.fdNodeType = fdNodeType;
	}

	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
	}

	public List<LbpmWorkitem> getFdWorkitems() {
		return fdWorkitems;
	}

	/**
	 * Replaces the list reference, so the empty list created at construction is dropped. A null
	 * passed here makes getFdWorkitems return null.
	 */
	public void setFdWorkitems(List<LbpmWorkitem> fdWorkitems) {
		this.fdWorkitems = fdWorkitems;
	}

	/**
	 * The engine's activity id for this node is its fact node id.
	 */
	@Override
	public String getFdActivityId() {
		return fdFactNodeId;
	}

	/**
	 * The engine's activity type is the stored node type.
	 */
	@Override
	public String getFdActivityType() {
		return fdNodeType;
	}

	public String getFdRouteType() {
		return fdRouteType;
	}

	public void setFdRouteType(String fdRouteType) {
		this.fdRouteType = fdRouteType;
	}

	/**
	 * Returns null, without throwing, when no process is linked; otherwise it returns the linked
	 * process's fdId.
	 */
	@Override
	public String getFdProcessInstanceId() {
		if (getFdProcess() != null) {
			return getFdProcess().getFdId();
		}
		return null;
	}

	/**
	 * A node instance is its own node, so this returns this.
	 */
	@Override
	public NodeInstance getFdNode() {
		return this;
	}

	@Override
	public String getFdParameter() {
		return fdParameter;
	}

	@Override
	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	/**
	 * Transient, so Java serialization skips it; after deserialization it is null and getTempData
	 * builds a fresh empty map.
	 */
	private transient Map<String, Object> tempData = null;

	/**
	 * The map is created on the first call and kept, so later calls see the same entries. It is a
	 * plain HashMap with no synchronization, and the method is final so subclasses cannot replace
	 * it.
	 */
	@Override
	public final Map<String, Object> getTempData() {
		if (tempData == null) {
			tempData = new HashMap<String, Object>();
		}
		return tempData;
	}

}
