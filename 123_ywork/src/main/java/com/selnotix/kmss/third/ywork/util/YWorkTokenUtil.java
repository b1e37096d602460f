/*
 * Gets the token for the current operation system from the yworkSsoService Spring bean and reads
 * its corp id, its secret and a time offset from it. Each helper fetches the token again, so two
 * calls in a row may see different tokens.
 */
package com.selnotix.kmss.third.ywork.util;

import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.SpringBeanUtil;

public class YWorkTokenUtil {

	/**
	 * 获取当前操作系统对应的token
	 * 
	 * @return 当前的token
	 * @throws Exception
	 */
	public static YworkToken getCurrentToken() throws Exception {
		IYworkSsoService yworkSsoService = (IYworkSsoService) SpringBeanUtil
				.getBean("yworkSsoService");
		return yworkSsoService.getToken4CurrentOperationSystem();
	}

	/**
	 * 
	 * @Description: 返回当前token中的corpid
	 * @throws Exception
	 * @Return: String
	 */
	public static String getCropId() throws Exception {
		YworkToken yworkToken = getCurrentToken();
		return yworkToken.getFdCorpid();
	}

	/**
	 * 
	 * @Description: 返回当前token中的secret
	 * @throws Exception
	 * @Return: String
	 */
	public static String getCropSecret() throws Exception {
		YworkToken yworkToken = getCurrentToken();
		return yworkToken.getFdSecret();
	}

	public static long getYworkTimeStamp() throws Exception {
		YworkToken yworkToken = getCurrentToken();
		Long timeOffset = 0L;
		if (yworkToken.getFdTimeOffset() != null) {
			timeOffset = yworkToken.getFdTimeOffset();
		}
		// Database time minus the token's offset, or zero offset when none is stored; a database
		// time of 1,000,000 with an offset of 2,000 gives 998,000.
		return DbUtils.getDbTimeMillis() - timeOffset;
	}

}
