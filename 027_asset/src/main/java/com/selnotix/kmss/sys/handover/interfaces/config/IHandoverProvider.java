/*
 * Implementations list the handover items of their module.
 */
package com.selnotix.kmss.sys.handover.interfaces.config;

import java.util.List;

/**
 * 工作交接的提供者：一个模块中可交接的人员属性（交接项）及其处理器
 */
public interface IHandoverProvider {

	public List<HandoverItem> items() throws Exception;
}
