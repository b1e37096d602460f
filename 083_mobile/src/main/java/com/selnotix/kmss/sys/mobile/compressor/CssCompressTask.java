/*
 * Builds one minified stylesheet for a compression task. Starting from the target CSS file, it
 * follows @import statements depth-first, then adds every other non-minified .css file under the
 * optional source folder, collecting each file's text once. importFiles holds canonical paths as
 * the visited set shared by the recursive loadAllFiles calls, which stops import cycles and
 * duplicates. The collected texts lose their @import statements and are concatenated in collection
 * order. The result is written to a ".tmp" copy and compressed into the "._min_.css" file, after
 * which the copy is deleted.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.util.UnicodeReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import sun.misc.BASE64Encoder;

public class CssCompressTask implements CompressTask {

	/**
	 * Size limit in bytes (10240) below which url2Base64 inlines an image.
	 */
	private static final long BASE_SIZE = 10*1024;

	private final CompressTaskInfo taskInfo;

	public CssCompressTask(CompressTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * Accepts source stylesheets but rejects minified output, so an earlier "._min_.css" result is
	 * never merged into a new one.
	 */
	private final IOFileFilter fileFilter = FileFilterUtils
			.asFileFilter(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					if(name.endsWith(".css") && !name.endsWith("._min_.css"))
						return true;
					return false;
				}

			});

	/**
	 * Every subdirectory of the source folder is descended.
	 */
	private final IOFileFilter dirFilter = FileFilterUtils.trueFileFilter();

	@Override
	public void run() {
		File location = new File(ConfigLocationsUtil.getWebContentPath());
		String targetFileStr = taskInfo.getTargetFile();
		targetFileStr = targetFileStr.endsWith(".css")? targetFileStr : targetFileStr + ".css";
		File targetFile = new File(location, targetFileStr);
		List<File> importFiles = new ArrayList<File>();
		List<String> fileContents = new ArrayList<String>();
		// The target is marked visited before loading, so a file that imports it back is skipped
		// instead of being read twice.
		importFiles.add(canonical(targetFile));
		loadAllFiles(targetFile, importFiles, fileContents);
		if(taskInfo.getSrcFold() != null) {
			File srcFold = new File(location, taskInfo.getSrcFold());
			Collection<File> files = FileUtils.listFiles(srcFold, fileFilter, dirFilter);
			for (File file : files) {
				File canonicalFile = canonical(file);
				// Files already reached through an import chain are skipped; canonical files are
				// compared so that different relative spellings of one path match.
				if(importFiles.contains(canonicalFile)) continue;
				importFiles.add(canonicalFile);
				loadAllFiles(file, importFiles, fileContents);
			}
		}
		StringBuilder content = new StringBuilder(500);
		for (String c : fileContents) {
			// @import statements are stripped because the imported text is already in the list.
			// Each file's own text comes before the texts it imports.
			String nc = cssImportRegExp.matcher(c).replaceAll("");
			content.append(nc);
		}
		File miniFile = new File(location, CompressUtils.getMiniFileName(targetFileStr, "css"));
		try {
			// The uncompressed merged text goes to the temporary file first; it is deleted only
			// after compressOneCSS returns, so it remains if compression throws.
			File temp = new File(miniFile.getAbsolutePath() + ".tmp");
			FileUtils.writeStringToFile(temp, content.toString(), "utf-8");
			CompressUtils.compressOneCSS(new StringReader(content.toString()),
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(miniFile), "UTF-8")));
			temp.delete();
		} catch (IOException e) {
			// IO failures are rethrown unchecked because run declares no exceptions.
			throw new RuntimeException(e);
		}
	}

	private static final Pattern cssImportRegExp = Pattern
			.compile("\\@(import|IMPORT)\\s+(url\\()?\\s*([^);]+)\\s*(\\))?([\\w, ]*)(;)?");

	private static final Pattern cssUrlRegExp = Pattern
			.compile("url\\((.*?)\\)");

	/**
	 * Falls back to the absolute file when canonical resolution fails, so the visited list still
	 * receives a comparable entry.
	 */
	private static File canonical(File f) {
		try {
			return f.getCanonicalFile();
		} catch (IOException e) {
			return f.getAbsoluteFile();
		}
	}

	/**
	 * 解析一个css文件中引用的具体内容（递归）
	 *
	 * @param file
	 * @param importFiles
	 * @param fileContents
	 */
	public void loadAllFiles(File file, List<File> importFiles, List<String> fileContents) {
		try {
			// A missing file, such as an import pointing nowhere, contributes no text, although
			// its caller has already recorded it as visited.
			if(!file.exists()) return;
			InputStream in = new FileInputStream(file);
			String content;
			try {
				content = IOUtils.toString(new UnicodeReader(in, "utf-8"));
			} finally {
				IOUtils.closeQuietly(in);
			}
			// The text is added before the file's imports are followed, which produces the
			// pre-order described above.
			fileContents.add(content);
			Matcher matcher = cssImportRegExp.matcher(content);
			while (matcher.find()) {
				String url = matcher.group(3);
				url = cleanCssUrlQuotes(url);
				// Import paths resolve against the directory of the importing file.
				File importFile = canonical(new File(file.getParentFile(), url));
				if(importFiles.contains(importFile)) continue;
				importFiles.add(importFile);
				loadAllFiles(importFile, importFiles, fileContents);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String url2Base64(File file, String content) {
		// The matcher scans the original text, so reassigning content inside the loop does not
		// change which urls are found.
		Matcher m = cssUrlRegExp.matcher(content);
		while(m.find()) {
			String foundURL = m.group(1);
			foundURL = foundURL.replace("\"", "").replace("'", "");
			// Quotes are stripped from the path, and urls that are already data URIs are left
			// alone.
			if(foundURL.startsWith("data:")) continue;
			InputStream in = null;
			byte[] data = null;
			try {
				File imgFile = new File(file.getParentFile(), foundURL);
				// Only existing files smaller than BASE_SIZE are inlined; larger or missing files
				// and read failures leave the url unchanged.
				if(imgFile.exists() && imgFile.length() < BASE_SIZE) {
					in = new FileInputStream(imgFile);
					data = new byte[in.available()];
					int count = in.read(data);
					if(count > 0) {
						BASE64Encoder encoder = new BASE64Encoder();
						String base64 = encoder.encode(data);
						// String.replace substitutes every occurrence of that path in the text,
						// always with a data URI labelled image/png.
						content = content.replace(foundURL,  String.format("data:image/png;base64,%s", base64));
					}
				}
			} catch (IOException e) {
				//Ignore
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
		return content;
	}

	/**
	 * 处理@import路径
	 *
	 * @param url
	 * @return
	 */
	public String cleanCssUrlQuotes(String url) {
		// Trims the path, then drops the first and last characters when it starts with a quote:
		// 'a.css' becomes a.css. Unquoted paths are returned trimmed.
		url = url.trim();
		if (url.charAt(0) == '\'' || url.charAt(0) == '\"') {
			return url.substring(1, url.length() - 1);
		}
		return url;
	}

}
