/*
 * Static access to the sendDynamicInfoService bean, looked up once and then reused.
 */
package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.util.SpringBeanUtil;

public abstract class SendDynamicInfoServiceGetter {
	private static SendDynamicInfoService sendDynamicInfoService;

	public static SendDynamicInfoService getService() {
		// The lookup repeats while the cached value is null, so if no bean comes back every call
		// tries again.
		if (sendDynamicInfoService == null) {
			sendDynamicInfoService = (SendDynamicInfoService) SpringBeanUtil.getBean("sendDynamicInfoService");
		}
		return sendDynamicInfoService;
	}
}
