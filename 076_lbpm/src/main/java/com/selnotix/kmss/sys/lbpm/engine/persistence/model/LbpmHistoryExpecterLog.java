/*
 * Holds the history copy of a handler assignment: handler type, process and task ids, task type,
 * fact id and the handler. Compared with LbpmExpecterLog it has no index, active flag,
 * authorization id or permission strings. It also declares no handler-type constants of its own.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 流程执行历史转交业务模型
 *
 */

@SuppressWarnings({ "serial" })
public class LbpmHistoryExpecterLog extends BaseModel {

	private static final long serialVersionUID = 1612854544729139905L;

	/** 处理类型 */
	private String fdHandlerType;

	/** 流程实例ID */
	private String fdProcessId;

	/** 任务实例ID */
	private String fdTaskId;

	/** 任务类型 */
	private String fdTaskType;

	private String fdFactId;

	private SysOrgElement fdHandler;//转交人或代办人

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	// The type is a free string here, while LbpmExpecterLog defines HANLDER_TYPE codes for its
	// matching field.
	public String getFdHandlerType() {
		return fdHandlerType;
	}

	public void setFdHandlerType(String fdHandlerType) {
		this.fdHandlerType = fdHandlerType;
	}

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdTaskType() {
		return fdTaskType;
	}

	public void setFdTaskType(String fdTaskType) {
		this.fdTaskType = fdTaskType;
	}

	public String getFdFactId() {
		return fdFactId;
	}

	public void setFdFactId(String fdFactId) {
		this.fdFactId = fdFactId;
	}

	public SysOrgElement getFdHandler() {
		return fdHandler;
	}

	public void setFdHandler(SysOrgElement fdHandler) {
		this.fdHandler = fdHandler;
	}
}
