package com.selnotix.kmss.sys.person.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Dao接口
 * 
 */
public interface ISysPersonMyTabCategoryDao extends IBaseDao{

}
