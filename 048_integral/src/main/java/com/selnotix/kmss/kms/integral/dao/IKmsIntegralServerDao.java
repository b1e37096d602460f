package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 积分日志服务器 DAO接口
 * 
 */
public interface IKmsIntegralServerDao extends IBaseDao {

}
