/*
 * Generates the navigation script. It fetches the module category configuration from the Spring
 * bean "sysMobileModuleCategoryConfigService" and turns it into a statement that assigns the JSON
 * to window.navMemory. That statement is compressed straight into the target's "._min_.js" file
 * with no temporary copy, and any Exception is printed and rethrown as a RuntimeException.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.sys.mobile.service.ISysMobileModuleCategoryConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import net.sf.json.JSONObject;

public class NavCompressTask implements CompressTask  {

	private final CompressTaskInfo taskInfo;

	public NavCompressTask(CompressTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	@Override
	public void run() {
		try {
			String targetFileStr = taskInfo.getTargetFile();
			ISysMobileModuleCategoryConfigService service = (ISysMobileModuleCategoryConfigService) SpringBeanUtil.getBean("sysMobileModuleCategoryConfigService");
			JSONObject cfg = service.findCateCfg();
			String js = "window.navMemory = "+cfg.toString();
			// The web content path and the minified name are joined by plain string concatenation
			// rather than File(parent, child), so the separator between them must come from one of
			// the two strings.
			File miniFile = new File(ConfigLocationsUtil.getWebContentPath() + CompressUtils.getMiniFileName(targetFileStr, "js"));
			JSContext ctx = new JSContext(new StringReader(js),
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(miniFile), "UTF-8")));
			ctx.setVerbose(true);
			ctx.setFile(targetFileStr);
			CompressUtils.compressOneJS(ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}


}
