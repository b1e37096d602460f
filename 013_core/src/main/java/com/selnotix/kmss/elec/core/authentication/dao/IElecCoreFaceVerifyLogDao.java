package com.selnotix.kmss.elec.core.authentication.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 人脸识别验证日志 Dao接口
 * 
 */
public interface IElecCoreFaceVerifyLogDao extends IBaseDao {

}
