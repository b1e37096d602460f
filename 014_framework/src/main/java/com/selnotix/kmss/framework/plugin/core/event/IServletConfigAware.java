/*
 * Callback for receiving the servlet config, used by ServletContextAwareProcessor.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import javax.servlet.ServletConfig;

public interface IServletConfigAware {

	public void setServletConfig(ServletConfig servletConfig);
}
