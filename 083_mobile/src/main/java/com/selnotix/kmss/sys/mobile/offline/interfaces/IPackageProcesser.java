/*
 * Declares one step of offline-package work, run for one app id against a shared handler context.
 */
package com.selnotix.kmss.sys.mobile.offline.interfaces;

import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;

/**
 * 处理者接口
 * 
 */
public interface IPackageProcesser {

	public void process(final String appId, final PackageHandlerContext ctx)
			throws Exception;
}
