package com.selnotix.kmss.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * Deletes the folder with everything in it; a missing folder is no error.
	 */
	public static boolean deleteDir(File dir) {
		if (!dir.exists()) {
			return true;
		}
		FileUtils.deleteQuietly(dir);
		return !dir.exists();
	}

	public static boolean deleteFile(File file) {
		return !file.exists() || file.delete();
	}

	public static boolean deleteFile(String path) {
		return deleteFile(new File(path));
	}

	/**
	 * Creates the folder; with parents, also the folders above it that are missing.
	 */
	public static boolean createDir(String path, boolean parents) {
		File dir = new File(path);
		return dir.isDirectory() || (parents ? dir.mkdirs() : dir.mkdir());
	}

	/**
	 * Writes the stream to the file, creating its folder; the stream is closed.
	 */
	public static void createFile(InputStream in, String path) throws IOException {
		try {
			FileUtils.copyInputStreamToFile(in, new File(path));
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Copies the file to the target file or into the target folder.
	 */
	public static void copy(String source, String target) throws IOException {
		File to = new File(target);
		if (to.isDirectory()) {
			FileUtils.copyFileToDirectory(new File(source), to);
		} else {
			FileUtils.copyFile(new File(source), to);
		}
	}

	/**
	 * Copies the folder with everything in it to the target folder.
	 */
	public static void copyDir(String source, String target) throws IOException {
		FileUtils.copyDirectory(new File(source), new File(target));
	}

	public static InputStream getInputStream(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}

	public static InputStream getInputStream(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	/**
	 * The whole content of the file as text in that encoding.
	 */
	public static String getFileString(String path, String encoding) throws IOException {
		return FileUtils.readFileToString(new File(path), encoding);
	}

	public static byte[] getFileBytes(InputStream in) throws IOException {
		return IOUtils.toByteArray(in);
	}

	/**
	 * The files below the folder, at any depth, whose name matches the wildcard pattern (* and
	 * ?); null when the folder does not exist.
	 */
	public static File[] searchFiles(String folder, String pattern) {
		File dir = new File(folder);
		if (!dir.isDirectory()) {
			return null;
		}
		List<File> found = new ArrayList<File>();
		search(dir, pattern, found);
		return found.toArray(new File[found.size()]);
	}

	private static void search(File dir, String pattern, List<File> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				search(file, pattern, found);
			} else if (FilenameUtils.wildcardMatch(file.getName(), pattern)) {
				found.add(file);
			}
		}
	}
}
