package com.selnotix.kmss.sys.ui.util;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

/**
 * Merges the scripts of PC pages into one file: the paths are relative to the web content root,
 * read as UTF-8 in their order; the merged text is compressed by the YUI compressor when compress
 * is set (munge also shortens local names).
 */
public class PcJsOptimizeUtil {

	public static void genMergeCompressResource(String target, List<String> sources,
			boolean compress, boolean munge) throws Exception {
		File root = new File(ConfigLocationsUtil.getWebContentPath());
		StringBuilder merged = new StringBuilder();
		for (String source : sources) {
			merged.append(FileUtils.readFileToString(new File(root, source),
					StandardCharsets.UTF_8)).append(";\n");
		}
		String text = merged.toString();
		if (compress) {
			StringWriter out = new StringWriter();
			new JavaScriptCompressor(new StringReader(text), new ErrorReporter() {
				@Override
				public void warning(String message, String sourceName, int line,
						String lineSource, int lineOffset) {
				}

				@Override
				public void error(String message, String sourceName, int line,
						String lineSource, int lineOffset) {
					throw new EvaluatorException(message, target, line, lineSource, lineOffset);
				}

				@Override
				public EvaluatorException runtimeError(String message, String sourceName,
						int line, String lineSource, int lineOffset) {
					return new EvaluatorException(message, target, line, lineSource, lineOffset);
				}
			}).compress(out, -1, munge, false, true, false);
			text = out.toString();
		}
		FileUtils.writeStringToFile(new File(root, target), text, StandardCharsets.UTF_8);
	}

	/** the same, for scripts kept by their path in the web content (the keys, in their order) */
	public static void genCommonJsMergeCompressResource(String target,
			Map<String, List<String>> sources, boolean compress, boolean munge) throws Exception {
		genMergeCompressResource(target, new ArrayList<String>(sources.keySet()), compress, munge);
	}
}
