/*
 * Takes the Struts config location from a servlet context attribute and sets it before the
 * standard initialization reads it.
 */
package com.selnotix.kmss.sys.config.loader;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;

public class KmssStrutsActionServlet extends ActionServlet {

	public static final String CONFIG_LOCATION_KEY = "org.apache.struts.action.configLocation";

	@Override
	public void init() throws ServletException {

		config = (String) getServletContext().getAttribute(
				CONFIG_LOCATION_KEY);

		super.init();
	}

}
