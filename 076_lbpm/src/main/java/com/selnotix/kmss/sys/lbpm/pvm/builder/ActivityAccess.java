package com.selnotix.kmss.sys.lbpm.pvm.builder;

import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;

/**
 * 检查Activity的权限
 */
public interface ActivityAccess {
	/**
	 * 检查执行者是否具备相应的权限
	 * @param operationContext
	 */
	void checkPermission(TaskExecution operationContext) throws ActivityAccessException;
}
