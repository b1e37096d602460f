package com.selnotix.kmss.sys.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 用于保存计算在线人数的基础数据
 */
public interface ISysLogOnlineHistoryDao extends IBaseDao {

}
