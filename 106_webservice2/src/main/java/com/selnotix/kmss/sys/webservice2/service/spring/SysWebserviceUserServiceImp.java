/*
 * Looks up one web service caller account by login id, optionally narrowed by user name, using the
 * query helpers inherited from the base service.
 */
package com.selnotix.kmss.sys.webservice2.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceUser;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceUserService;
import com.selnotix.kmss.util.StringUtil;

/**
 * Accounts of web service callers through the base service.
 */
public class SysWebserviceUserServiceImp extends BaseServiceImp implements ISysWebserviceUserService {

	@Override
	public SysWebserviceUser findUser(String userName, String loginId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String where = "sysWebserviceUser.fdLoginId = :loginId";
		hqlInfo.setParameter("loginId", loginId);
		// A null or empty user name leaves the query on login id alone, so any account with that
		// login id can match.
		if (StringUtil.isNotNull(userName)) {
			where += " and sysWebserviceUser.fdUserName = :userName";
			hqlInfo.setParameter("userName", userName);
		}
		hqlInfo.setWhereBlock(where);
		// When several accounts match, only the first one findFirstOne hands back is returned.
		return (SysWebserviceUser) findFirstOne(hqlInfo);
	}
}
