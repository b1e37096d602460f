/*
 * Declares one method, execute, which runs a trigger action with its context and may throw any
 * exception.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;

/**
 *
 *  业务系统触发执行接口
 */
public interface IBizTriggerAction {
	public void execute(TriggerActionContext context)throws Exception;
}
