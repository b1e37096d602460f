package com.selnotix.kmss.sys.lbpm.engine.manager.event;

/**
 * 动态的执行的Provider接口
 * 
 */
public interface DynamicEventProvider extends IEventProvider {
	/**
	 * 判断在执行后是否支持相关监听器执行
	 * 
	 * @param context
	 * @return 支持为true，不支持为false
	 */
	boolean afterDoSupports(EventExecutionContext context);

}
