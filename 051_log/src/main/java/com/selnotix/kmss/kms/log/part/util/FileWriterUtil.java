package com.selnotix.kmss.kms.log.part.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * The folder of the generated Hibernate mappings of the monthly log tables, and the writing of
 * them.
 */
public class FileWriterUtil {

	private static File getHbmFolder() {
		return new File(ConfigLocationsUtil.getWebContentPath() + "/kms/log/part");
	}

	/**
	 * The mapping folder, created when missing.
	 */
	public static String getHbmPath() {
		File f = getHbmFolder();
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/**
	 * Deletes the mapping folder with all it holds.
	 */
	public static void deleteHbmFolder() throws Exception {
		FileUtils.deleteDirectory(getHbmFolder());
	}

	/**
	 * Writes the content to the file in UTF-8, replacing what it held.
	 */
	public static void writeFile(File file, String content) {
		try {
			FileUtils.writeStringToFile(file, content, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("写文件错误", e);
		}
	}
}
