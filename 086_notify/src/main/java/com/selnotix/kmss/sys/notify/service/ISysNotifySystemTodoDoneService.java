package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;

/**
 * Has the same method signatures as ISysNotifyTodoDoneInfoService.
 */
public interface ISysNotifySystemTodoDoneService extends IBaseService {

	public Page findDistinctSubjectNotifyPage(HQLInfo hqlInfo)
			throws Exception;

	/**
	 * The two request-taking variants also take an HQLInfo; the plain form takes only the HQLInfo.
	 */
	public Page findDistinctSubjectNotify(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception;

	public Page findDistinctSubjectNotify2(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception;

	/**
	 * Returns the count as an int.
	 */
	public int countTodoDoneInfo(HQLInfo hqlInfo) throws Exception;
}
