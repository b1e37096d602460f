package com.selnotix.kmss.sys.person.interfaces;

/**
 * Obtained through SendDynamicInfoServiceGetter from the sendDynamicInfoService bean.
 */
public interface SendDynamicInfoService extends SendDynamicInfoPushToPersonService {

	/**
	 * 是否支持单个推送
	 *
	 * @return true 支持 false 不支持
	 */
	boolean isSupportPushToPerson();

}
