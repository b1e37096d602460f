package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiCatelogDao;

/**
 * 章节 数据访问接口实现
 * 
 */
public class KmsWikiCatelogDaoImp extends BaseDaoImp implements IKmsWikiCatelogDao {


	
}
