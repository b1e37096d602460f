package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.kms.wiki.dao.IKmsWikiCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

/**
 * 维基知识库分类dao接口实现
 */
public class KmsWikiCategoryDaoImp extends SysSimpleCategoryDaoImp implements
        IKmsWikiCategoryDao {

}
