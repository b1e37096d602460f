/*
 * Supplies the engine's collaborators: persistence wire, activity provider and event multicaster.
 * VirtualMachineServiceImpl and PrepareStatementProvider implement it.
 */
package com.selnotix.kmss.sys.lbpm.pvm.service;

import com.selnotix.kmss.sys.lbpm.pvm.builder.ActivityProvider;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventMulticaster;

public interface EngineProvider {
	/**
	 * 返回引擎持久化接口
	 */
	EngineWire getEngineWire();

	/**
	 * 返回活动提供器
	 */
	ActivityProvider getActivityProvider();

	/**
	 * 返回引擎事件多播器 用于发布引擎事件、接纳引擎事件订阅
	 */
	EngineEventMulticaster getEventMulticaster();
}
