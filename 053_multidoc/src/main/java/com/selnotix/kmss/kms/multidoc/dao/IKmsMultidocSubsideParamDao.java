package com.selnotix.kmss.kms.multidoc.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 辅文档参数 DAO
 * 
 */
public interface IKmsMultidocSubsideParamDao extends IBaseDao {

}
