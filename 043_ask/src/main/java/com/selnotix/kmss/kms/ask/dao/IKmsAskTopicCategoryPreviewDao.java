package com.selnotix.kmss.kms.ask.dao;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;

/**
 * 求助分类预览设置的数据库访问接口
 */
public interface IKmsAskTopicCategoryPreviewDao extends ISysSimpleCategoryPreviewDao {

}
