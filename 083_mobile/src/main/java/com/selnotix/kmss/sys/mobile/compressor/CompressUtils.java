/*
 * Static helpers for the mobile compression tasks: compressOneJS and compressOneCSS run the YUI
 * compressors from a reader into a writer and close both, while the other methods derive target
 * and "._min_" file names and inspect those files. getTargetFileStr supplies the suffixed target
 * name, getMiniFileName turns it into the minified name, and the exist and time methods resolve
 * both against ConfigLocationsUtil.getWebContentPath(), so every caller sees the same root and
 * naming rules.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

public class CompressUtils {

	private static final Log logger = LogFactory
			.getLog(CompressUtils.class);

	// JS资源压缩
	public static void compressOneJS(JSContext ctx) throws EvaluatorException,
			IOException {
		// Both streams come from the context and are closed in the finally block whatever happens,
		// so a caller cannot use its reader or writer again after this call.
		Reader in = ctx.getIn();
        Writer out = ctx.getOut();
		try {
			JavaScriptCompressor compressor = new JavaScriptCompressor(in,
					new ErrorReporter() {
						public void warning(String message, String sourceName,
											int line, String lineSource, int lineOffset) {
							// Warnings are only logged at debug level; a negative line means the
							// compressor gave no position, so only the message is logged.
							if (line < 0) {
								logger.debug(message);
							} else {
								logger.debug(line + ":"
										+ lineOffset + ":" + message);
							}
						}

						// Any error is logged with the file name from ctx and then thrown as
						// java.lang.Error, which stops compression and is not caught by the
						// IOException handler below. The Chinese text reads "error on line N" and
						// is followed by the offending source line.
						public void error(String message, String sourceName,
										  int line, String lineSource, int lineOffset) {
							String file = "[ERROR: "+ ctx.getFile() + "]";
							if (line < 0) {
								logger.error(file + ", " + message);
								throw new Error("\n[ERROR] " + message);
							} else {
								logger.error(file + ", " + "第"
										+ line + "行出错:" + message + "\n"
										+ lineSource);
								throw new Error("\n[ERROR] 第"
										+ line + "行出错:" + message + "\n"
										+ lineSource);
							}
						}

						// runtimeError delegates to error, which throws, so the failure reaches
						// the caller as that Error rather than as the returned EvaluatorException.
						public EvaluatorException runtimeError(String message,
								String sourceName, int line, String lineSource,
								int lineOffset) {
							error(message, sourceName, line, lineSource,
									lineOffset);
							return new EvaluatorException(message);
						}
					});

			// Every switch is read from the context, so callers must set them on JSContext before
			// calling.
			boolean munge = ctx.isMunge();
			boolean preserveAllSemiColons = ctx.isPreserveAllSemiColons();
			boolean disableOptimizations = ctx.isDisableOptimizations();
			boolean verbose = ctx.isVerbose();
			int linebreakpos = ctx.getLinebreakpos();

			compressor.compress(out, linebreakpos, munge, verbose,
					preserveAllSemiColons, disableOptimizations);
		} catch (IOException e) {
			logger.error("JS资源压缩错误", e);
			throw e;
		} finally {
			// closeQuietly ignores close failures so they cannot replace an exception already in
			// flight.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Strips the prefix's absolute path, then a leading "/" and a trailing ".js": prefix /web and
	 * module /web/sys/mobile/a.js give "sys/mobile/a". A module outside the prefix keeps its
	 * absolute path, minus the leading slash and ".js".
	 */
	public static String getModuleName(File prefix, File module) {
		String prefixPath = prefix.getAbsolutePath();
		String modulePath = module.getAbsolutePath();
		String moduleName = StringUtils.removeStart(modulePath, prefixPath);
		moduleName = StringUtils.removeStart(moduleName, "/");
		moduleName = StringUtils.removeEnd(moduleName, ".js");
		return moduleName;
	}

	/**
	 * With type "js": "a/b._min_.js" is returned unchanged, "a/b.js" becomes "a/b._min_.js", and
	 * "a/b" becomes "a/b._min_.js".
	 */
	public static String getMiniFileName(String file, String type) {
		if(file.endsWith("._min_." + type)) return file;
		if(file.endsWith("." + type))
			return file.substring(0, file.length() - type.length() - 1) + "._min_." + type;
		return file + "._min_." + type;
	}

	/**
	 * 压缩单个css文件
	 *
	 * @param in
	 *            要压缩的内容
	 * @param out
	 *            输出到的位置
	 * @throws IOException
	 */
	public static void compressOneCSS(Reader in, Writer out)
			throws IOException {
		try {

			// A value of -1 tells the YUI compressor to insert no line breaks.
			int linebreakpos = -1;

			CssCompressor compressor = new CssCompressor(in);
			compressor.compress(out, linebreakpos);
		} catch (IOException e) {
			logger.error("CSS资源压缩错误", e);
			throw e;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Appends "." plus the task type when it is missing: target "m/nav" with type "js" gives
	 * "m/nav.js". A null info gives null.
	 */
	public static String getTargetFileStr(CompressTaskInfo info) {
		String targetFileStr = null;
		if(info != null) {
			targetFileStr = info.getTargetFile();
			targetFileStr = targetFileStr.endsWith("." + info.getType())? targetFileStr : targetFileStr + "." + info.getType();
		}
		return targetFileStr;
	}

	/**
	 * Looks for the minified name derived from the suffixed target name under the web content
	 * root; a null info yields false.
	 */
	public static boolean existMinFile(CompressTaskInfo info) {
		if(info != null) {
			File location = new File(ConfigLocationsUtil.getWebContentPath());
			File miniFile = new File(location, CompressUtils.getMiniFileName(getTargetFileStr(info), info.getType()));
			return miniFile.exists();
		}
		return false;
	}

	/**
	 * Same check as existMinFile, but for the suffixed target file itself.
	 */
	public static boolean existTargetFile(CompressTaskInfo info) {
		if(info != null) {
			File location = new File(ConfigLocationsUtil.getWebContentPath());
			File targetFile = new File(location, getTargetFileStr(info));
			return targetFile.exists();
		}
		return false;
	}

	/**
	 * Returns the target file's last-modified time as a Date, or null when info is null or the
	 * file does not exist; the Calendar step only converts the millisecond value.
	 */
	public static Date getTargetFileTime(CompressTaskInfo info) {
		if(info != null) {
			File location = new File(ConfigLocationsUtil.getWebContentPath());
			File miniFile = new File(location, getTargetFileStr(info));
			if(!miniFile.exists()) return null;
			Long time = miniFile.lastModified();
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(time.longValue());
			return cd.getTime();
		}
		return null;
	}

	/**
	 * Mirrors getTargetFileTime for the minified name, so both dates are resolved from the same
	 * root.
	 */
	public static Date getMinFileTime(CompressTaskInfo info) {
		if(info != null) {
			File location = new File(ConfigLocationsUtil.getWebContentPath());
			File miniFile = new File(location, CompressUtils.getMiniFileName(getTargetFileStr(info), info.getType()));
			if(!miniFile.exists()) return null;
			Long time = miniFile.lastModified();
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(time.longValue());
			return cd.getTime();
		}
		return null;
	}

}
