/*
 * Logs the start and end of form database mapping setup when the web application starts, and does
 * nothing on shutdown.
 */
package com.selnotix.kmss.sys.xform.base;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class InitFormDbListener implements ServletContextListener {
	public void contextDestroyed(ServletContextEvent sce) {
	}

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext sc = sce.getServletContext();
		sc.log("初始化表单持久映射 init form db - build hibernate mapping !");
		try {
			sc.log("表单持久映射初始化结束 init form db - end !");
		} catch (Exception e) {
			// Any exception raised while logging is written to the same servlet context log
			// instead of stopping startup.
			sc.log("初始化表单持久映射错误 init form db - error : ", e);
		}

	}
}
