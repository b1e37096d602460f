/*
 * Produces the minified JavaScript for a compression task in one of two ways. When a source folder
 * is set, every non-minified .js file under it, plus the target file itself, is wrapped as a
 * module function inside one require({cache:{...}}) call. That text is passed through
 * CompressI18nUtil, written to a ".tmp" copy and compressed into the "._min_.js" file by
 * CompressUtils.compressOneJS. Otherwise, if a tiny id is set, the work goes to TinyCompressUtil;
 * with neither set, run does nothing.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.sys.mobile.compressor.tiny.TinyCompressUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UnicodeReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class JsCompressTask implements CompressTask {

	private final CompressTaskInfo taskInfo;

	public JsCompressTask(CompressTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	private final IOFileFilter fileFilter = FileFilterUtils
			.asFileFilter(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					if(name.endsWith(".js") && !name.endsWith("._min_.js"))
						return true;
					return false;
				}

			});

	private final IOFileFilter dirFilter = FileFilterUtils.trueFileFilter();

	@Override
	public void run() {
		String targetFileStr = taskInfo.getTargetFile();
		if(StringUtil.isNotNull(taskInfo.getSrcFold())) {
			File location = new File(ConfigLocationsUtil.getWebContentPath());
			File srcFold = new File(location, taskInfo.getSrcFold());
			Collection<File> files = FileUtils.listFiles(srcFold, fileFilter,
					dirFilter);
			// Keys are module names relative to the web content root, not to srcFold, so a file at
			// sys/mobile/a.js becomes module "sys/mobile/a". The HashMap leaves the module order
			// of the merged output unspecified.
			Map<String, File> modules = new HashMap<String, File>();
			for (File file : files) {
				String name = CompressUtils.getModuleName(location, file);
				modules.put(name, file);
			}
			targetFileStr = targetFileStr.endsWith(".js")? targetFileStr : targetFileStr + ".js";
			File targetFile = new File(location, targetFileStr);
			File miniFile = new File(location, CompressUtils.getMiniFileName(targetFileStr, "js"));
			// The target is put last, so if it also lies under srcFold its entry just replaces the
			// same file.
			if(targetFile.exists()) {
				String name = CompressUtils.getModuleName(location, targetFile);
				modules.put(name, targetFile);
			}
			StringBuilder mergedSb = merge(modules);
			try {
				// The builder is handed to CompressI18nUtil.run before its text is read, so the
				// text read afterwards reflects that call.
				CompressI18nUtil.run(targetFileStr, mergedSb, false);
				String mergedTxt = mergedSb.toString();
				mergedTxt = CompressI18nUtil.proxyI18n(mergedTxt, targetFileStr);
				File temp = new File(miniFile.getAbsolutePath() + ".tmp");
				FileUtils.writeStringToFile(temp, mergedTxt, "utf-8");
				// The context owns both streams, and compressOneJS closes them.
				JSContext ctx = new JSContext(new StringReader(mergedTxt),
						new BufferedWriter(
								new OutputStreamWriter(
										new FileOutputStream(miniFile), "UTF-8")));
				ctx.setVerbose(true);
				ctx.setFile(targetFileStr);
				CompressUtils.compressOneJS(ctx);
				temp.delete();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}else if(StringUtil.isNotNull(taskInfo.getTinyId())){
			try {
				TinyCompressUtil.compress(taskInfo.getTinyId(), targetFileStr);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	private StringBuilder merge(Map<String, File> modules) {
		StringBuilder sb = new StringBuilder(1000).append("require({cache:{");
		Set<Map.Entry<String, File>> moduleList = modules.entrySet();
		Iterator<Map.Entry<String, File>> it = moduleList.iterator();
		while (it.hasNext()) {
			Map.Entry<String, File> module = it.next();
			String mapKey = module.getKey().replaceAll("\\\\", "\\/");
			if(mapKey.startsWith("/")) mapKey = mapKey.substring(1);
			sb.append("\r\n'").append(mapKey).append("':function(){\r\n");
			FileInputStream in = null;
			try {
				in = new FileInputStream(module.getValue());
				sb.append(IOUtils.toString(new UnicodeReader(
						in, "utf-8")));
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				IOUtils.closeQuietly(in);
			}
			sb.append("\r\n}");
			if(it.hasNext()) sb.append(",");
		}
		return sb.append("\r\n}});");
	}

}
