/*
 * Represents an assignment task as a task instance. It is tied to a process, a node and a parent
 * workitem, and carries the assigner and assignment settings, all filled through setters rather
 * than computed. It reports no activity id and no form class, and its process instance id is read
 * from the attached process. A lazily created map carries temporary operation data alongside the
 * task.
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When a task is rebuilt from its stored parameter, AssignTaskProvider fills the node, parent,
 * process, status, assigner and assign type.
 */
public class AssignTask extends BaseModel implements TaskInstance {
	// 所属流程节点
	private LbpmNode fdNode = null;
	// 所属流程实例
	private LbpmProcess fdProcess = null;
	// 任务状态
	private String fdStatus;
	// 任务类型
	private String fdActivityType;
	// 父工作项
	private LbpmWorkitem fdParent = null;
	// 加签对象
	private List<SysOrgElement> assignees = null;
	// 加签人
	private SysOrgElement fdAssigner;

	private String fdIsMultiAssign;

	// 参数
	private String fdParameter;

	// 分配类型
	private Integer assignType;

	@Override
	public String getFdActivityId() {
		return null;
	}

	@Override
	public String getFdProcessInstanceId() {
		// fdProcess must be set first; otherwise this throws a NullPointerException.
		return getFdProcess().getFdId();
	}

	@Override
	public LbpmNode getFdNode() {
		return fdNode;
	}

	public void setFdNode(LbpmNode fdNode) {
		this.fdNode = fdNode;
	}

	@Override
	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
	}

	@Override
	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	@Override
	public String getFdActivityType() {
		return fdActivityType;
	}

	public void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
	}

	public LbpmWorkitem getFdParent() {
		return fdParent;
	}

	public void setFdParent(LbpmWorkitem fdParent) {
		this.fdParent = fdParent;
	}

	public List<SysOrgElement> getAssignees() {
		return assignees;
	}

	public void setAssignees(List<SysOrgElement> assignees) {
		this.assignees = assignees;
	}

	public SysOrgElement getFdAssigner() {
		return fdAssigner;
	}

	public void setFdAssigner(SysOrgElement fdAssigner) {
		this.fdAssigner = fdAssigner;
	}

	public String getFdIsMultiAssign() {
		return fdIsMultiAssign;
	}

	public void setFdIsMultiAssign(String fdIsMultiAssign) {
		this.fdIsMultiAssign = fdIsMultiAssign;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	public Integer getAssignType() {
		return assignType;
	}

	public void setAssignType(Integer assignType) {
		this.assignType = assignType;
	}

	/**
	 * 临时操作数据
	 */
	private transient Map<String, Object> tempData = null;

	/**
	 * The map is created on first access. As a transient field it is left out of Java
	 * serialization, so its contents do not travel with a serialized task.
	 */
	public final Map<String, Object> getTempData() {
		if(tempData == null){
			tempData = new HashMap<String, Object>();
		}
		return tempData;
	}
}
