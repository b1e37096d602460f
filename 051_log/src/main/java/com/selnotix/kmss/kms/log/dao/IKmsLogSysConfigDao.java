package com.selnotix.kmss.kms.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 系统设置接口
 */
public interface IKmsLogSysConfigDao extends IBaseDao{

}
