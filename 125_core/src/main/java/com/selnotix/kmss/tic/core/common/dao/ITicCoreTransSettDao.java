package com.selnotix.kmss.tic.core.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 公用转换配置表 Dao 接口
 * 
 */
public interface ITicCoreTransSettDao extends IBaseDao {

}
