/*
 * Reads the "license-area" system parameter on first use and caches it as the area license count,
 * where -1 means unlimited and 0 means no function.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.lic.SystemParameter;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUtil {
	
	private static final Logger logger = LoggerFactory
			.getLogger(LicenseUtil.class);

	public static final int LICENSE_UNLIMIT = -1;

	public static final int LICENSE_NOFUNCTION = 0;

	private static final String LICENSE_CONFIG_PHONE_KEY = "license-area";

	private static int LICENSE_OF_AREA = -100;

	public static int getAreaLicence() {
		// -100 marks the value as not yet loaded. After the first load the cached value is reused,
		// so later changes to the parameter are not seen.
		if (LICENSE_OF_AREA == -100) {
			String param = SystemParameter
					.get(LICENSE_CONFIG_PHONE_KEY);
			logger.debug("获取AreaLicense的值为:" + param);
			if (StringUtil.isNull(param)
					|| "0".equals(param)) {
				LICENSE_OF_AREA = LICENSE_NOFUNCTION;
			} else if ("-1".equals(param)) {
				LICENSE_OF_AREA = LICENSE_UNLIMIT;
			} else if (Integer.valueOf(param) > 0) {
				LICENSE_OF_AREA = Integer.valueOf(param);
			} else {
				LICENSE_OF_AREA = LICENSE_NOFUNCTION;
			}
		}
		return LICENSE_OF_AREA;
	}
}
