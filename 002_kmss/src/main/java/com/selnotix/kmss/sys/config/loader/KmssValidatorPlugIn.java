/*
 * Sets the validator file list before the standard plugin init loads it: the two fixed rule files
 * come first, followed by the validation.xml locations that ConfigLocationsUtil returns for the
 * web content path, separated by commas.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.util.StringUtil;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.validator.ValidatorPlugIn;

public class KmssValidatorPlugIn extends ValidatorPlugIn {

	@Override
	public void init(ActionServlet servlet, ModuleConfig moduleConfig)
			throws ServletException {

		String path = ConfigLocationsUtil.getWebContentPath();
		String pathnames = ConfigLocationsUtil.getConfigLocations(path,
				"validation.xml");

		pathnames = StringUtil.linkString(
				"/WEB-INF/KmssConfig/validator-rules.xml,/WEB-INF/KmssConfig/validator-rules-custom.xml",
				",", pathnames);

		this.setPathnames(pathnames);

		super.init(servlet, moduleConfig);
	}
}
