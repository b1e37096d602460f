package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;

/***
 * <p>
 * 触发条件
 * </p>
 */
public interface TimerCondition {

	/***
	 * 判断是否满足条件
	 * 
	 * @param context
	 * @param parameter
	 * @return
	 */
	boolean match(EventExecutionContext context, EventParameter parameter);

}
