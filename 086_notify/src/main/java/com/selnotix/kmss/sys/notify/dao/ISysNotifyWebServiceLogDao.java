package com.selnotix.kmss.sys.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 日志记录数据类
 * 
 */
public interface ISysNotifyWebServiceLogDao extends IBaseDao {

}
