/*
 * Each of the four methods ignores its arguments and throws UnsupportedOperationException with one
 * fixed message.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.service.IYworkTokenService;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Stand-in for the ywork platform's token service, which is not here: every call that needs the
 * platform throws.
 */
public class YworkTokenServiceImp extends BaseServiceImp implements IYworkTokenService {

	private static final String NONE = "no ywork platform here (stand-in)";

	@Override
	public String updateToken(String fdAppName, int tokenType, boolean isRestart) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject getNewToken(String statuCode,String refreshUrl,String str) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getOauthRequest(Map<String, String> param, String tokenUrl,String tokenStr) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getOauthGetRequest(String url,String name) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}
}
