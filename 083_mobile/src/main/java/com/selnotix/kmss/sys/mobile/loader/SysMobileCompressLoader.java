/*
 * At startup, this loader either removes generated minified resources or runs the mobile resource
 * compression, depending on the "third.phone.dev.enabled" setting. The delete pass walks the whole
 * web content tree recursively. It removes only files whose names contain "._min_.js" or
 * "._min_.css".
 */
package com.selnotix.kmss.sys.mobile.loader;

import com.selnotix.kmss.framework.loader.AbstractFrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.mobile.compressor.CompressService;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysMobileCompressLoader extends AbstractFrameworkLoader {

	private static final Log logger = LogFactory.getLog(SysMobileCompressLoader.class);

	private List<String> extensions = Arrays.asList("js", "css");

	@Override
	protected String getExtendFileName(String line) {
		return null;
	}

	@Override
	protected String getFileName() {
		return null;
	}

	@Override
	public void doLoad(ServletContext servletContext, IListablePluginFactory factory, String[] pluginXmlFiles, Map<IConfigLocationAware.FrameworkName, String[]> frameworkXmlContexts) {
		try {
			String compress = ResourceUtil.getKmssConfigString("third.phone.dev.enabled");
			// Only the exact string "true" selects deletion; any other value, including a missing
			// one, runs compression.
			if ("true".equals(compress)) {
				String pathname = PluginConfigLocationsUtil.getWebContentPath();
				delete(new File(pathname));
				logger.debug("压缩资源已移除");
			} else {
				CompressService.synchCompressAll();
				logger.debug("移动资源压缩结束");
			}
		} catch (InterruptedException e) {
			// Only InterruptedException is caught here; other exceptions from either branch
			// propagate out of doLoad.
			logger.error("移动资源压缩错误",e);
		}
	}

	private void delete(File dir) {
		for (File f: dir.listFiles()) {
			if (f.isDirectory()) {
				delete(f);
			} else {
				if (candelete(f)) {
					f.delete();
					logger.debug("成功删除" + f.getName());
				}
			}
		}
	}

	private boolean candelete(File f) {
		boolean result = false;
		String name = f.getName();
		for (String ex: extensions) {
			// A match anywhere in the name counts, so both "app._min_.js" and "app._min_.js.map"
			// are deleted.
			if (name.lastIndexOf("._min_." + ex) > -1) {
				result = true;
				break;
			}
		}
		return result;
	}
}
