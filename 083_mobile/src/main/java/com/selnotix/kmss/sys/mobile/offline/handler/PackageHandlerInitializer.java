package com.selnotix.kmss.sys.mobile.offline.handler;

import com.selnotix.kmss.sys.mobile.offline.service.spring.SysMobilePackageRunner;

/**
 * 该类的接口用作初始化预打包的工作流元素列表
 *
 */
public abstract class PackageHandlerInitializer {
	/**
	 * 初始化工作流元素列表 抽象方法，由实现它的类进行逻辑定义
	 * 
	 * @param runner
	 * @throws Exception
	 */
	protected abstract void initHandlers(SysMobilePackageRunner runner) throws Exception;

	/**
	 * 调用一个抽象方法
	 * 
	 * @param context
	 * @throws Exception
	 */
	public final void packageRun(PackageHandlerContext context) throws Exception {
		// Only the runner is passed on. Handlers need the context for appId, request and response.
		initHandlers(context.getRunner());
	}
}
