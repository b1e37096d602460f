package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsHomeKnowledgeMappingDao;

/**
 * 首页知识定制联动范围设置 数据库存取接口实现
 */
public class KmsHomeKnowledgeMappingDaoImp extends BaseDaoImp implements IKmsHomeKnowledgeMappingDao {

}
