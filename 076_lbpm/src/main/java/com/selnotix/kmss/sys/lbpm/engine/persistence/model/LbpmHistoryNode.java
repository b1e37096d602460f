/*
 * Records one node a process has passed through. It holds the node's fact id and name, status,
 * start and finish dates, route type, target, template node id, parameter, owning LbpmProcess and
 * its LbpmHistoryWorkitem entries. Apart from the node name, every accessor reads or writes its
 * field directly.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmHistoryNode  extends BaseModel  {

	private static final long serialVersionUID = -3050405453612931036L;

	private String fdFactNodeId;

	private String fdFactNodeName;

	private String  fdStatus;

	private Date fdStartDate;

	private Date fdFinishDate;

	private String fdRouteType;

	private String fdTargetId;

	private  String fdTargetName;


	private String fdNodeType;

	/**
	 * Stays null until a caller links the owning process.
	 */
	private LbpmProcess fdProcess = null;


	/**
	 * Starts as an empty list, so the getter returns a non-null list until setFdHistoryWorkitems
	 * replaces it. The getter hands out this same list, so changes made through it change the
	 * node.
	 */
	private List<LbpmHistoryWorkitem> fdHistoryWorkitems = new ArrayList<LbpmHistoryWorkitem>();

	/**
	 * 节点模板Id
	 */
	protected String fdTargetNodeModelId;

	private String fdParameter;

	public void setFdTargetNodeModelId(String fdTargetNodeModelId) {
		this.fdTargetNodeModelId = fdTargetNodeModelId;
	}

	public String getFdTargetNodeModelId() {
		return fdTargetNodeModelId;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	public String getFdFactNodeName() {
		// When NodeInstanceUtils reports language support enabled, the name is resolved for the
		// current user from fdLangs, with the stored name passed along. Otherwise the stored name
		// is returned unchanged.
		if(NodeInstanceUtils.isLangSuportEnabled()){
			return NodeInstanceUtils.getValueByUserLang(getFdLangs(), fdFactNodeName);
		}
		return fdFactNodeName;
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		// The setter stores the name as given and leaves fdLangs untouched.
		this.fdFactNodeName = fdFactNodeName;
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

	public Date getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	public String getFdRouteType() {
		return fdRouteType;
	}

	public void setFdRouteType(String fdRouteType) {
		this.fdRouteType = fdRouteType;
	}

	public String getFdTargetId() {
		return fdTargetId;
	}

	public void setFdTargetId(String fdTargetId) {
		this.fdTargetId = fdTargetId;
	}

	public String getFdTargetName() {
		return fdTargetName;
	}

	public void setFdTargetName(String fdTargetName) {
		this.fdTargetName = fdTargetName;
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


	public List<LbpmHistoryWorkitem> getFdHistoryWorkitems() {
		return fdHistoryWorkitems;
	}

	public void setFdHistoryWorkitems(List<LbpmHistoryWorkitem> fdHistoryWorkitems) {
		this.fdHistoryWorkitems = fdHistoryWorkitems;
	}

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	/**
	 * Holds the per-language data that getFdFactNodeName passes to NodeInstanceUtils when language
	 * support is on.
	 */
	private String fdLangs;

	public String getFdLangs() {
		return fdLangs;
	}

	public void setFdLangs(String fdLangs) {
		this.fdLangs = fdLangs;
	}
}
