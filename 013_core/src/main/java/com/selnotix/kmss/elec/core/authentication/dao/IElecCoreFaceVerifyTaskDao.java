package com.selnotix.kmss.elec.core.authentication.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 人脸识别验证任务表 Dao接口
 * 
 */
public interface IElecCoreFaceVerifyTaskDao extends IBaseDao {

}
