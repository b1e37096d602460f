package com.selnotix.kmss.kms.multidoc.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.multidoc.dao.IKmsMultidocSubsideParamDao;

/**
 * 辅文档参数 DAO
 * 
 */
public class KmsMultidocSubsideParamDaoImpl extends BaseDaoImp implements IKmsMultidocSubsideParamDao {

}
