package com.selnotix.kmss.sys.ui.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;

import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * Base of the script merging of a module: the module lists its scripts when the context is
 * refreshed (onApplicationEvent), and a failed file is logged without stopping the others.
 */
public abstract class AbstractSysUiCompressExecutor
		implements ISysUiCompressExecutor, ApplicationListener<ContextRefreshedEvent> {

	protected final Log logger = LogFactory.getLog(getClass());

	protected void logFileCompressError(String fileName, Exception e) {
		logger.error("cannot merge the scripts of " + getRelatePath() + fileName, e);
	}

	/** the context path of the web application, "" when it runs outside a servlet container */
	protected String getContextPath() {
		ApplicationContext context = SpringBeanUtil.getApplicationContext();
		if (context instanceof WebApplicationContext
				&& ((WebApplicationContext) context).getServletContext() != null) {
			return ((WebApplicationContext) context).getServletContext().getContextPath();
		}
		return "";
	}
}
