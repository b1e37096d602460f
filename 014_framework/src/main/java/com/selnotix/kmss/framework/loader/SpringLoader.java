/*
 * Starts the Spring application context from file names built from an init parameter and the
 * extension suffixes. It passes the factory along as a dependency when it is an
 * IDependentConfigFactory, and it hands over the shared location map. Before that, it sets the
 * static EnabledValidate flag from the plugin mode. When setup fails with a
 * BeanDefinitionStoreException, friendlyLog tries to turn a duplicate-bean message into a readable
 * fatal log entry, and the exception is rethrown unchanged.
 */
package com.selnotix.kmss.framework.loader;

import com.selnotix.kmss.framework.plugin.core.factory.IDependentConfigFactory;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;
import com.selnotix.kmss.sys.config.loader.ContextLoaderSupport4Spring3x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanDefinitionStoreException;

/**
 * <p>
 * Title: Spring配置加载器，负责加载spring框架配置文件
 * </p>
 * 
 */
public class SpringLoader extends AbstractFrameworkLoader {
	private static final Log logger = LogFactory.getLog(SpringLoader.class);

	/**
	 * Static and rewritten by every doLoad, so it reflects the last load.
	 */
	public static boolean EnabledValidate = false;

	public void doLoad(ServletContext servletContext,
			IListablePluginFactory factory, String[] extendFileSuffixes,
			Map<FrameworkName, String[]> locationContext) {

		// The servlet context must not be null here. The check is case-sensitive, so only exactly
		// "safe" turns validation off.
		String pluginMode = servletContext.getInitParameter("pluginMode");
		EnabledValidate = !"safe".equals(pluginMode);

		IDependentConfigFactory dcf = null;
		if (factory instanceof IDependentConfigFactory) {
			dcf = (IDependentConfigFactory) factory;
		}

		ContextLoaderSupport4Spring3x contextLoader = new ContextLoaderSupport4Spring3x();
		try {
			contextLoader.initSmartApplicationContext(servletContext,
					this.getAllConfigFiles(servletContext, extendFileSuffixes),
					dcf, locationContext);
		} catch (BeanDefinitionStoreException e) {
			// Errors while building the log message are swallowed, so the original exception is
			// the one thrown.
			try {
				this.friendlyLog(e);
			} catch (Exception ee) {
			}
			throw e;
		}
	}

	@Override
	protected String[] getAllConfigFiles(ServletContext servletContext,
			String[] extendFileSuffixes) {
		String fileName = servletContext
				.getInitParameter("springFrameworkFile");
		String[] fileNames = null;
		// The default names apply when the parameter is absent or empty.
		if (fileName != null && !fileName.isEmpty()) {
			fileNames = fileName.trim().split("\\s*;\\s*");
		} else {
			fileNames = new String[] { "spring", "spring-mvc" };
		}
		Collection<String> rtnFileNames = new ArrayList<String>();
		// Each name's base file and its extensions stay together, e.g. names spring and spring-mvc
		// with suffix a give spring.xml, spring<delim>a.xml, spring-mvc.xml,
		// spring-mvc<delim>a.xml.
		for (String name : fileNames) {
			rtnFileNames.addAll(Arrays.asList(getConfigFiles(servletContext,
					name + ".xml")));
			for (String suffix : extendFileSuffixes) {
				String suffixName = name + CONFIG_FILE_DELIM + suffix + ".xml";
				rtnFileNames.addAll(Arrays.asList(getConfigFiles(
						servletContext, suffixName)));
			}
		}
		return rtnFileNames.toArray(new String[rtnFileNames.size()]);
	}

	/**
	 * Not used, because the overridden getAllConfigFiles builds its names from the init parameter.
	 */
	@Override
	protected String getExtendFileName(String fileSuffix) {
		return null;
	}

	@Override
	protected String getFileName() {
		return null;
	}

	/**
	 * 错误信息友好提醒
	 */
	protected void friendlyLog(BeanDefinitionStoreException ex) {
		Throwable e = ex;
		Throwable cause = ex.getCause();
		// Walks down to the innermost chained BeanDefinitionStoreException, whose message names
		// the conflicting files.
		while (cause != null && cause instanceof BeanDefinitionStoreException) {
			e = cause;
			cause = cause.getCause();
		}
		String msg = e.getMessage();
		if (msg == null) {
			return;
		}
		Pattern p = Pattern
				.compile("Invalid bean definition with name '(.+)' defined in ServletContext resource (.+)\\: Cannot register bean definition (.+) for bean '.+': There is already (.+) bound\\.");
		Matcher m = p.matcher(msg);
		if (!m.find()) {
			return;
		}
		// 提取出错误中出现的spring bean id
		String beanName = m.group(1);
		// 提取出现错误的xml文件
		String file1 = m.group(2);
		// Group 4 holds the description of the bean that is already bound; the second pattern
		// takes its resource from it.
		String file2 = m.group(4);
		// 从相应的文件字符串提取文件名
		p = Pattern.compile("defined in ServletContext resource (.+)]");
		m = p.matcher(file2);
		if (!m.find()) {
			return;
		}
		file2 = m.group(1);
		logger
				.fatal("严重！id为["
						+ beanName
						+ "]的spring bean在文件"
						+ file1
						+ "和"
						+ file2
						+ "中出现重复定义，导致系统无法正常启动。请修复该错误后再重新启动！");
	}

}
