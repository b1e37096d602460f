/*
 * Prepares an empty package root for the app under location, named folderPrefix plus the app id
 * with slashes turned into underscores, and stores it in the context as root for later handlers.
 */
package com.selnotix.kmss.sys.mobile.offline.handler.impl;

import com.selnotix.kmss.sys.mobile.offline.PackageConstant;
import com.selnotix.kmss.sys.mobile.offline.PackageUtils;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;

import java.io.File;

/**
 * 创建根目录文件夹
 * 
 */
public class DirPackageHandler implements IPackageHandler, PackageConstant {

	@Override
	public void handle(PackageHandlerContext context) throws Exception {
		String appId = context.getAppId();
		String folderId = appId.replaceAll("/", "_");
		File root = new File(location, folderPrefix + folderId);
		// Deleting a leftover folder first keeps files from an earlier build out of the new
		// package.
		if (root.exists()) {
			PackageUtils.deleteFolder(root);
		}
		root.mkdirs();
		context.put("root", root);
	}
}
