package com.selnotix.kmss.plugin.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the plug-in.
 */
public class FileUtil {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * The file's text in the charset (the platform's when null); null when it cannot be read.
	 */
	public static String getFileText(String path, String charset) {
		try {
			return FileUtils.readFileToString(new File(path), charset);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Copies the file, creating the target's folders.
	 */
	public static void copyFile(String source, String target) throws IOException {
		FileUtils.copyFile(new File(source), new File(target));
	}

	public static void writeFile(File file, String text) throws IOException {
		FileUtils.writeStringToFile(file, text, "UTF-8");
	}

	/**
	 * The files below the folder, at any depth, whose name matches the pattern; null when the
	 * folder does not exist.
	 */
	public static File[] searchFiles(String folder, String pattern) {
		return com.selnotix.kmss.util.FileUtil.searchFiles(folder, pattern);
	}

	/**
	 * The launcher of the running IDE (idea64.exe, idea.exe or idea.sh in its bin folder), or null
	 * when none is found.
	 */
	public static String getIdeaPath() {
		String home = System.getProperty("idea.home.path");
		if (home == null) {
			return null;
		}
		for (String name : new String[] { "idea64.exe", "idea.exe", "idea.sh" }) {
			File file = new File(home, "bin" + File.separator + name);
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}
}
