package com.selnotix.kmss.kms.category.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 门户栏目导航内容关联信息Dao接口
 * 
 */
public interface IKmsCategoryKnowledgeRelDao extends IBaseDao {

}
