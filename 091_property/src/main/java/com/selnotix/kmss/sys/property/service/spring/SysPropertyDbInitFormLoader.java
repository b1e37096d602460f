/*
 * Runs the property-store initialisation (`SysPropertyInitDbBean.init()`) when the framework calls
 * `doLoad`, logging before and after it. Any exception is caught and logged.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.framework.loader.FrameworkLoader;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware;

import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义表单持久化表程序在启动时，生成映射文件，载入文件到Hibernate
 */
public class SysPropertyDbInitFormLoader implements FrameworkLoader {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * None of the servlet context, bean factory or config location arguments is read. The work
	 * depends only on `SysPropertyInitDbBean`.
	 */
	@Override
	public void doLoad(ServletContext servletContext,
			IListablePluginFactory mainBeanFactory, String[] configLocations,
			Map<IConfigLocationAware.FrameworkName, String[]> mapConfigLocations) {

		// Exceptions from `init` are swallowed after logging, so `doLoad` returns normally even
		// when generation fails.
		try {
			logger.info("property hibernate hbm file initialize ...");
			new SysPropertyInitDbBean().init();
			logger.info("property hibernate hbm file initialize done .");
		} catch (Exception e) {
			logger.error("属性库生成hbm映射文件不成功！", e);
		}

	}

}
