/*
 * Builds the compressed mobile-portlet bundle. Each registered portlet whose js url names an
 * existing file under the web root is keyed by its module name in a TreeMap, so keys come out
 * sorted and a later portlet with the same module name replaces an earlier one. The files are then
 * wrapped as functions inside one require({cache:{...}}) call, and the result is minified straight
 * into the target's min file.
 */
package com.selnotix.kmss.sys.mportal.compressor;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.compressor.CompressTask;
import com.selnotix.kmss.sys.mobile.compressor.CompressTaskCreator;
import com.selnotix.kmss.sys.mobile.compressor.CompressUtils;
import com.selnotix.kmss.sys.mobile.compressor.JSContext;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.sys.mportal.plugin.MportalMportletUtil;
import com.selnotix.kmss.sys.mportal.xml.SysMportalMportlet;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UnicodeReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

/**
 * Task for the "mui-portal-portlets" bundle: merges the js of every registered mobile portlet into
 * one require cache and minifies it into the target's "._min_.js".
 */
public class MportletCompressTaskCreator implements CompressTaskCreator {

	@Override
	public CompressTask create(final CompressTaskInfo info) {
		return new CompressTask() {
			@Override
			public void run() {
				File location = new File(ConfigLocationsUtil.getWebContentPath());
				// The sorted TreeMap order makes the bundle's content the same from run to run for
				// the same set of portlets.
				Map<String, File> modules = new TreeMap<String, File>();
				for (SysMportalMportlet portlet : MportalMportletUtil.getMportals().values()) {
					if (StringUtil.isNotNull(portlet.getJsUrl())) {
						File file = new File(location, portlet.getJsUrl());
						// Urls that point to a missing file or to a directory are skipped.
						if (file.isFile()) {
							modules.put(CompressUtils.getModuleName(location, file), file);
						}
					}
				}
				try {
					StringBuilder sb = new StringBuilder("require({cache:{");
					String sep = "";
					for (Map.Entry<String, File> module : modules.entrySet()) {
						// Backslashes become '/', and a leading '/' is cut, so a key like
						// "\sys\mportal\a" ends up as "sys/mportal/a".
						String key = module.getKey().replace('\\', '/');
						if (key.startsWith("/")) {
							key = key.substring(1);
						}
						// Each module becomes 'key':function(){ file text }, and entries are
						// joined by commas; sep is empty only before the first entry.
						sb.append(sep).append("\r\n'").append(key).append("':function(){\r\n");
						FileInputStream in = new FileInputStream(module.getValue());
						try {
							sb.append(IOUtils.toString(new UnicodeReader(in, "utf-8")));
						} finally {
							IOUtils.closeQuietly(in);
						}
						sb.append("\r\n}");
						sep = ",";
					}
					sb.append("\r\n}});");
					String target = CompressUtils.getTargetFileStr(info);
					// The output path comes from the task's target file through CompressUtils,
					// which supplies the min-file name for type "js".
					File miniFile = new File(location, CompressUtils.getMiniFileName(target, "js"));
					JSContext ctx = new JSContext(new StringReader(sb.toString()),
							new BufferedWriter(new OutputStreamWriter(
									new FileOutputStream(miniFile), "UTF-8")));
					ctx.setVerbose(true);
					// The target name, not the min file's path, is the name used in compressor
					// messages.
					ctx.setFile(target);
					CompressUtils.compressOneJS(ctx);
				} catch (Exception e) {
					// Any read, write or compression error is rethrown unchecked, because run
					// declares no checked exceptions.
					throw new RuntimeException(e);
				}
			}
		};
	}
}
