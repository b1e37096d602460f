package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 应用设置接口
 */
public interface IKmsLogAppConfigDao extends IBaseDao{

}
