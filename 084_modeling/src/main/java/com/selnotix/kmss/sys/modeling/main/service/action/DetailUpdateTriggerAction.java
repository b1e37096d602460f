/*
 * Implements the trigger-action hook by only writing debug log entries, naming the target main
 * model, when execution starts and when it ends.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;

/**
 * 回写明细operation
 */
public class DetailUpdateTriggerAction extends AbstractBizTriggerAction implements IBizTriggerAction{

	@Override
	public void doExecute(TriggerActionContext context) throws Exception {
		// The debug check means the message string is built only when debug logging is enabled.
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("开始更新操作BY明细:").append(context.getActionConfig().getTargetMainModelName()).toString());
		}
		
	
		
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("更新操作BY明细结束:").append(context.getActionConfig().getTargetMainModelName()).toString());
		}
		
	}
}
