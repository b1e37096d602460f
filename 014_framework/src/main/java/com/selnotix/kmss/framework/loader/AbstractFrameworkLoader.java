/*
 * Base for framework loaders that gather configuration file locations: getAllConfigFiles joins the
 * locations of the base file named by getFileName with those of each extension file that
 * getExtendFileName builds from a suffix. Every name is resolved through getConfigFiles, which
 * subclasses may override to change where files are looked up.
 */
package com.selnotix.kmss.framework.loader;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.ServletContext;

/**
 * <p>
 * Title: 抽象的框架加载类
 * </p>
 *
 */
public abstract class AbstractFrameworkLoader implements FrameworkLoader {

	/**
	 * Placed by subclasses between a base name and a suffix, e.g. "struts" + this + suffix +
	 * ".xml".
	 */
	protected final static String CONFIG_FILE_DELIM = ".4";

	/**
	 * Base locations come first, then the extension locations in the order the suffixes are given.
	 */
	protected String[] getAllConfigFiles(ServletContext servletContext,
			String[] extendFileSuffixes) {
		Collection<String> rtnFileNames = new ArrayList<String>();
		// 添加基础配置文件
		rtnFileNames.addAll(this.getFileNames(servletContext));
		// 添加扩展配置文件
		rtnFileNames.addAll(getExtendFileNames(servletContext,
				extendFileSuffixes));

		return rtnFileNames.toArray(new String[rtnFileNames.size()]);
	}

	protected Collection<String> getFileNames(ServletContext servletContext) {
		Collection<String> rtnFileNames = new ArrayList<String>();
		String[] fileNames = getConfigFiles(servletContext, getFileName());
		rtnFileNames.addAll(Arrays.asList(fileNames));
		return rtnFileNames;
	}

	protected Collection<String> getExtendFileNames(
			ServletContext servletContext, String[] extendFileSuffixes) {
		Collection<String> rtnFileNames = new ArrayList<String>();

		// One lookup per suffix; an empty suffix array yields an empty collection.
		for (String suffix : extendFileSuffixes) {
			String[] fileNames = getConfigFiles(servletContext,
					getExtendFileName(suffix));
			rtnFileNames.addAll(Arrays.asList(fileNames));
		}

		return rtnFileNames;
	}

	/**
	 * 获取文件名，如hibernate.xml，plugin.xml等
	 * 
	 * @return 文件名
	 */
	protected abstract String getFileName();
	
	/**
	 * 获取扩展文件名，如spring.4.position.xml
	 * @param fileSuffix 文件后缀
	 * @return 扩展文件名
	 */
	protected abstract String getExtendFileName(String fileSuffix);

	protected String[] getConfigFiles(ServletContext servletContext, String fileName) {
		String[] fileNames = {};
		// Without a servlet context the lookup falls back to a WebContent directory under the
		// process working directory, and it also passes a file URL prefix built from that path.
		if(servletContext == null){
			String WebContentPath = new File("WebContent").getAbsolutePath();
			fileNames = PluginConfigLocationsUtil.getConfigLocationArray(WebContentPath, 
					fileName, "file:///" + WebContentPath);			
		}else{
			fileNames = PluginConfigLocationsUtil.getConfigLocationArray(
				PluginConfigLocationsUtil.getWebContentPath(),
						fileName);
		}
		return fileNames;
	}
}
