package com.selnotix.kmss.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.version.Description;
import com.selnotix.kmss.util.version.VersionXMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The version of the modules, from the version/description.xml and version/version.xml files
 * under KmssConfig: the core in KmssConfig/version, a module in KmssConfig/&lt;path&gt;/version.
 */
public class VersionUtil {

	private static String getVersionFolder(String path, boolean isCore) {
		String root = ConfigLocationsUtil.getKmssConfigPath();
		return isCore || StringUtil.isNull(path) ? root + "/version" : root + path + "/version";
	}

	/**
	 * Request attributes "description" and "modifyList" of the module at path, e.g. "/km/review".
	 */
	public static void setVersion(HttpServletRequest request, String path) {
		String folder = getVersionFolder(path, false);
		request.setAttribute("description",
				VersionXMLUtil.getInstance(folder + "/description.xml").getDescriprion());
		request.setAttribute("modifyList",
				VersionXMLUtil.getInstance(folder + "/version.xml").getVersionModify());
	}

	/**
	 * Request attribute "descriptionList": the descriptions of every module that has one.
	 */
	public static void setAllDescription(HttpServletRequest request) {
		List<Description> list = new ArrayList<Description>();
		File[] files = FileUtil.searchFiles(ConfigLocationsUtil.getKmssConfigPath(),
				"description.xml");
		if (files != null) {
			for (File file : files) {
				Description description = VersionXMLUtil.getInstance(file.getPath())
						.getDescriprion();
				if (description != null && description.getModule() != null) {
					list.add(description);
				}
			}
		}
		request.setAttribute("descriptionList", list);
	}

	/**
	 * Request attributes "description" of the module (or the core) and "versionMatch": whether
	 * its baseline is the one of the "version" parameter.
	 */
	public static void versionCheck(HttpServletRequest request, String path, boolean isCore) {
		Description description = VersionXMLUtil
				.getInstance(getVersionFolder(path, isCore) + "/description.xml").getDescriprion();
		request.setAttribute("description", description);
		String version = request.getParameter("version");
		request.setAttribute("versionMatch", Boolean.valueOf(description != null
				&& description.getModule() != null && version != null
				&& version.equalsIgnoreCase(description.getModule().getBaseline())));
	}
}
