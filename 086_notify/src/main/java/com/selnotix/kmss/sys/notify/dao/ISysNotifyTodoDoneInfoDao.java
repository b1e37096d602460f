package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.sunbor.web.tag.Page;

/**
 * 待办已办数据类
 */
public interface ISysNotifyTodoDoneInfoDao extends IBaseDao {
	
	/**
	 * 一段时间内主题分组的已办
	 */
	public Page findDistinctSubjectNotifyPage(HQLInfo hqlInfo)
			throws Exception;
	
}
