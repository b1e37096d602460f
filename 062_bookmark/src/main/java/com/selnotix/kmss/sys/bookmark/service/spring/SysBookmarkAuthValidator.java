/*
 * Authorizes a bookmark request by checking ownership. validate reads the recidBookmark parameter
 * and passes only when a bookmark with that id was created by the logged-in user, using the
 * injected main service for a single id query.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

/**
 * 收藏夹URL地址的访问权限判断
 * 
 *
 */

public class SysBookmarkAuthValidator implements IAuthenticationValidator {

	protected ISysBookmarkMainService sysBookmarkMainService;

	public void setSysBookmarkMainService(
			ISysBookmarkMainService sysBookmarkMainService) {
		this.sysBookmarkMainService = sysBookmarkMainService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		boolean flag = false;
		// 判断是否是删除操作
		String bookmarkId = validatorContext
				.getValidatorParaValue("recidBookmark");
		// A missing or empty recidBookmark leaves flag false, so a request checked here without it
		// is refused.
		if (StringUtil.isNotNull(bookmarkId))
			flag = validateDelete(bookmarkId);
		return flag;
	}

	private boolean validateDelete(String bookmarkId) throws Exception {
		boolean flag = false;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysBookmarkMain.fdId");
		// One row must match both conditions: the bookmark id and a creator equal to the current
		// user's id. An existing id owned by someone else yields an empty list and false.
		hqlInfo.setWhereBlock("sysBookmarkMain.docCreator.fdId = :userId "
				+ "and sysBookmarkMain.fdId = :fdId");
		hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("fdId", bookmarkId);
		List list = sysBookmarkMainService.findValue(hqlInfo);
		if (list.size() > 0) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
}
