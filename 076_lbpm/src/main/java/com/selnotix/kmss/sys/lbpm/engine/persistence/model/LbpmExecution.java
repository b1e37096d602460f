/*
 * Models one persisted execution of a running process, with its task, activity, state, owning
 * LbpmProcess, optional parent, lock data and locker version. Executions form a tree through
 * fdParent. getProcessExecution climbs to the root of that tree, and getHierarchyId spells out the
 * path from the root as a string. The process definition id is read from the owning process
 * instance, so that link must be set before the id is asked for.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.execution.StateProcessExecution;

import java.util.Date;

/**
 * 流程运行实例基类
 */

@SuppressWarnings({ "serial" })
public class LbpmExecution  extends BaseModel implements StateProcessExecution {

	private static final long serialVersionUID = 5504895225309957857L;

	/**
	 * 任务名称
	 */
	protected String fdName;

	/**
	 * 任务Id
	 */
	protected String fdTaskId;


	/**
	 * 节点类型
	 */
	protected String fdActivityType;

	/**
	 * 节点Id
	 */
	protected String fdActivityId;

	/**
	 * 状态
	 */
	protected String fdState;

	/**
	 * 暂停前流程状态
	 */
	protected String fdSuspendHistoryState;

	/**
	 * 流程实例
	 */
	protected LbpmProcess fdProcessInstance;

	/**
	 * 父执行实例
	 */
	protected LbpmExecution fdParent;

	/**
	 * 锁定标识
	 */
	protected String fdLockedKey = null;
	/**
	 * 锁定时间
	 */
	protected Date fdLockedDate = null;

	/**
	 * 模型到表单的属性映射
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;



	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdActivityType() {
		return fdActivityType;
	}

	public void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
	}

	public String getFdActivityId() {
		return fdActivityId;
	}

	public void setFdActivityId(String fdActivityId) {
		this.fdActivityId = fdActivityId;
	}

	public String getFdState() {
		return fdState;
	}

	public void setFdState(String fdState) {
		this.fdState = fdState;
	}

	public String getFdSuspendHistoryState() {
		return fdSuspendHistoryState;
	}

	public void setFdSuspendHistoryState(String fdSuspendHistoryState) {
		this.fdSuspendHistoryState = fdSuspendHistoryState;
	}

	public LbpmProcess getFdProcessInstance() {
		return fdProcessInstance;
	}

	public void setFdProcessInstance(LbpmProcess fdProcessInstance) {
		this.fdProcessInstance = fdProcessInstance;
	}

	public LbpmExecution getFdParent() {
		return fdParent;
	}

	public void setFdParent(LbpmExecution fdParent) {
		this.fdParent = fdParent;
	}

	public String getFdLockedKey() {
		return fdLockedKey;
	}

	public void setFdLockedKey(String fdLockedKey) {
		this.fdLockedKey = fdLockedKey;
	}

	public Date getFdLockedDate() {
		return fdLockedDate;
	}

	public void setFdLockedDate(Date fdLockedDate) {
		this.fdLockedDate = fdLockedDate;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is static, so it is copied once from the superclass map on the first call and
		// then shared by every LbpmExecution instance.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	@Override
	public String getFdProcessDefinitionId() {
		// Throws NullPointerException when fdProcessInstance has not been set.
		return fdProcessInstance.getFdTemplateId();
	}

	@Override
	public LbpmExecution getProcessExecution() {
		// Example: with this -> A -> B, where B has no parent, the loop returns B; with no parent
		// at all, this itself is the root.
		LbpmExecution parent = getFdParent();
		if(parent==null){
			return this;
		}
		while(parent!=null){
			// Meeting this object again while climbing means the chain loops back to it, so the
			// method raises WorkflowRuntimeException instead of climbing forever.
			if(parent.equals(this)){
				throw new WorkflowRuntimeException("执行路径死循环");
			}
			if(parent.getFdParent()==null){
				return parent;
			}
			parent = parent.getFdParent();
		}
		return null;
	}

	@Override
	public boolean isEnded() {
		if("active".equals(getFdState())
				|| "ending".equals(getFdState())
				|| "ended".equals(getFdState())
				){
			return true;
		}
		return false;
	}

	@Override
	public boolean isSuspended() {
		// Only the exact, case-sensitive state "suspended" counts.
		return "suspended".equals(getFdState());
	}

	public String getHierarchyId() {
		if(getFdParent()!=null){
			// Example: a root with id r gives "xrx", and its child c gives "xrx" + "c" + "x",
			// which is "xrxcx". Each ancestor's id thus appears, framed by x, within the prefix.
			return getFdParent().getHierarchyId() + getFdId() + "x";
		}
		return "x" + getFdId() + "x";
	}

	// Starts at 0 for a new instance.
	private long lockerVersion = 0;

	public long getLockerVersion() {
		return lockerVersion;
	}

	public void setLockerVersion(long lockerVersion) {
		this.lockerVersion = lockerVersion;
	}
}
