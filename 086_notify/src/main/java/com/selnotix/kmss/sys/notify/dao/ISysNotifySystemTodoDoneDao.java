/*
 * Adds to IBaseDao one query that takes an HQLInfo and returns a Page.
 */
package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.sunbor.web.tag.Page;

public interface ISysNotifySystemTodoDoneDao extends IBaseDao {
	
	/**
	 * 一段时间内主题分组的已办
	 */
	public Page findDistinctSubjectNotifyPage(HQLInfo hqlInfo)
			throws Exception;
	
}
