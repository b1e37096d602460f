package com.selnotix.kmss.sys.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 在线用户记录信息
 */
public interface ISysLogOnlineDao extends IBaseDao {

}
