package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 首页知识定制联动范围设置 数据库存取的接口
 */
public interface IKmsHomeKnowledgeMappingDao extends IBaseDao {

}
