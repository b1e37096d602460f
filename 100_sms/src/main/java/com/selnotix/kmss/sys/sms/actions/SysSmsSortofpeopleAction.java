/*
 * Lists common contacts, restricting the base page query to entries whose creator is the logged-in
 * user, so each user sees only contacts they created.
 */
package com.selnotix.kmss.sys.sms.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortofpeopleService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 常用联系人 Action
 */
public class SysSmsSortofpeopleAction extends ExtendAction {
	protected ISysSmsSortofpeopleService sysSmsSortofpeopleService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysSmsSortofpeopleService == null) {
			sysSmsSortofpeopleService = (ISysSmsSortofpeopleService) getBean(
					"sysSmsSortofpeopleService");
		}
		return sysSmsSortofpeopleService;
	}
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		// With an empty where block the creator condition stands alone; otherwise it is joined
		// with "and". The fdId parameter is bound to the current user's id.
		if(StringUtil.isNull(whereBlock)){
			whereBlock = " sysSmsSortofpeople.fdCreator.fdId= :fdId ";
		}else{
			whereBlock+=" and sysSmsSortofpeople.fdCreator.fdId= :fdId ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdId",UserUtil.getUser().getFdId());
	}

}
