package com.selnotix.kmss.framework.plugin.core.factory;

/**
 * 描述：动态配置Factory
 */
public interface IDynamicConfigurableFactory {

	//安全模式，当有扩展异常时仍让可以让服务器继承启动,同时将异常扩展屏蔽
	public void setSafeMode(boolean safeMode);

}
