package com.selnotix.kmss.sys.mobile.offline;

import com.selnotix.kmss.sys.mobile.compressor.CompressUtils;
import com.selnotix.kmss.sys.mobile.compressor.JSContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * File helpers for building offline packages: files are read and written as UTF-8.
 */
public class PackageUtils {

	/**
	 * Turns '/' and '\' into the platform separator, e.g. "/sys/mobile" gives "\sys\mobile" on
	 * Windows.
	 */
	public static String formatPath(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 * All files under folder, in every subfolder.
	 */
	public static Collection<File> listFiles(File folder) {
		return FileUtils.listFiles(folder, FileFilterUtils.trueFileFilter(),
				FileFilterUtils.trueFileFilter());
	}

	/**
	 * Creates the file and any missing parent folders.
	 */
	public static void createFile(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		file.createNewFile();
	}

	public static void fileCopy(File src, File target) throws IOException {
		FileUtils.copyFile(src, target);
	}

	public static String readFile(File file) throws IOException {
		if (!file.exists()) {
			return null;
		}
		return FileUtils.readFileToString(file, "UTF-8");
	}

	public static void writeFile(File file, String content) throws IOException {
		FileUtils.writeStringToFile(file, content, "UTF-8");
	}

	public static void deleteFolder(File folder) throws IOException {
		FileUtils.deleteDirectory(folder);
	}

	/**
	 * Minifies a js file in place.
	 */
	public static void jsFileCompress(File file) throws IOException {
		String js = readFile(file);
		JSContext ctx = new JSContext(new StringReader(js), new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file), "UTF-8")));
		ctx.setFile(file.getAbsolutePath());
		CompressUtils.compressOneJS(ctx);
	}

	/**
	 * Zips every file under root, named by its path relative to root with '/' separators.
	 */
	public static void zip(File root, File zipFile) throws IOException {
		String rootPath = root.getAbsolutePath();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : listFiles(root)) {
				String name = file.getAbsolutePath().substring(rootPath.length() + 1)
						.replace(File.separatorChar, '/');
				zos.putNextEntry(new ZipEntry(name));
				FileUtils.copyFile(file, zos);
				zos.closeEntry();
			}
		}
	}
}
