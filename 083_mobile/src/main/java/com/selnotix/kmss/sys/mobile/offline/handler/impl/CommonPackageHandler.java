/*
 * Copies shared resources named in a common.txt file beside this class from location into the
 * package root that an earlier step stored in the context under root. Each listed entry is
 * resolved against location. A directory has every file PackageUtils.listFiles returns copied, and
 * a plain file is copied alone. In both cases the path relative to location is kept under root.
 * Copied JavaScript is then compressed unless needCompressJs excludes it.
 */
package com.selnotix.kmss.sys.mobile.offline.handler.impl;

import com.selnotix.kmss.sys.mobile.offline.PackageConstant;
import com.selnotix.kmss.sys.mobile.offline.PackageUtils;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * 公共资源文件打包 公共资源路径指: 1、在根目录下面 2、所有package包都有访问和使用权限
 * 
 */
public class CommonPackageHandler implements IPackageHandler, PackageConstant {

	@Override
	public void handle(PackageHandlerContext context) throws Exception {
		File root = (File) context.get("root");
		String[] commonfolders = caculateCommonFolders();
		for (String commonfolder : commonfolders) {
			// Splitting on single whitespace characters yields empty entries where separators
			// repeat, so those are skipped.
			if (StringUtil.isNull(commonfolder)) {
				continue;
			}
			File folder = new File(location, commonfolder);
			if (folder.isDirectory()) {
				Collection<File> files = PackageUtils.listFiles(folder);
				for (File file : files) {
					// Stripping the location prefix keeps the relative layout, e.g.
					// location/sys/a.js lands at root/sys/a.js.
					String name = StringUtils.removeStart(
							file.getAbsolutePath(), location.getAbsolutePath());
					File target = new File(root, name);
					if (!target.exists()) {
						PackageUtils.createFile(target);
					}
					PackageUtils.fileCopy(file, target);
					// js文件压缩处理
					if (needCompressJs(target)) {
						PackageUtils.jsFileCompress(target);
					}
				}
			} else if (folder.isFile() && folder.exists()) {
				String name = StringUtils.removeStart(
						folder.getAbsolutePath(), location.getAbsolutePath());
				File target = new File(root, name);
				if (!target.exists()) {
					PackageUtils.createFile(target);
				}
				PackageUtils.fileCopy(folder, target);
				// js文件压缩处理
				if (needCompressJs(target)) {
					PackageUtils.jsFileCompress(target);
				}
			}
		}
	}

	private String[] caculateCommonFolders() throws Exception {
		// getResource("") points at this class's package directory, so common.txt must sit next to
		// the compiled class.
		File file = new File(CommonPackageHandler.class.getResource("")
				.getFile() + "common.txt");
		String group = PackageUtils.readFile(file);
		if (StringUtil.isNull(group)) {
			return new String[0];
		}
		return group.trim().split("[\\s+\\n]");
	}

	/**
	 * 判断文件是否需要压缩
	 */
	private boolean needCompressJs(File file) {
		boolean need = true;
		// 排除非js文件
		if (!file.getName().endsWith("js")) {
			return false;
		}
		// 排除已压缩文件
		if (file.getName().indexOf("._min_.") > -1) {
			return false;
		}

		// 排除js库目录下的文件
		String path = PackageUtils.formatPath("/sys/mobile/js/lib");
		if (file.getAbsolutePath().indexOf(path) > -1) {
			return false;
		}
		return need;
	}
}
