/*
 * Packs files and streams into a zip archive through one ZipOutputStream held in a field, and
 * extracts spreadsheet entries from an archive. The field is created on the first write and wraps
 * the output stream given then, so later calls append entries to that same archive whatever stream
 * they pass. Folder zipping walks subfolders recursively, joins entry paths with "/" and keeps
 * only names containing ".xlsx". destory() must be called last to finish the archive. unzip copies
 * entries ending in ".xls" into one flat folder and leaves existing files alone.
 */
package com.selnotix.kmss.sys.xform.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class UUZipUtil {

	// 默认输出流
	private ZipOutputStream zipOut = null;

	/**
	 * 压缩数据流，通过输出流及必选的输入流数据，写入一个压缩条目
	 * 
	 * @param  outStream  {@link OutputStream} 输出流
	 * @param  inputStream  {@link InputStream} 输入流
	 * @param  dir  条目所在目录
	 * @param  fileName  fileName 自定义文件名
	 * @param  comment  comment 可选项。
	 */
	public void zip(OutputStream outStream, InputStream inputStream,
			String dir, String fileName, String comment) throws Exception {
		if (outStream == null)
			throw new RuntimeException("输出到哪都没，你压缩个球呀~~~~");

		// Runs only on the first call; a second call with a different outStream still writes into
		// the archive opened here.
		if (zipOut == null) {
			zipOut = new ZipOutputStream(outStream);
			zipOut.setComment("files.example");
		}
		int temp = 0;
		// Entry names are written as GBK. With dir "x" and fileName "a:b.xlsx" the entry becomes
		// "x/a-b.xlsx"; with dir "" it becomes "a-b.xlsx".
		zipOut.setEncoding("gbk");

		// 文件名中的非法字符替换为 "-"
		zipOut.putNextEntry(new ZipEntry(
				(dir.length() == 0 ? "" : dir + "/") + fileName.replaceAll("(?m)[\\\\/:*?\"<>|]", "-")));

		// Copies one byte at a time until read returns -1.
		while ((temp = inputStream.read()) != -1) {
			zipOut.write(temp);
		}
		// 刷新输出流
		outStream.flush();
		// 得到内容，关闭输入流
		inputStream.close();
	}

	// 递归压缩文件夹下的 .xlsx 文件（忽略 .DS_Store）
	private void zip(OutputStream outStream, File originFile, String dir)
			throws Exception {

		// Folders recurse, and anything else is read as a single entry.
		if (originFile.isDirectory()) {
			File[] listFiles = originFile.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					// Subfolders are always accepted so recursion reaches the files inside them.
					if (new File(dir, name).isDirectory()) {
						return true;
					}
					// Matching is on a substring, so "a.xlsx.bak" is kept and "a.xls" is dropped.
					if (name.indexOf(".DS_Store") > -1 || name.indexOf(".xlsx")==-1) {
						return false;
					}
					return true;
				}
			});

			for (File f : listFiles) {
				// Entry paths gain one "/" per folder level, starting from an empty prefix.
				// Zipping folder "data" holding "a.xlsx" gives the entry "data/a.xlsx".
				zip(outStream, f, (dir.length() == 0 ? "" : dir + "/") + originFile.getName());
			}
		} else {
			// The stream is closed by the called zip method once its bytes are copied.
			FileInputStream inputStream = new FileInputStream(originFile);
			zip(outStream, inputStream, dir, originFile.getName(),
					"files.example");
		}
	}

	// 关闭压缩输出流
	public void destory() throws IOException {
		// Closing writes the end of the archive; without this call the output is not a complete
		// zip.
		if (zipOut != null)
			zipOut.close();
	}

	/**
	 * 
	 * @param outStream
	 *            使用外部流
	 * @param originFile
	 *            源文件/文件夹，一般为文件夹
	 * @throws Exception
	 */
	public void zip(OutputStream outStream, File originFile) throws Exception {
		// The empty prefix makes the chosen folder's own name the first segment of every entry
		// path.
		zip(outStream, originFile, "");
	}

	public void zip(File outFile, InputStream in, String FileName)
			throws Exception {
		// The new FileOutputStream is only used if no archive stream exists yet.
		zip(new FileOutputStream(outFile), in, "", FileName, "");
	}

	/**
	 * 
	 * @param outFile
	 *            目标文件
	 * @param originFile
	 *            源文件
	 * @throws Exception
	 */
	public void zip(File outFile, File originFile) throws Exception {
		FileOutputStream outStream = new FileOutputStream(outFile);
		zip(outStream, originFile, "");
	}

	/**
	 * 解压 .xls 文件到同一目录下，不保留层级
	 * 
	 * @param file
	 *            源文件
	 * @param dir
	 *            解压到哪里，为空时解压到源文件所在目录
	 * @throws Exception
	 */
	public void unzip(File file, String dir) throws Exception {

		// A null dir throws NullPointerException here.
		if (dir.equals("")) {
			dir = file.getParent();
		}

		File outFile = null;
		// Entry names are decoded as GBK, the same encoding zip() writes them in.
		ZipFile zipFile = new ZipFile(file, "gbk");
		try {
		@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> enumeration = zipFile.getEntries();

		OutputStream out = null;
		InputStream input = null;
		ZipEntry zipEntry = null;

		String zipEntryNameStr = "";
		String[] zipEntryNameArray = null;

		while (enumeration.hasMoreElements()) {
			zipEntry = enumeration.nextElement();

			zipEntryNameStr = zipEntry.getName();
			// Only the last segment is kept, so "a/b/c.xls" is written as dir/c.xls and folder
			// levels are dropped.
			zipEntryNameArray = zipEntryNameStr.split("/");

			// A name made only of "/" characters splits to an empty array.
			if (zipEntryNameArray.length == 0)
				continue;

			// Case-insensitive and anchored at the end: "A.XLS" passes, "a.xlsx" does not.
			if (!zipEntryNameArray[zipEntryNameArray.length - 1].matches("(?im).*\\.xls$"))
				continue;

			String fileName = dir + File.separator
					+ zipEntryNameArray[zipEntryNameArray.length - 1];

			outFile = new File(fileName);
			// 文件存在时不覆盖
			if (outFile.exists())
				continue;

			// mkdir creates one level only, so a target whose grandparent is missing is not
			// created here.
			if (!outFile.getParentFile().exists()) {
				outFile.getParentFile().mkdir();
			}
			if (!outFile.exists()) {
				outFile.createNewFile();
			}

			input = zipFile.getInputStream(zipEntry);
			out = new FileOutputStream(outFile);

			int temp = 0;
			while ((temp = input.read()) != -1) {
				out.write(temp);
			}

			// 关闭输入输出流
			input.close();
			out.close();
		}
		} finally {
			// Runs even when an entry fails, releasing the archive file.
			zipFile.close();
		}
	}

	/**
	 * Extracts the ".xls" entries of a fixed archive into that archive's own folder.
	 */
	public static void main2(String[] args) throws Exception {

		UUZipUtil zipUtil = new UUZipUtil();
		zipUtil.unzip(
				new File("/Users/user/Desktop/test.zip"),
				"");
		
	}

	/**
	 * Writes four files into one archive through the shared stream, then finishes it.
	 */
	public static void main3(String[] args) throws Exception {

		UUZipUtil zipUtil = new UUZipUtil();

		File file1 = new File(
				"/Users/user/Documents/workspace/langx/src/com/selnotix/kmss/sys/xform/util/test/Test.java");
		File file2 = new File(
				"/Users/user/Documents/workspace/langx/src/com/selnotix/kmss/sys/xform/util/test/UpdateExcel.java");
		File file3 = new File(
				"/Users/user/Documents/workspace/langx/src/com/selnotix/kmss/sys/xform/util/test/test.json");
		File file4 = new File(
				"/Users/user/Documents/workspace/langx/src/com/selnotix/kmss/sys/xform/util/test/xform_template.xlsx");

		FileInputStream in1 = new FileInputStream(file1);
		FileInputStream in2 = new FileInputStream(file2);
		FileInputStream in3 = new FileInputStream(file3);
		FileInputStream in4 = new FileInputStream(file4);

		FileOutputStream out = new FileOutputStream(new File(
				"/Users/user/Desktop/test.zip"));

		zipUtil.zip(out, in1, "", "Test.java", "");

		zipUtil.zip(out, in2, "", "UpdateExcel.java", "");

		zipUtil.zip(out, in3, "", "test.json", "");
		
		zipUtil.zip(out, in4, "", "xform_template.xlsx", "");
		zipUtil.destory();
	}

	/**
	 * Writes one file as the only entry of a new archive and finishes it.
	 */
	public static void main(String[] args) throws Exception {

		UUZipUtil zipUtil = new UUZipUtil();
		
		zipUtil.zip(new File("/Users/user/Desktop/test.zip"),
				new FileInputStream("/Users/user/Desktop/Sa0tamP.gif"), "Sa0tamP.gif");
		
		zipUtil.destory();

	}
}
