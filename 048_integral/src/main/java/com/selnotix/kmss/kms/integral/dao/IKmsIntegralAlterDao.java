package com.selnotix.kmss.kms.integral.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 修改记录 DAO接口
 * 
 */
public interface IKmsIntegralAlterDao extends IBaseDao {

}
