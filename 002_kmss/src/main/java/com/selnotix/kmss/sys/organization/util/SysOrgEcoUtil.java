package com.selnotix.kmss.sys.organization.util;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

/**
 * The eco organisation: external orgs and persons (fdIsExternal) beside the internal ones, on
 * when kmss.org.eco.enabled is "true".
 */
public class SysOrgEcoUtil {

	public static final boolean IS_ENABLED_ECO = "true"
			.equals(ResourceUtil.getKmssConfigString("kmss.org.eco.enabled"));

	/**
	 * Whether the current user is an external person.
	 */
	public static boolean isExternal() {
		return isExternal(UserUtil.getUser());
	}

	public static boolean isExternal(SysOrgElement element) {
		return element != null && Boolean.TRUE.equals(element.getFdIsExternal());
	}
}
