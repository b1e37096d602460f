/*
 * Starts the platform's Spring contexts from the servlet context. It decides whether validation is
 * on, records the startup in a boot/init marker file, and hands every config file found, plus the
 * extension parameters, to ContextLoaderSupport4Spring3x. createInitFile runs before the context
 * is built, so AppContext.isInit is already set when beans load.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.common.AppContext;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentConfigFactory;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.BeanDefinitionStoreException;

public class SpringLoader extends com.selnotix.kmss.framework.loader.SpringLoader {

	/**
	 * 读取数据库配置且加载所有的配置信息
	 * 
	 * @param servletContext
	 * @param pluginFactory
	 *            依赖由外部实例化后传进来
	 */
	public void doLoad(ServletContext servletContext, IListablePluginFactory pluginFactory, String[] extendFileSuffixes, Map<IConfigLocationAware.FrameworkName, String[]> extendParams) {
		//获取装载模式(安全模式 或 大众模式)
		String pluginMode = servletContext.getInitParameter("pluginMode");
		//非安全模式时启用校验
		EnabledValidate = !"safe".equals(pluginMode);
		IDependentConfigFactory dependence = null;
		// 通过boot/init文件判断是否是初次启动
		createInitFile();
		// A factory that doesn't implement IDependentConfigFactory passes null as the dependency
		// source.
		if (pluginFactory instanceof IDependentConfigFactory) {
			dependence = (IDependentConfigFactory) pluginFactory;
		}
		
		ContextLoaderSupport4Spring3x contextSupport = new ContextLoaderSupport4Spring3x();
		
		try {
			contextSupport.initSmartApplicationContext(servletContext, getAllConfigFiles(servletContext, extendFileSuffixes), dependence, extendParams);
		} catch (BeanDefinitionStoreException e) {
			try {
				// 出错，打印一些友好提示
				friendlyLog(e);
			} catch (Exception e1) {
				// 吃掉这些并不影响的异常，后面会抛出或打印出来
			}
			// Failures inside friendlyLog are discarded, so the original
			// BeanDefinitionStoreException is the one rethrown.
			throw e;
		}
	}

	private void createInitFile() {
		String filePath = ResourceUtil.getKmssConfigString("kmss.resource.path");
		if (filePath == null) {
			filePath = System.getProperty("user.home");
		}
		try {
			// For example, with kmss.resource.path set to /opt/res the marker is
			// /opt/res/boot/init. If it is absent this is a first start, and each startup then
			// appends one "start yyyy-MM-dd HH:mm:ss" line, creating the file as needed.
			File file = new File(filePath + "/boot/init");
			List<String> list = new ArrayList<>();
			if (!file.exists()) {
				AppContext.isInit = true;
			}
			if (filePath != null) {
				list.add("start " + DateUtil.convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
				FileUtils.writeLines(file, list, true);
			}
		} catch (IOException e) {
			// A write failure is only printed, and startup continues.
			e.printStackTrace();
		}

	}
}
