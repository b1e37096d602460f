/*
 * Zips the package root from the context into location as folderPrefix plus the app id with
 * slashes as underscores plus .zip. It replaces any older zip and stores the new file in the
 * context as zip.
 */
package com.selnotix.kmss.sys.mobile.offline.handler.impl;

import com.selnotix.kmss.sys.mobile.offline.PackageConstant;
import com.selnotix.kmss.sys.mobile.offline.PackageUtils;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperRequest;

import java.io.File;

/**
 * 打ZIP包
 * 
 */
public class ZipPackageHandler implements IPackageHandler, PackageConstant {

	@Override
	public void handle(PackageHandlerContext context) throws Exception {
		String appId = context.getAppId();
		String zipId = appId.replaceAll("/", "_");
		File root = (File) context.get("root");
		File zipFile = new File(location, folderPrefix + zipId + ".zip");
		if (zipFile.exists()) {
			zipFile.delete();
		}
		zipFile.createNewFile();
		try {
			PackageUtils.zip(root, zipFile);
			context.put("zip", zipFile);
		} finally {
			// 打完包后根据参数是否删除根目录文件夹
			WrapperRequest request = context.getRequest();
			// Runs in finally, so with delsource=true the root folder is removed even when zipping
			// fails.
			String source = request.getParameter("delsource");
			if ("true".equals(source)) {
				PackageUtils.deleteFolder(root);
			}
		}
	}
}
