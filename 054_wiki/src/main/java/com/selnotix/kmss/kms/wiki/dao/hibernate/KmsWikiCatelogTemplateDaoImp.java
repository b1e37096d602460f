package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiCatelogTemplateDao;

/**
 * 模板章节 数据访问接口实现
 * 
 */
public class KmsWikiCatelogTemplateDaoImp extends BaseDaoImp implements IKmsWikiCatelogTemplateDao {


	
}
