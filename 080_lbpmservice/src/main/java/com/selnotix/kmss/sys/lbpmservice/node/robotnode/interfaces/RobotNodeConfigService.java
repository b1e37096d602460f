/*
 * Declares the lookup from a robot node unid to its config extension, which RobotNodeBehaviour
 * uses to find the bean to run.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;

public interface RobotNodeConfigService {
	/**
	 * 根据UNID获取机器人节点配置插件
	 * 
	 * @param unid
	 * @return
	 */
	public IExtension getConfigExtensionByUnid(String unid);
}
