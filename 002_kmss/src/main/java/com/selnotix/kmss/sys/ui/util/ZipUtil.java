package com.selnotix.kmss.sys.ui.util;

import java.io.File;

/**
 * Unpacks a zip archive into a folder.
 */
public class ZipUtil {

	public static void unZip(File zipFile, String folderPath) {
		org.zeroturnaround.zip.ZipUtil.unpack(zipFile, new File(folderPath));
	}
}
