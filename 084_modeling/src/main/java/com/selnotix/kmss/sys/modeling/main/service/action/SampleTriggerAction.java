/*
 * Logs the contents of a trigger context at debug level and does nothing else. It logs the request
 * context, current model, target form id and model name, target flow id, query conditions, target
 * definition, raw action JSON and the triggering behavior. It uses its own logger field, created
 * from the runtime class.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例
 *
 *
 */
public class SampleTriggerAction extends AbstractBizTriggerAction implements IBizTriggerAction{

	/**
	 * The logger is created from getClass(), so a subclass logs under its own class name; this
	 * field hides any field named logger in the base class.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void doExecute(TriggerActionContext context) throws Exception {
	// All of the getters sit inside one debug check, so none of them run and no strings are built
	// when debug is off.
	if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("自定义触发操作RequestContext:").append(context.getRequestContext()).toString());
			logger.debug(new StringBuilder("自定义触发操作CurrentModel:").append(context.getCurrentModel()).toString());
			logger.debug(new StringBuilder("目标表单ID:").append(context.getActionConfig().getTargetAppModelId()).toString());
			logger.debug(new StringBuilder("目标表单ModelName:").append(context.getActionConfig().getTargetAppModelName()).toString());

			logger.debug(new StringBuilder("目标流程ID:").append(context.getActionConfig().getTargetAppFlowId()).toString());


			logger.debug(new StringBuilder("查询条件参数:").append(context.getActionConfig().getWhere()).toString());
			logger.debug(new StringBuilder("目标定义参数:").append(context.getActionConfig().getTarget()).toString());
			logger.debug(new StringBuilder("触发原始定义内容:").append(context.getActionConfig().getActionJson().toString()).toString());
			logger.debug(new StringBuilder("当前触发对象:").append(context.getBehavior()).toString());
		}
	}

}
