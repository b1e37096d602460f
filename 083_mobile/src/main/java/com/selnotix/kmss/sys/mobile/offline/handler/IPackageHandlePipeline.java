package com.selnotix.kmss.sys.mobile.offline.handler;

/**
 * 接口工作流列表
 *
 */
public abstract interface IPackageHandlePipeline extends Iterable<IPackageHandler> {
	/**
	 * 添加新的工作流模块
	 * 
	 * @param packageHandler
	 * @throws Exception
	 */
	public abstract boolean add(IPackageHandler packageHandler) throws Exception;

	/**
	 * 去除工作流模块
	 * 
	 * @param packageHandler
	 * @throws Exception
	 */
	public abstract void remove(IPackageHandler packageHandler) throws Exception;

}
