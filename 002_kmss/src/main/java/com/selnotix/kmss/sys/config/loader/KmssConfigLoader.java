/*
 * Startup loader whose doLoad uses none of its four arguments: it stores the enums.xml locations
 * found under the web content path in ColumnEnumsDigest's static columnEnumsFiles, then calls
 * SysConfigs.getInstance and SysDataDict.getInstance in that order. Both file-name hooks return
 * null.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.framework.loader.AbstractFrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.sunbor.web.tag.enums.ColumnEnumsDigest;

import java.util.Map;

import javax.servlet.ServletContext;

public class KmssConfigLoader extends AbstractFrameworkLoader {

	public void doLoad(ServletContext servletContext, IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<IConfigLocationAware.FrameworkName, String[]> locationContext) {

		// 收集枚举配置文件
		String path = PluginConfigLocationsUtil.getWebContentPath();
		// Assigned before the two getInstance calls, so code they run already sees the collected
		// enum file list.
		ColumnEnumsDigest.columnEnumsFiles = PluginConfigLocationsUtil
				.getConfigLocations(path, "enums.xml", path);

		// 初始化系统配置
		SysConfigs.getInstance();

		SysDataDict.getInstance();// 初始化数据字典
	}

	protected String getExtendFileName(String fileSuffix) {
		return null;
	}

	protected String getFileName() {
		return null;
	}
}
