/*
 * Issues short-lived, single-use sign tokens for single sign-on and redeems them later. getSSOSign
 * computes an HMAC over the target, business data, user ID and expiry, keyed by the customer
 * license ID, and stores those values in a shared static cache under keys derived from the sign.
 * validateSSOSignature reads them back, checks the expiry, recomputes the HMAC and returns the
 * stored values. Both methods must resolve the same license ID for a sign to validate.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.service.IKmsSSOService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.util.SignUtil;
import com.selnotix.kmss.util.StringUtil;

public class KmsSSOServiceImp extends BaseServiceImp implements IKmsSSOService {

	// 未配置客户许可ID时用作签名密钥
	private static final String DEFAULT_LICENSE_ID = "DEFAULT_LICENSE_ID_PLACEHOLDER";
	
	/**
	 * Static, so every instance and both methods share one cache. Each sign owns five entries: the
	 * sign itself, plus the sign joined with each suffix key below.
	 */
	private static KmssCache ssoCache = new KmssCache(KmsSSOServiceImp.class);
	
	private static final String SSO_URL_KEY = "_KmsSSOServiceImp." + "SSO_URL";
	
	private static final String SSO_USER_ID_KEY = "_KmsSSOServiceImp." + "SSO_USER_ID";
	
	private static final String SSO_EXPIRES_KEY = "_KmsSSOServiceImp." + "SSO_EXPIRES";
	
	private static final String SSO_BUSINESS_DATA_KEY = "_KmsSSOServiceImp." + "SSO_BUSINESS_DATA";
	
	@Override
    public JSONObject getSSOSign(String target, String userId, String businessData) throws Exception {
		String licenseId = LicenseUtil.get("license-customer-id");
		if(StringUtil.isNull(licenseId)) {
			licenseId = DEFAULT_LICENSE_ID;
		}
		// The expiry is an absolute epoch time in milliseconds, 3 * 60 * 1000 = 180000 ms after
		// now.
		long nowTime = System.currentTimeMillis();
		// 设置3分钟有效时间
		long expires = nowTime + 3 * 60 * 1000;
		// The order of the parts must match the recomputation in validateSSOSignature. With target
		// "a", businessData "b", userId "u", licenseId "L" and expires 5, the signed text is
		// "abuL5", and a null part is joined as "null".
		String signStr = target + businessData + userId + licenseId + expires;
		JSONObject json = new JSONObject();
		String sign = SignUtil.getHMAC(signStr, licenseId);
		json.put("sign", sign);
		ssoCache.put(sign, true);
		ssoCache.put(sign + SSO_URL_KEY, target);
		ssoCache.put(sign + SSO_USER_ID_KEY, userId);
		ssoCache.put(sign + SSO_EXPIRES_KEY, expires);
		ssoCache.put(sign + SSO_BUSINESS_DATA_KEY, businessData);
	    return json;
    }
	
	@Override
	public JSONObject validateSSOSignature(String sign) throws Exception {
		JSONObject json = new JSONObject();
		if(StringUtil.isNotNull(sign)) {
			// Puts back '+' characters that form-style URL decoding turns into spaces, so the sign
			// matches its cache key.
			sign = sign.replaceAll(" ", "+");
			// An unknown, already used or evicted sign falls through and yields an empty JSON
			// object rather than an error.
			if(ssoCache.get(sign) != null) {
				String url = (String)ssoCache.get(sign + SSO_URL_KEY);
				String userId = (String)ssoCache.get(sign + SSO_USER_ID_KEY);
				Long expires = (Long)ssoCache.get(sign + SSO_EXPIRES_KEY);
				String businessData = (String)ssoCache.get(sign + SSO_BUSINESS_DATA_KEY);
				if(expires < System.currentTimeMillis()) {
					throw new Exception("签名已过期");
				}
				String licenseId = LicenseUtil.get("license-customer-id");
				if(StringUtil.isNull(licenseId)) {
					licenseId = DEFAULT_LICENSE_ID;
				}
				String signStr = url + businessData + userId + licenseId + expires;
				String calSign = SignUtil.getHMAC(signStr, licenseId);
				if(!calSign.equals(sign)) {
					throw new Exception("用户未登录");
				}
				json.put("target", url);
				json.put("businessData", businessData);
				json.put("userId", userId);
				// All five entries are removed only after both checks pass, which makes each sign
				// redeemable once.
				ssoCache.remove(sign);
				ssoCache.remove(sign + SSO_URL_KEY);
				ssoCache.remove(sign + SSO_USER_ID_KEY);
				ssoCache.remove(sign + SSO_EXPIRES_KEY);
				ssoCache.remove(sign + SSO_BUSINESS_DATA_KEY);
			}
		}
		return json;
	}
	
}
