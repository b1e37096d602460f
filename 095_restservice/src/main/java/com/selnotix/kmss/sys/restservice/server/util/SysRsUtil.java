package com.selnotix.kmss.sys.restservice.server.util;

import com.selnotix.kmss.sys.organization.util.PasswordUtil;

/**
 * Helpers of the REST service policies.
 */
public class SysRsUtil {

	/**
	 * The password as stored in a policy (DES encrypted).
	 */
	public static String encryptPwd(String password) throws Exception {
		return PasswordUtil.desEncrypt(password);
	}
}
