package com.selnotix.kmss.sys.log.util.export.util;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Where a log export keeps its files: under kmss.resource.path/sys/log/export, the Excel files of
 * export fdId in the folder fdId, and the zip of them as fdId.zip.
 */
public class SysLogExportFileUtil {

	private static String getExportFolder() {
		String folder = ResourceUtil.getKmssConfigString("kmss.resource.path")
				+ "/sys/log/export";
		new File(folder).mkdirs();
		return folder;
	}

	/**
	 * The folder of the Excel files of an export, created when missing.
	 */
	public static String getExcelFileFolder(String fdId) {
		String folder = getExportFolder() + "/" + fdId;
		new File(folder).mkdirs();
		return folder;
	}

	public static String getZipFilePath(String fdId) {
		return getExportFolder() + "/" + fdId + ".zip";
	}

	/**
	 * Deletes a file, or a folder with all it holds; a missing path is ignored.
	 */
	public static void deleteFile(String path) {
		FileUtils.deleteQuietly(new File(path));
	}
}
