/*
 * Decides whether the current user may open a supervise document by building that document's view
 * URL and asking UserUtil.checkAuthentication whether a GET on it is allowed; the request
 * parameters pick which id goes into the URL.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* 查看入口拦截校验
*/
public class KmSuperviseViewValidator implements IAuthenticationValidator{

	private Log logger = LogFactory.getLog(KmSuperviseViewValidator.class);
	private IKmSuperviseMainService kmSuperviseMainService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	@Override
	public boolean validate(ValidatorRequestContext requestContext) throws Exception {
		String fdId = requestContext.getParameter("fdId");
		String fdMainId = requestContext.getParameter("fdMainId");
		// A non-empty fdMainId takes precedence over fdId, so when both are sent the check runs
		// against fdMainId.
		if(StringUtil.isNotNull(fdMainId)){
			fdId = fdMainId;
		}
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) kmSuperviseMainService
				.findByPrimaryKey(fdId);
		// The id is appended as given, and the access decision rests on this URL alone.
		StringBuilder url = new StringBuilder("/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId=");
		url.append(fdId);
		return UserUtil.checkAuthentication(url.toString(), "GET");
	}

}
