/*
 * Implements the package handler interface with a handle method that does nothing, so running it
 * leaves the context and files untouched.
 */
package com.selnotix.kmss.sys.mobile.offline.handler.impl;

import com.selnotix.kmss.sys.mobile.offline.PackageConstant;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;

/**
 * 依赖文件打包处理器
 * 
 */
public class DependentPackageHandler implements IPackageHandler, PackageConstant {

	@Override
	public void handle(PackageHandlerContext context) throws Exception {
		
	}
}
