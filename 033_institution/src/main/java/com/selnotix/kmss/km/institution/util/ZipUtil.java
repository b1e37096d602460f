/*
 * Extracts a zip archive into a directory and refuses any entry that resolves outside that
 * directory.
 */
package com.selnotix.kmss.km.institution.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩文件工具
 */
public class ZipUtil {

	/**
	 * 把zip文件zipPath解压到目录destPath（不存在时创建），条目不得指向目录之外
	 */
	public static void unZip(String zipPath, String destPath) throws IOException {
		File destDir = new File(destPath);
		destDir.mkdirs();
		// The trailing separator stops a sibling such as /out2 from passing the prefix test for
		// /out.
		String destRoot = destDir.getCanonicalPath() + File.separator;
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				// Canonical paths resolve "..", so an entry named "../x" lands outside destRoot
				// and stops the extraction; entries already written stay on disk.
				if (!file.getCanonicalPath().startsWith(destRoot)) {
					throw new IOException("压缩文件的条目不在解压目录中：" + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Files may arrive without their directory entries, so their parent
					// directories are created first.
					file.getParentFile().mkdirs();
					copy(zis, file);
				}
			}
		}
	}

	private static void copy(InputStream in, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		}
	}
}
