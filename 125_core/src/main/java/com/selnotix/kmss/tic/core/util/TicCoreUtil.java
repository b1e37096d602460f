package com.selnotix.kmss.tic.core.util;

import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * Helpers shared by the integration core.
 */
public class TicCoreUtil {

	/**
	 * Text made safe for showing in a page: the XML special characters are escaped. Null stays
	 * null.
	 */
	public static String filter(String src) {
		return StringUtil.XMLEscape(src);
	}

	/**
	 * Whether a Spring bean of that name exists; false for an empty name or before the context
	 * starts.
	 */
	public static boolean isExists(String beanName) {
		return StringUtil.isNotNull(beanName) && SpringBeanUtil.isInit()
				&& SpringBeanUtil.getApplicationContext().containsBean(beanName);
	}
}
