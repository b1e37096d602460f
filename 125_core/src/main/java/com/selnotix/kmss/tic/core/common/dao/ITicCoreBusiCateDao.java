package com.selnotix.kmss.tic.core.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 分类 Dao 接口
 * 
 */
public interface ITicCoreBusiCateDao extends IBaseDao {

}
