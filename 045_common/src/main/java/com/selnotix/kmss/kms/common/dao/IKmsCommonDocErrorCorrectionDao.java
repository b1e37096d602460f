package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 文档纠错Dao接口
 * 
 */
public interface IKmsCommonDocErrorCorrectionDao extends IBaseDao {

}
