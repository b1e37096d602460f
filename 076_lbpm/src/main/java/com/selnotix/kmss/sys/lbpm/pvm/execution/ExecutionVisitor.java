/*
 * Wraps a StateExecution and copies its task id, state, activity type and activity id when built.
 * When persistent, getters read and setters also write the wrapped execution; otherwise they use
 * only the local copies, so changes never reach the wrapped object.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import org.springframework.util.Assert;

public abstract class ExecutionVisitor implements Execution {
	/**
	 * Both constructors overwrite this default, from the context or from the copied wrapper.
	 */
	private boolean persistent = true;

	private StateExecution execution;

	private String fdTaskId;

	private String fdActivityType;

	private String fdActivityId;

	private String fdState;

	public ExecutionVisitor(ExecutionContext context) {
		this.persistent = context.isPersistent();
		initExecution(context.getExecution());
	}

	protected ExecutionVisitor(ExecutionVisitor original) {
		this.persistent = original.persistent;
		initExecution(original.execution);
	}

	/**
	 * Spring's Assert rejects a null execution with an IllegalArgumentException; the values copied
	 * here are what non-persistent getters return until a setter changes them.
	 */
	protected final void initExecution(StateExecution execution) {
		Assert.notNull(execution, "被包裹的执行路径不能为空");
		this.execution = execution;
		this.fdTaskId = execution.getFdTaskId();
		this.fdState = execution.getFdState();
		this.fdActivityType = execution.getFdActivityType();
		this.fdActivityId = execution.getFdActivityId();
	}

    public String getFdId() {
        return execution.getFdId();
    }

	public String getFdName() {
		return execution.getFdName();
	}

	public String getFdActivityType() {
		return persistent ? execution.getFdActivityType() : fdActivityType;
	}

	protected void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
		if (persistent) {
			execution.setFdActivityType(fdActivityType);
		}
	}

	public String getFdActivityId() {
		return persistent ? execution.getFdActivityId() : fdActivityId;
	}

	protected void setFdActivityId(String fdActivityId) {
		this.fdActivityId = fdActivityId;
		if (persistent) {
			execution.setFdActivityId(fdActivityId);
		}
	}

	public String getFdTaskId() {
		return persistent ? execution.getFdTaskId() : fdTaskId;
	}

	protected void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
		if (persistent) {
			execution.setFdTaskId(fdTaskId);
		}
	}
	
	public String getFdState() {
		return persistent ? execution.getFdState() : fdState;
	}

	/**
	 * The local field is updated in both modes, so isEnded, isSuspended and isActive, which read
	 * only fdState, follow state changes made here.
	 */
	public void setFdState(String fdState) {
		this.fdState = fdState;
		if (persistent) {
			execution.setFdState(fdState);
		}
	}
	
	/**
	 * There is no local copy of the suspend history state: a non-persistent wrapper returns null
	 * and its setter discards the value.
	 */
	public String getFdSuspendHistoryState() {
		return persistent ? execution.getFdSuspendHistoryState() : null;
	}

	protected void setFdSuspendHistoryState(String fdSuspendHistoryState) {
		if (persistent) {
			execution.setFdSuspendHistoryState(fdSuspendHistoryState);
		}
	}
	
	/**
	 * 判断当前实例的状态是否为结束状态
	 * 
	 * @return isEnded 是否结束
	 */
	public boolean isEnded() {
		return STATE_ACTIVE.equals(fdState)
				|| STATE_ENDING.equals(fdState)
				|| STATE_ENDED.equals(fdState);
	}

	public boolean isSuspended() {
		return STATE_SUSPENDED.equals(fdState);
	}

	public boolean isActive() {
		return STATE_WAITING.equals(fdState);
	}

	public StateExecution getSource() {
		return execution;
	}
}
