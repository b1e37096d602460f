package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 来文发文编号重复选择历史记录Dao接口
 *
 */
public interface IKmImissiveNumberHistoryDao extends IBaseDao {
	
}
