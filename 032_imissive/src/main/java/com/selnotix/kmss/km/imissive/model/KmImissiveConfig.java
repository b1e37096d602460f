/*
 * Application configuration model for the module, giving the JSP page that edits its settings and
 * a description read from a resource key.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

public class KmImissiveConfig extends BaseAppConfig {
	public String getJSPUrl() {
		return "/km/imissive/km_imissive_config.jsp";
	}

	public KmImissiveConfig() throws Exception {
		super();
	}

	public String getModelDesc() {
		return ResourceUtil.getString("km-imissive:kmMissive.tree.displayConfig");
	}
}
