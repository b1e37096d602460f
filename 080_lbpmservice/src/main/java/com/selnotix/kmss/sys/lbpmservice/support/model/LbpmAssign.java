/*
 * Persistent model for a workflow assignment record. It stores who assigned to whom, the creator
 * and current handler, the document by model name and id, and the node where the assignment
 * happened. It also holds status, start and finish dates, and whether the record may be assigned
 * further. Records form a tree through fdParent. recalculateFields stores each record's path from
 * the root in fdHierarchyId, with every id wrapped in "x" separators.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 工作流委托抄送信息
 * 
 */
public class LbpmAssign extends BaseModel {

	protected String fdStatus;

	protected Date fdStartDate;

	protected Date fdFinishDate;

	/**
	 * Null marks a root record. The parent's hierarchy id becomes the prefix of the child's.
	 */
	protected LbpmAssign fdParent = null; // 父分发信息

	// 分发人
	private SysOrgElement fdAssigner;

	// 被分发人
	private SysOrgElement fdAssignee;

	// 创建人
	private SysOrgElement fdCreator;

	// 当前处理人
	private SysOrgElement fdHandler;

	// 文档分类
	private String fdModelName;

	// 文档ID
	private String fdModelId;

	// 工作节点Id
	private String fdFactNodeId;

	// 工作节点名称
	private String fdFactNodeName;

	// 流程节点Id
	private String fdNodeId;

	// 是否可以再分发
	protected Boolean fdIsCanAssign = Boolean.TRUE;

    /**
     * Path of ids from the root. A root stores "x" + id + "x", and a child appends id + "x" to its
     * parent's stored value.
     */
    private String fdHierarchyId;
    
    // 节点多语言
    private String fdNodeLangs;
    
    // 参数
    private String fdParameter;

	/**
	 * No form class is mapped for this model.
	 */
	@Override
    public Class<?> getFormClass() {
		return null;
	}

	public SysOrgElement getFdAssigner() {
		return fdAssigner;
	}

	public void setFdAssigner(SysOrgElement fdAssigner) {
		this.fdAssigner = fdAssigner;
	}

	public SysOrgElement getFdAssignee() {
		return fdAssignee;
	}

	public void setFdAssignee(SysOrgElement fdAssignee) {
		this.fdAssignee = fdAssignee;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public SysOrgElement getFdHandler() {
		return fdHandler;
	}

	public void setFdHandler(SysOrgElement fdHandler) {
		this.fdHandler = fdHandler;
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

	public LbpmAssign getFdParent() {
		return fdParent;
	}

	public void setFdParent(LbpmAssign fdParent) {
		this.fdParent = fdParent;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	public String getFdFactNodeName() {
		return fdFactNodeName;
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		this.fdFactNodeName = fdFactNodeName;
	}

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	public Boolean getFdIsCanAssign() {
		return fdIsCanAssign;
	}

	public void setFdIsCanAssign(Boolean fdIsCanAssign) {
		this.fdIsCanAssign = fdIsCanAssign;
	}

    public void setFdHierarchyId(String fdHierarchyId) {
        this.fdHierarchyId = fdHierarchyId;
    }

    public String getFdHierarchyId() {
        return fdHierarchyId;
    }

    /**
     * Example: a root with id A gives "xAx", its child B gives "xAxBx", and B's child C gives
     * "xAxBxCx". It uses the parent's stored value, so the parent's path must be computed first. A
     * null parent value yields the prefix "null".
     */
    private String getTreeHierarchyId() {
        if (getFdParent() == null) {
            return new StringBuilder("x").append(getFdId()).append("x")
                    .toString();
        } else {
            return new StringBuilder(String.valueOf(getFdParent().getFdHierarchyId()))
                    .append(getFdId()).append("x").toString();
        }
    }
    /**
     * The path is rebuilt on every call, after the inherited recalculation, so a changed parent or
     * id shows up the next time this runs.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
        setFdHierarchyId(getTreeHierarchyId());
    }

	public String getFdNodeLangs() {
		return fdNodeLangs;
	}

	public void setFdNodeLangs(String fdNodeLangs) {
		this.fdNodeLangs = fdNodeLangs;
	}

	public String getFdParameter() {
		return fdParameter;
	}
	
	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}
}
