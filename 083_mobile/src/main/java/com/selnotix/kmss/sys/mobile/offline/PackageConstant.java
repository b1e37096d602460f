/*
 * Shared constants for building offline packages: the web content root as a File, the configured
 * URL prefix, the package folder prefix and the accepted file extensions.
 */
package com.selnotix.kmss.sys.mobile.offline;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;

public interface PackageConstant {

	File location = new File(ConfigLocationsUtil.getWebContentPath());

	String urlPrefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");

	String folderPrefix = File.separator + "sys" + File.separator + "mobile" + File.separator + "pkg" + File.separator
			+ "mui_";

	String[] acceptTypes = new String[] { ".tmpl", ".js", ".css", ".eot", ".svg", ".ttf", ".woff", ".png", ".jpg",
			".gif" };

}
