package com.selnotix.kmss.third.ywork.constant;

import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * Values of this system sent to the ywork platform: its licence customer id and its address.
 */
public class YWorkConstant {

	public static final String SYSLICENSE = LicenseUtil.get("license-customer-id");

	public static final String LOCALSYSTEM_DNS = ResourceUtil
			.getKmssConfigString("kmss.urlPrefix");
}
