package com.selnotix.kmss.sys.lbpm.engine.builder;

public interface EventDefinition {
 
	/**
	 * 事件编号
	 * @return
	 */
	public String getId();
	
	/**
	 * 事件名称
	 * @return
	 */
	public String getName();
	
	/**
	 * 事件类型
	 * @return
	 */
	public String getType();
	
	/**
	 * 事件配置
	 * @return
	 */
	public String getEventConfig();
	
	/**
	 * Listener id and config are separate from the event's own config returned by getEventConfig.
	 */
	public String getListenerId();
	
	public String getListenerConfig();
}
