package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

/**
 * Result of an operation: the status the task takes afterwards ("30" = finished). A null status
 * leaves the task as it is.
 */
public class ExecuteResult {

	/** 任务已完成 */
	public static final ExecuteResult COMPLETEDESULT = new ExecuteResult("30");

	/** 不改变任务状态 */
	public static final ExecuteResult EMPTYRESULT = new ExecuteResult(null);

	private final String status;

	public ExecuteResult(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ExecuteResult)) {
			return false;
		}
		String other = ((ExecuteResult) obj).status;
		return status == null ? other == null : status.equals(other);
	}

	@Override
	public int hashCode() {
		return status == null ? 0 : status.hashCode();
	}
}
