/*
 * Lists password-change log records. When isBak is exactly "true", the order-by alias and the from
 * clause switch to the backup entity, while the same live service still runs the query.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.service.ISysLogChangePwdService;

import javax.servlet.http.HttpServletRequest;

public class SysLogChangePwdAction extends ExtendAction {

	/**
	 * Looked up by bean name on first use and reused afterwards; there is no separate backup
	 * service.
	 */
	protected ISysLogChangePwdService sysLogChangePwdService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysLogChangePwdService == null) {
			sysLogChangePwdService = (ISysLogChangePwdService) getBean(
					"sysLogChangePwdService");
		}
		return sysLogChangePwdService;
	}

	@Override
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		if (curOrderBy == null) {
			// Default sort puts the highest ids first; a backup request renames the alias to
			// sysLogChangePwdBak.
			curOrderBy = "sysLogChangePwd.fdId desc";
		}
		String param = request.getParameter("isBak");
		if (param != null && param.equals("true")) {
			curOrderBy = curOrderBy.replaceAll("sysLogChangePwd",
					"sysLogChangePwdBak");
		}
		return curOrderBy;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String param = request.getParameter("isBak");
		if (param != null && param.equals("true")) {
			// The from block is replaced outright with the bare backup entity name rather than
			// rewritten.
			hqlInfo.setFromBlock("SysLogChangePwdBak");
		}
	}

}
