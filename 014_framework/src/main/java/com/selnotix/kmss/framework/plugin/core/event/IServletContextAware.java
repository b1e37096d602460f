/*
 * Callback for receiving the servlet context, used by ServletContextAwareProcessor.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import javax.servlet.ServletContext;

public interface IServletContextAware {

	public void setServletContext(ServletContext servletContext);
}
