/*
 * Authorises a request by its fdOriginId parameter: it passes only when the current user passes
 * UserUtil.checkAuthentication for a GET of the supervise-main view URL with that id, and it fails
 * when the parameter is empty.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmSuperviseOriginValidator implements IAuthenticationValidator {

	private Log logger = LogFactory.getLog(KmSuperviseOriginValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {

		String fdOriginId = validatorContext.getParameter("fdOriginId");
		if (StringUtil.isNotNull(fdOriginId)) {
			// For example, fdOriginId abc checks the URL ending in "method=view&fdId=abc".
			String url = "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
					+ fdOriginId;
			return UserUtil.checkAuthentication(url, "GET");
		}
		return false;
	}
}
