/*
 * Lets each app plug in its own packaging step: the app's extension is looked up by its id and,
 * when it declares a customProcesser, that processor is called with the app id and the shared
 * context.
 */
package com.selnotix.kmss.sys.mobile.offline.handler.impl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.mobile.offline.SysMobilePackagePlugin;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;
import com.selnotix.kmss.sys.mobile.offline.interfaces.IPackageProcesser;

/**
 * 客户定制处理器
 * 
 */
public class CustomPackageHandler implements IPackageHandler {

	/**
	 * 该方法在打包过程中,允许定制自己的处理过程,让各个模块的打包过程都能定制自己的优化策略.
	 */
	@Override
	public void handle(PackageHandlerContext context) throws Exception {
		String appId = context.getAppId();
		IExtension extension = SysMobilePackagePlugin.getExtension(appId);
		// Apps without an extension or without a configured processor are passed over silently.
		if (extension != null) {
			// 查找到相应app的扩展点配置
			IPackageProcesser processer = (IPackageProcesser) Plugin
					.getParamValue(extension, "customProcesser");
			if (processer != null) {
				processer.process(appId, context);
			}
		}
	}
}
