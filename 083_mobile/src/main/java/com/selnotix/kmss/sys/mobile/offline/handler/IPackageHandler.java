package com.selnotix.kmss.sys.mobile.offline.handler;

/**
 * 接口工作流（具体的预打包添加方法）
 */
public abstract interface IPackageHandler {
	/**
	 * 具体实现逻辑
	 * 
	 * @param context
	 * @throws Exception
	 */
	public abstract void handle(PackageHandlerContext context) throws Exception;
}
